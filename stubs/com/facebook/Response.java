// Plain stand-in for the Facebook Android SDK 3.x (a sign-in service that can't be reached here):
// the answer a stand-in Request gives its callback.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final GraphObject graphObject;

    Response(GraphObject graphObject) {
        this.graphObject = graphObject;
    }

    /** The graph object answered, or null when the request failed (no open session). */
    public GraphObject getGraphObject() {
        return graphObject;
    }
}
