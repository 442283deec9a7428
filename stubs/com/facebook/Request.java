// Plain stand-in for the Facebook Android SDK 3.x (a sign-in service that can't be reached here).
// Instead of calling the Graph API, executeAsync() answers on the main looper (after the calling code
// returns, as the SDK does): with {"id", "name"} for "me", a new {"id"} for any other request on an open
// session, and a Response without graph object when the session is not open.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private static int lastId;

    private final Session session;
    private final String graphPath;
    private final Callback callback;
    private final Bundle parameters = new Bundle();

    private Request(Session session, String graphPath, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", callback == null ? null : new Callback() {
            public void onCompleted(Response response) {
                callback.onCompleted((GraphUser) response.getGraphObject(), response);
            }
        });
    }

    public static Request newPostRequest(Session session, String graphPath, GraphObject graphObject, Callback callback) {
        return new Request(session, graphPath, callback);
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, callback);
    }

    public static Request newUploadPhotoRequest(Session session, File file, Callback callback) throws FileNotFoundException {
        if (!file.isFile()) throw new FileNotFoundException(file.getPath());
        Request request = new Request(session, "me/photos", callback);
        request.parameters.putSerializable("picture", file);
        return request;
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        Request request = new Request(session, "me/photos", callback);
        request.parameters.putParcelable("picture", image);
        return request;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void executeAsync() {
        final Response response = new Response(session != null && session.isOpened() ? GraphObject.Factory.create(answer()) : null);
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private JSONObject answer() {
        Map<String, String> answer = new HashMap<String, String>();
        if ("me".equals(graphPath)) {
            answer.put("id", "1");
            answer.put("name", "Stand-in User");
        } else {
            answer.put("id", String.valueOf(++lastId));
        }
        return new JSONObject(answer);
    }
}
