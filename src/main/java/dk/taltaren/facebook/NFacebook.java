package dk.taltaren.facebook;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;

import dk.taltaren.facebook.models.NUsedCanceledPermissionItem;
import dk.taltaren.facebook.models.NUserCanceledPermissionList;

import java.util.Arrays;
import java.util.List;

/**
 * Wraps the Facebook Session. One shared status callback sends session state changes to the
 * registered listeners and matches permission results by request code.
 */
public class NFacebook {

    // /////////////////////////////
    // LIST OF INTERNALLY DECLARED
    // LISTENERS
    // /////////////////////////////
    private NFBSessionStatusLightListener mNFBSessionStatusLightListener;
    private NFBSessionStatusListener mNFBSessionStatusListener;
    private NFBResetSessionListener mNFBResetSessionListener;
    private NFBPermissionRequestListener mNFBPermissionRequestListener;

    // /////////////////////////////
    // LIST OF MEMBER VARIABLES
    // /////////////////////////////
    private final String TAG = NFacebook.class.getName();
    /**
     * The three starting values differ from each other, so before any request or result is
     * recorded the input code (-200000) never equals the output code (-300000). No permission
     * branch in the status callback can fire yet.
     */
    private int lastOutputRequestCode = -300000;
    private int lastInputRequestCode = -200000;
    /**
     * -100000 matches neither Activity.RESULT_OK (-1) nor Activity.RESULT_CANCELED (0), so no
     * result is assumed until setInputCodes supplies one.
     */
    private int lastInputResultCode = -100000;

    /**
     * Set together with lastOutputRequestCode, so it is non-null whenever the input code can match
     * the output code. The cancel and token-updated branches rely on that.
     */
    private String[] lastAskedPermissions;

    /**
     * Static, so the DEBUG constructor changes logging for every NFacebook instance and for the
     * other classes in this package that read it.
     */
    public static boolean DEBUG = true;
    
    // ///////////////////////////////
    // LIST OF BASIC CONSTRUCTORS
    // ///////////////////////////////
    private NUserCanceledPermissionList mNUserCanceledPermissionList;

    /**
     * The status callback is built here, so mStatusCallback is never null when setSessionCallBack,
     * login or logout use it.
     */
    public NFacebook() {
        mNUserCanceledPermissionList = new NUserCanceledPermissionList();

        createStatusCallBack();
    }

    public NFacebook(boolean DEBUG) {
        mNUserCanceledPermissionList = new NUserCanceledPermissionList();
        // Assigns the static flag, not an instance field.
        NFacebook.DEBUG = DEBUG;
        createStatusCallBack();
    }
    
    // OnlyAskForPermissionOnceMode
    private boolean onlyAskForPermissionOnceMode = true;
    
    public void setOnlyAskForPermissionOnceMode(boolean status){
        onlyAskForPermissionOnceMode = status;
    }
    
    public boolean getOnlyAskForPermissionOnceMode(){
        return onlyAskForPermissionOnceMode;
    }
    
    // /////////////////////////////
    // LIST OF BASIC HELPERS
    // /////////////////////////////
    /**
     * Must be called in order to Work with a loginButton
     * 
     * @param mLoginButton
     */
    public void setSessionCallBack(LoginButton mLoginButton) {
        // Without this, LoginButton state changes do not go through the shared callback, and no
        // NFacebook listener is told.
        mLoginButton.setSessionStatusCallback(mStatusCallback);
    }

    /**
     * Used when session change to return the currect one
     * 
     * @return "The Session.StatusCallback"
     */
    public Session.StatusCallback getCallBack() {
        return mStatusCallback;
    }

    /**
     * This is nescesary to be called so the session is taken to the NFacebookLib
     * 
     */
    public void setOnNFBSessionStatusLightListener(NFBSessionStatusLightListener mNFBSessionStatusLightListener) {
        this.mNFBSessionStatusLightListener = mNFBSessionStatusLightListener;
    }

    public void clearOnNFBSessionStatusLightListener() {
        mNFBSessionStatusLightListener = null;
    }

    /**
     * This is nescesary to be called so the session is taken to the NFacebookLib
     * 
     */
    public void setOnNFBSessionStatusListener(NFBSessionStatusListener mNFBSessionStatusListener) {
        this.mNFBSessionStatusListener = mNFBSessionStatusListener;
    }

    public void clearOnNFBSessionStatusListener() {
        mNFBSessionStatusListener = null;
    }

    // //////////////////
    // CREATE STATUS CALLBACK FUNCTION
    // /////////////////
    private Session.StatusCallback mStatusCallback;

    /**
     * Intern function for creating a callback to Session check for the LoginButton
     * 
     */
    private void createStatusCallBack() {
        // Every state is logged only when DEBUG is set, except unknown states, which are always
        // logged. The light listener gets only OPENED and CLOSED. The full listener gets every
        // listed state.
        mStatusCallback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {

                if (state == SessionState.CLOSED) {
                    // resetSession sets this flag before closing. The flag swallows exactly one
                    // CLOSED event, so listeners never see the close that a reset causes.
                    if (IGNORE_NEXT_CLOSED) {
                        IGNORE_NEXT_CLOSED = false;
                        if (NFacebook.DEBUG) Log.d("onSessionChange", "Ignoring closed");
                        return;
                    }

                    if (NFacebook.DEBUG) Log.d("onSessionStateChange", "SessionState.CLOSED " + exception);

                    if (mNFBSessionStatusListener != null) {
                        mNFBSessionStatusListener.onClosed(session, state, exception);
                    }

                    if (mNFBSessionStatusLightListener != null) {
                        mNFBSessionStatusLightListener.onClosed(session, state, exception);
                    }

                } else if (state == SessionState.OPENED) {
                    // This is the reopen started by resetSession. It is swallowed like the close,
                    // and the reset listener is told instead.
                    if (IGNORE_NEXT_OPENED) {
                        IGNORE_NEXT_OPENED = false;
                        if (NFacebook.DEBUG) Log.d("onSessionChange", "Ignoring opened");

                        if (mNFBResetSessionListener != null) {
                            // Success is reported only if the matching CLOSED already arrived and
                            // cleared its flag. If the flag is still set, the close never came
                            // through, and onError is called.
                            if (!IGNORE_NEXT_CLOSED)
                                mNFBResetSessionListener.onSessionResetted();
                            else
                                mNFBResetSessionListener.onError();

                            // The reset listener is used once and then dropped, so a later OPENED
                            // cannot trigger it again.
                            mNFBResetSessionListener = null;
                        }
                        return;
                    }

                    // A cancel is detected when the last activity result belongs to the last
                    // permission request and its result code is RESULT_CANCELED. The session then
                    // still reports OPENED, because the old permissions remain.
                    if (lastInputRequestCode == lastOutputRequestCode && lastInputResultCode == Activity.RESULT_CANCELED) {
                        if (NFacebook.DEBUG) Log.d("onSessionStateChange", "SessionState.OPENED - Canceled callback " + exception);
                        // Resetting to the starting value means the same activity result is
                        // handled once only.
                        lastInputRequestCode = -200000;
                        if (mNFBPermissionRequestListener != null) mNFBPermissionRequestListener.onPermissionCanceled();
                        // Records the requested set as canceled, which the request methods check
                        // when onlyAskForPermissionOnceMode is on.
                        mNUserCanceledPermissionList.addItemIfNeeded(new NUsedCanceledPermissionItem(lastAskedPermissions));
                    } else {

                        if (NFacebook.DEBUG) Log.d("onSessionStateChange", "SessionState.OPENED");
                        if (mNFBSessionStatusListener != null) {
                            mNFBSessionStatusListener.onOpened(session, state, exception);
                        }

                        if (mNFBSessionStatusLightListener != null) {
                            mNFBSessionStatusLightListener.onOpened(session, state, exception);
                        }
                    }
                } else if (state == SessionState.OPENING) {
                    if (NFacebook.DEBUG) Log.d("onSessionStateChange", "SessionState.OPENING");
                    if (mNFBSessionStatusListener != null) {
                        mNFBSessionStatusListener.onOpening(session, state, exception);
                    }
                } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
                    // A token update right after a permission request goes to the permission
                    // listener, not the status listener. Without a permission listener it falls
                    // through as an ordinary token update, and the input code is left unchanged.
                    if (lastInputRequestCode == lastOutputRequestCode && mNFBPermissionRequestListener != null) {
                        if (NFacebook.DEBUG) Log.d("onSessionStateChange", "SessionState.OPENED_TOKEN_UPDATED - callback to permission request");
                        lastInputRequestCode = -200000;
                        // Granted only if the result was RESULT_OK and every requested permission
                        // is now in the session. A partial grant, or any other result code, gives
                        // onError.
                        if (lastInputResultCode == Activity.RESULT_OK && NFacebookPermissions.isPermissionsInSession(Arrays.asList(lastAskedPermissions))) {
                            mNFBPermissionRequestListener.onPermissionGranted();
                        } else {
                            mNFBPermissionRequestListener.onError();
                        }
                    } else {
                        if (NFacebook.DEBUG) Log.d("onSessionStateChange", "SessionState.OPENED_TOKEN_UPDATED ");

                        if (mNFBSessionStatusListener != null) {
                            mNFBSessionStatusListener.onOpenedTokenUpdated(session, state, exception);
                        }
                    }
                } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
                    if (NFacebook.DEBUG) Log.d("onSessionStateChange", "SessionState.CLOSED_LOGIN_FAILED " + exception);
                    if (mNFBSessionStatusListener != null) {
                        mNFBSessionStatusListener.onClosedLoginFailed(session, state, exception);
                    }
                } else if (state == SessionState.CREATED) {
                    if (NFacebook.DEBUG) Log.d("onSessionStateChange", "SessionState.CREATED");
                    if (mNFBSessionStatusListener != null) {
                        mNFBSessionStatusListener.onCreated(session, state, exception);
                    }
                } else if (state == SessionState.CREATED_TOKEN_LOADED) {
                    if (NFacebook.DEBUG) Log.d("onSessionStateChange", "SessionState.CREATED_TOKEN_LOADED");
                    if (mNFBSessionStatusListener != null) {
                        mNFBSessionStatusListener.onCreatedTokenLoaded(session, state, exception);
                    }
                } else {
                    // Logged even when DEBUG is off.
                    Log.e("onSessionStateChanged", "State not found " + exception);
                }
            }
        };
    }

    // /////////////////////////////
    // LIST OF BASIC SETTERS
    // /////////////////////////////
    /**
     * Interface used to communicate back to MainActivity This interface works synchronically with the
     * Session.StatusCallback();
     */
    public interface NFBSessionStatusLightListener {
        /**
         * Call back function when a session is opened
         * 
         */
        public void onOpened(Session session, SessionState state, Exception exception);

        /**
         * Call back function when a session is closed
         * 
         */
        public void onClosed(Session session, SessionState state, Exception exception);
    }

    /**
     * Interface used to communicate back to MainActivity This interface works synchronically with the
     * Session.StatusCallback();
     */
    public interface NFBSessionStatusListener {
        /**
         * Call back function when a session is opening
         * 
         */
        public void onOpening(Session session, SessionState state, Exception exception);

        /**
         * Call back function when a session is opened
         * 
         */
        public void onOpened(Session session, SessionState state, Exception exception);

        /**
         * Call back function when a session is closed
         * 
         */
        public void onClosed(Session session, SessionState state, Exception exception);

        /**
         * Call back function when a session loggin is failed
         * 
         */
        public void onClosedLoginFailed(Session session, SessionState state, Exception exception);

        /**
         * Call back function when a session is created
         * 
         */
        public void onCreated(Session session, SessionState state, Exception exception);

        /**
         * Call back function when a session is created with token
         * 
         */
        public void onCreatedTokenLoaded(Session session, SessionState state, Exception exception);

        /**
         * Call back function when a session is updated
         * 
         */
        public void onOpenedTokenUpdated(Session session, SessionState state, Exception exception);
    }

    // /////////////////////////////
    // PERMISSION MANAGEMENT FUNCTIONS
    // /////////////////////////////
    /**
     * Interface used to communicate back to MainActivity This interface works synchronically with the
     * Session.StatusCallback();
     */
    public interface NFBPermissionRequestListener {
        /**
         * For each request, at most one of these three methods is called.
         */
        public void onPermissionGranted();

        public void onPermissionCanceled();

        public void onError();
    }

    /**
     * Sets the listener for the class
     * 
     * @param mNFBPermissionRequestListener
     */
    public void setOnNFBPermissionRequestListener(NFBPermissionRequestListener mNFBPermissionRequestListener) {
        this.mNFBPermissionRequestListener = mNFBPermissionRequestListener;
    }

    /**
     * Clears the listener for the class
     * 
     */
    public void clearOnFBPermissionRequestListener() {
        this.mNFBPermissionRequestListener = null;
    }

    /**
     * Asks user for new permission attention must be paid, if the session is not opened it will open it. NONE
     * BLOCKING pattern
     * 
     * @param mActivity
     *            activity to be used for the intent call
     * @param requestCode
     *            requestcode to concatinate with the request, this will be given in the onActivityResult call
     * @param permissions
     *            pass as much as you like
     */
    public void requestNewPublishPermission(final Activity mActivity, final int requestCode, final String... permissions) {
        requestNewPublishPermission(mActivity, requestCode, false, permissions);
    }

    /**
     * Asks user for new permission attention must be paid, if the session is not opened it will open it. NONE
     * BLOCKING pattern
     * 
     * @param mActivity
     *            activity to be used for the intent call
     * @param requestCode
     *            requestcode to concatinate with the request, this will be given in the onActivityResult call
     * @param forceAskPermission
     *            Force the receiver to ask for permission again even if it has a canceled permission in the
     *            list
     * @param permissions
     *            pass as much as you like
     */
    public void requestNewPublishPermission(final Activity mActivity, final int requestCode, boolean forceAskPermission, final String... permissions) {
        // Outcomes: if the session is not open, onError. If all permissions are already held,
        // onPermissionGranted with no dialog. If the set was canceled before and this mode is on
        // without force, onPermissionCanceled. Otherwise the session is reset and the request is
        // sent. Any exception gives onError.
        try {
            if (isFacebookActivity()) {
                if (!NFacebookPermissions.isPermissionsInSession(Arrays.asList(permissions))) {

                    // The canceled-list lookup is only reached when at least one permission is
                    // missing.
                    if (mNUserCanceledPermissionList.isPermissionsCanceledAlready(permissions) && onlyAskForPermissionOnceMode && !forceAskPermission) {
                        if (mNFBPermissionRequestListener != null) mNFBPermissionRequestListener.onPermissionCanceled();
                        if (DEBUG) Log.d("requestNewPublishPermission", "Permission was already canceled");
                    } else {
                        resetSession(mActivity, new NFBResetSessionListener() {
                            @Override
                            public void onSessionResetted() {
                                // Set only once the session has reopened. The status callback then
                                // compares this code with the code passed in through
                                // setInputCodes.
                                lastOutputRequestCode = requestCode;
                                lastAskedPermissions = permissions;
                                // requestCode is attached so onActivityResult receives it. The
                                // caller must pass it back through setInputCodes.
                                Session.getActiveSession().requestNewPublishPermissions(getNewPermissionsRequest(mActivity, permissions).setRequestCode(requestCode));
                            }

                            @Override
                            public void onError() {
                                if (mNFBPermissionRequestListener != null) {
                                    mNFBPermissionRequestListener.onError();
                                }
                            }
                        });
                    }

                } else {
                    if (mNFBPermissionRequestListener != null) {
                        mNFBPermissionRequestListener.onPermissionGranted();
                    }
                }
            } else {
                Log.e(TAG + " requestNewPublishPermission", "Session is null or session is not opened");
                if (mNFBPermissionRequestListener != null) {
                    mNFBPermissionRequestListener.onError();
                }
            }
        } catch (Exception e) {
            Log.e(TAG + " requestNewPublishPermission", e.toString());
            if (DEBUG) e.printStackTrace();
            if (mNFBPermissionRequestListener != null) mNFBPermissionRequestListener.onError();
        }
    }

    /**
     * Asks user for new permission attention must be paid, if the session is not opened it will open it. NONE
     * BLOCKING pattern
     * 
     * @param mActivity
     *            activity to be used for the intent call
     * @param requestCode
     *            requestcode to concatinate with the request, this will be given in the onActivityResult call
     * @param permissions
     *            pass as much as you like
     */
    public void requestNewReadPermission(final Activity mActivity, final int requestCode, final String... permissions) {
        requestNewReadPermission(mActivity, requestCode, false, permissions);
    }

    /**
     * Asks user for new permission attention must be paid, if the session is not opened it will open it. NONE
     * BLOCKING pattern
     * 
     * @param mActivity
     *            activity to be used for the intent call
     * @param requestCode
     *            requestcode to concatinate with the request, this will be given in the onActivityResult call
     * @param forceAskPermission
     *            Force the receiver to ask for permission again even if it has a canceled permission in the
     *            list
     * @param permissions
     *            pass as much as you like
     */
    public void requestNewReadPermission(final Activity mActivity, final int requestCode, boolean forceAskPermission, final String... permissions) {
        // Same flow as requestNewPublishPermission, but asks for read permissions.
        try {
            if (isFacebookActivity()) {
                if (!NFacebookPermissions.isPermissionsInSession(Arrays.asList(permissions))) {

                    if (mNUserCanceledPermissionList.isPermissionsCanceledAlready(permissions) && onlyAskForPermissionOnceMode && !forceAskPermission) {
                        if (mNFBPermissionRequestListener != null) mNFBPermissionRequestListener.onPermissionCanceled();
                        if (DEBUG) Log.d("requestNewReadPermission", "Permission was already canceled");
                    } else {
                        resetSession(mActivity, new NFBResetSessionListener() {
                            @Override
                            public void onSessionResetted() {
                                // Same ordering as the publish request. The code and the
                                // permissions are stored only after the reset reopened the
                                // session.
                                lastOutputRequestCode = requestCode;
                                lastAskedPermissions = permissions;
                                Session.getActiveSession().requestNewReadPermissions(getNewPermissionsRequest(mActivity, permissions).setRequestCode(requestCode));
                            }

                            @Override
                            public void onError() {
                                if (mNFBPermissionRequestListener != null) {
                                    mNFBPermissionRequestListener.onError();
                                }
                            }
                        });
                    }

                } else {
                    if (mNFBPermissionRequestListener != null) {
                        mNFBPermissionRequestListener.onPermissionGranted();
                    }
                }
            } else {
                Log.e(TAG + " requestNewPublishPermission", "Session is null or session is not opened");
                if (mNFBPermissionRequestListener != null) {
                    mNFBPermissionRequestListener.onError();
                }
            }
        } catch (Exception e) {
            Log.e(TAG + " requestNewReadPermission", e.toString());
            if (DEBUG) e.printStackTrace();
            if (mNFBPermissionRequestListener != null) mNFBPermissionRequestListener.onError();
        }
    }

    /**
     * When setting requestcodes it is very important to set the correct ints from the onActivityResult(int
     * one, int two, Intent mData) one - requestCode two - resultCode
     * 
     * @param requestCode
     * @param resultCode
     */
    public synchronized void setInputCodes(int requestCode, int resultCode) {
        // Must be called from onActivityResult before the session reports the resulting state
        // change. Otherwise the status callback compares against the previous codes and misreads
        // the result.
        lastInputRequestCode = requestCode;
        lastInputResultCode = resultCode;
    }

    /**
     * Gets a NewPermissionsRequest rigt
     * 
     * @param mActivity
     *            activity to be put into intent and renew session
     * @param postPermission
     *            the permissions to ask for
     * @return A NewPermissionsRequest for use in Session.requestNewReadPermission or
     *         Session.requestNewPublishPermission
     */
    private static Session.NewPermissionsRequest getNewPermissionsRequest(Activity mActivity, String... postPermission) {
        return new Session.NewPermissionsRequest(mActivity, NFacebookPermissions.getPermissionList(postPermission));
    }

    // /////////////////////////////
    // BASIC CHECKUPS
    // /////////////////////////////
    public static boolean isFacebookActivity() {
        // True only when an active session exists and is opened. A session that is created or
        // opening gives false.
        return Session.getActiveSession() != null && Session.getActiveSession().isOpened() ? true : false;
    }

    /**
     * Lets onActivityResult check whether a result belongs to the last permission request sent.
     */
    public boolean isRequestCodeEqualLast(int requestCode) {
        return lastOutputRequestCode == requestCode;
    }

    // /////////////////////////////
    // LIST OF SESSION MANAGEMENT
    // /////////////////////////////
    /**
     * Interface used to communicate back to MainActivity This interface works synchronically with the
     * Session.StatusCallback();
     */
    public interface NFBResetSessionListener {
        /**
         * Call back function when the session has been reopened after a reset
         * 
         */
        public void onSessionResetted();

        public void onError();
    }

    // Boolean use to reset session
    private boolean IGNORE_NEXT_OPENED = false;
    /**
     * Both flags are set by resetSession and cleared one at a time by the matching events in the
     * status callback.
     */
    private boolean IGNORE_NEXT_CLOSED = false;

    /**
     * Try to reset the last permission, used by other NFacebook functions to reset if needed
     * 
     * @param mActivity
     */
    public void resetSession(Activity mActivity, NFBResetSessionListener mNFBResetSessionListener) {
        // The flags must be set before close(). Otherwise the CLOSED event and the following
        // OPENED reach the status listeners as a real logout and login.
        IGNORE_NEXT_CLOSED = true;
        IGNORE_NEXT_OPENED = true;
        this.mNFBResetSessionListener = mNFBResetSessionListener;
        // Expects an active session. The request methods only call this after isFacebookActivity()
        // returned true.
        Session.getActiveSession().close();
        // The reopen goes through mStatusCallback, which is where the IGNORE flags are consumed.
        login(mActivity);
    }

    /**
     * This logout function works with the session callBacks and should always be used. It re-adds the
     * session callback before closing and clearing the token information.
     * 
     */
    public boolean logout() {
        // Returns false and does nothing unless an open active session exists.
        if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
            // Removing and then adding leaves mStatusCallback registered exactly once. The CLOSED
            // event then reaches the listeners a single time.
            Session.getActiveSession().removeCallback(mStatusCallback);
            Session.getActiveSession().addCallback(mStatusCallback);
            Session.getActiveSession().closeAndClearTokenInformation();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stealth logout does not care about callbacks and removes them as well.
     * 
     */
    public boolean logoutStealth() {
        if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
            // The callback is removed before closing, so this close produces no listener calls at
            // all.
            Session.getActiveSession().removeCallback(mStatusCallback);
            Session.getActiveSession().closeAndClearTokenInformation();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Used to login using the Session.openActiveSession(activity, true, this.mStatusCallback);
     * 
     * @param activity
     */
    public void login(Activity activity) {
        // allowLoginUI is true, so a login screen may be shown if no cached token can open the
        // session.
        Session.openActiveSession(activity, true, mStatusCallback);
    }

    /**
     * Sets a new active Session on application wide i.e., Session.setActiveSession(session)
     * 
     * @param mContext
     *            This context should be of your main class and should not be destroyed during lifecycle
     * @param FB_APPID
     *            The facebook app id
     */
    public void setNewSession(Context mContext, String FB_APPID) {
        // Only replaces the active session. The new session is not opened, and no callback is
        // attached here.
        Session session = new Session.Builder(mContext).setApplicationId(FB_APPID).build();
        Session.setActiveSession(session);
    }

    /**
     * This function logs user in after permission, and the session wont be opened until the user has given
     * permission
     * 
     * @param activity
     *            Activity activity on to be run on
     * @param permission
     *            The permission list
     */
    public void loginWithPermission(final Activity activity, final List<String> permission) {
        // The new session replaces the active one before it opens, so the active session is in the
        // created or opening state until the user answers.
        Session session = new Session(activity);
        Session.setActiveSession(session);
        session.openForRead(new Session.OpenRequest(activity).setCallback(mStatusCallback).setPermissions(permission));

    }

    public interface NFacebookTokenListener {
        public void onTokenRefresh(String token);
    }

    /**
     * Function used to login stealth, meaning that no callbacks is issued and nothing is done on session
     * change. This is used on application startup for instance.
     * 
     * However it does have a callback that is onTokenRefresh this is beacause you may want to save the new
     * token for later
     * 
     * @param activity
     */
    public void loginStealthWithCallback(final Activity activity, final NFacebookTokenListener mNFacebookTokenListener) {
        // allowLoginUI is false, so this opens only from a cached token. It uses its own callback,
        // so the status listeners are not notified. The token listener fires only for an opened
        // session.
        Session mSession = Session.openActiveSession(activity, false, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (session != null && session.isOpened() && mNFacebookTokenListener != null) {
                    mNFacebookTokenListener.onTokenRefresh(session.getAccessToken());
                }
            }
        });

        // Null means no cached token was available. It then falls back to the visible login, which
        // does report to the status listeners.
        if (mSession == null) {
            login(activity);
        }
    }

    /**
     * Function used to login stealth, meaning that no callbacks is issued and nothing is done on session
     * change. This is used on application startup for instance
     * 
     * @param activity
     */
    public void loginStealth(final Activity activity) {
        loginStealthWithCallback(activity, null);
    }

    // /////////////////////////////
    // LIST OF BASIC GRAPHS
    // /////////////////////////////
    /**
     * Gives a basic request to facebook graph on callback
     * 
     * @param callback
     */
    public void getMe(final Request.GraphUserCallback callback) {
        // Uses whatever session is active, without checking that it is open. The result arrives
        // asynchronously on the callback.
        Request request = Request.newMeRequest(Session.getActiveSession(), callback);
        request.executeAsync();
    }

    // ////////////////////////////////////////
    // MEMORY FUNCTIONS
    // ////////////////////////////////////////
    public NUserCanceledPermissionList getmNUserCanceledPermissionList() {
        return mNUserCanceledPermissionList;
    }

    /**
     * Replacing the list changes which permission sets count as already canceled.
     */
    public void setmNUserCanceledPermissionList(NUserCanceledPermissionList mNUserCanceledPermissionList) {
        this.mNUserCanceledPermissionList = mNUserCanceledPermissionList;
    }
}
