// Plain stand-in for the Facebook Android SDK 3.x (a sign-in service that can't be reached here):
// the graph object answered for "me".
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();
}
