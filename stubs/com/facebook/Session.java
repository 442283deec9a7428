// Plain stand-in for the Facebook Android SDK 3.x (a sign-in service that can't be reached here).
// Instead of talking to Facebook, a Session keeps its own state, callbacks and granted permissions, and
// calls its callbacks synchronously on each change. A token is kept in the app's SharedPreferences, like
// the SDK's token cache: opening with a cached token opens at once; otherwise the session waits in OPENING
// for the login dialog's answer, which the user's Activity.onActivityResult passes on to onActivityResult().
// RESULT_OK grants the permissions asked for (login: OPENED; new permissions: OPENED_TOKEN_UPDATED);
// anything else refuses them (login: CLOSED_LOGIN_FAILED; new permissions: state kept, with a
// FacebookOperationCanceledException).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class Session {
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private final SharedPreferences tokenCache;
    private final String applicationId;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state;
    private String accessToken;
    private List<String> pendingPermissions; // asked in a dialog that has not answered yet
    private int pendingRequestCode;

    public Session(Context context) {
        this(context, null);
    }

    private Session(Context context, String applicationId) {
        this.applicationId = applicationId;
        tokenCache = context.getApplicationContext().getSharedPreferences("com.facebook.stand-in.TokenCache", Context.MODE_PRIVATE);
        accessToken = tokenCache.getString("token", null);
        if (accessToken != null) permissions.addAll(tokenCache.getStringSet("permissions", Collections.<String>emptySet()));
        state = accessToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
    }

    public static final class Builder {
        private final Context context;
        private String applicationId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            return new Session(context, applicationId);
        }
    }

    public static final class OpenRequest {
        private StatusCallback callback;
        private List<String> permissions = Collections.emptyList();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        private final List<String> permissions;
        private int requestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Opens a new active session; without login UI only when a token is cached, else returns null. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        if (!allowLoginUI && session.state != SessionState.CREATED_TOKEN_LOADED) return null;
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public void openForRead(OpenRequest request) {
        if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED)
            throw new UnsupportedOperationException("Cannot open a session that is " + state);
        if (request.callback != null) addCallback(request.callback);
        if (state == SessionState.CREATED_TOKEN_LOADED) {
            setState(SessionState.OPENED, null);
        } else {
            pendingPermissions = request.permissions;
            pendingRequestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;
            setState(SessionState.OPENING, null);
        }
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    private void requestNewPermissions(NewPermissionsRequest request) {
        if (!isOpened()) throw new UnsupportedOperationException("Cannot request new permissions for a session that is " + state);
        if (pendingPermissions != null) throw new UnsupportedOperationException("A permission request is already pending");
        pendingPermissions = request.permissions;
        pendingRequestCode = request.requestCode;
    }

    /** The login or permission dialog's answer; returns false when no dialog with this request code is waiting. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (pendingPermissions == null || requestCode != pendingRequestCode) return false;
        List<String> asked = pendingPermissions;
        pendingPermissions = null;
        boolean login = state == SessionState.OPENING;
        if (resultCode != Activity.RESULT_OK) {
            setState(login ? SessionState.CLOSED_LOGIN_FAILED : state, new FacebookOperationCanceledException("User canceled the dialog"));
            return true;
        }
        for (String permission : asked) {
            if (!permissions.contains(permission)) permissions.add(permission);
        }
        accessToken = "stand-in-token-" + UUID.randomUUID();
        tokenCache.edit().putString("token", accessToken).putStringSet("permissions", new HashSet<String>(permissions)).apply();
        setState(login ? SessionState.OPENED : SessionState.OPENED_TOKEN_UPDATED, null);
        return true;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    /** Closes the session, keeping the cached token for the next open. */
    public void close() {
        if (isClosed()) return;
        pendingPermissions = null;
        if (state == SessionState.CREATED || state == SessionState.OPENING)
            setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Log in attempt aborted."));
        else
            setState(SessionState.CLOSED, null);
    }

    public void closeAndClearTokenInformation() {
        tokenCache.edit().clear().apply();
        accessToken = null;
        permissions.clear();
        close();
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public String getAccessToken() {
        return accessToken;
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, exception);
        }
    }
}
