package dk.taltaren.facebook;

import android.util.Log;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.util.Map;

import org.json.JSONObject;

public class NFacebookGraphRequests {

    private static final String TAG = NFacebookGraphRequests.class.getName();

    /**
     * Sending data to a graphPath,
     * 
     * @param graphPath
     *            An existing graphpath on the user. Use f.x. /EVENT_ID/attending/USER_ID, if you want to get
     *            attending status of a user (Read function).
     *            https://developers.facebook.com/docs/reference
     *            /api/event/ When no graph contains what you want, try to use GraphExplorer
     *            https://developers.facebook.com/tools/explorer/
     * @param params
     *            The data, that should be used
     * @param callback
     *            Your Callback
     */
    public static void postGraphObject(String graphPath, Map<String, Object> params, Request.Callback callback) {
        // A null path returns before any request is made, so the callback is never called.
        if (graphPath == null) {
            if (NFacebook.DEBUG) 
                Log.e(TAG + " postGraphObject",
                        "graphPath is NULL! Use f.x. /EVENT_ID/attending/USER_ID, if you want to get attending status of a user.");
            return;
        }

        JSONObject jfeed = null;
        // Create a JSON object
        if (params == null) {
            if (NFacebook.DEBUG) 
                Log.i(TAG + " postGraphObject",
                        "params is NULL, so there are no parameters like name, description, link, picture etc.. If you want to pass parameters create a map like this f.x.:  Map<String, Object> params = new HashMap<String, Object>(); params.put(name, action_name); params.put(link, http://www.some.url);");
            // A null params map posts an empty object, not nothing.
            jfeed = new JSONObject();
        } else {
            try {
                // If the map cannot be converted to JSON, the method also returns without a
                // request or a callback.
                jfeed = new JSONObject(params);
            } catch (Exception e) {
                if (NFacebook.DEBUG) e.printStackTrace();
                return;
            }
        }
        GraphObject graphObject = GraphObject.Factory.create(jfeed);

        // Uses the active session as it is, and runs asynchronously. The callback receives the
        // response.
        Request.newPostRequest(Session.getActiveSession(), graphPath, graphObject, callback).executeAsync();
    }

    /**
     * Reads from the graphPath
     * 
     * @param graphPath
     *            An existing graphpath on the user. Use f.x. /EVENT_ID/attending/USER_ID, if you want to get
     *            attending status of a user (Read function).
     *            https://developers.facebook.com/docs/reference/api/event/ When no graph contains what you want, try to use
     *            GraphExplorer https://developers.facebook.com/tools/explorer/
     * @param callback
     *            Your Callback
     */
    public static void getGraphObject(String graphPath, Request.Callback callback) {
        if (graphPath == null) {
            if (NFacebook.DEBUG) 
                Log.e(TAG + " getGraphObject",
                        "graphPath is NULL! Use f.x. /EVENT_ID/attending/USER_ID, if you want to get attending status of a user.");
            return;
        }
        // Asynchronous read on the active session. The callback receives the response or the
        // error.
        Request.newGraphPathRequest(Session.getActiveSession(), graphPath, callback).executeAsync();
    }
}
