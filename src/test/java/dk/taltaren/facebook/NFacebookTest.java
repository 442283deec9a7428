/*
 * Runs NFacebook and NFacebookNativePostOnWall against the com.facebook classes on the test
 * classpath, in Robolectric. Most tests first log in through login(), which feeds the authorize
 * result back the way an activity's onActivityResult would. They then check which listener
 * callbacks fired. Listeners are dynamic proxies that only record method names into a list, so
 * assertions compare the names and their order. The tests cover the session status listeners,
 * granting and canceling a publish permission, the ask-once mode, logout, and the three outcomes
 * of the feed dialog.
 */
package dk.taltaren.facebook;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** NFacebook and NFacebookNativePostOnWall on the Facebook SDK stand-in (stubs/com/facebook). */
@RunWith(RobolectricTestRunner.class)
public class NFacebookTest {
    /**
     * This request code is used for permission requests, and activityResult hands the same code to
     * both NFacebook and the session.
     */
    private static final int REQUEST = 42;

    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private NFacebook facebook;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        facebook = new NFacebook(false);
    }

    /** A listener that records the names of the methods called on it. */
    private <T> T recorder(Class<T> type, List<String> log) {
        // Every call on the interface appends the method's name and returns null. This suits void
        // methods only: a method with a primitive return type would throw when the null is
        // unboxed.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            log.add(method.getName());
            return null;
        }));
    }

    /** What the user's Activity.onActivityResult does with a Facebook dialog's answer. */
    private void activityResult(int requestCode, int resultCode) {
        // NFacebook is given the codes first, and only then does the session act on the result.
        facebook.setInputCodes(requestCode, resultCode);
        Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, null);
    }

    private void login() {
        facebook.login(activity);
        // RESULT_OK for the SDK's default authorize code completes the login that facebook.login
        // started.
        activityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK);
    }

    @Test
    public void loginOpensAndReportsToListeners() {
        List<String> light = new ArrayList<>();
        facebook.setOnNFBSessionStatusListener(recorder(NFacebook.NFBSessionStatusListener.class, calls));
        facebook.setOnNFBSessionStatusLightListener(recorder(NFacebook.NFBSessionStatusLightListener.class, light));
        login();
        assertTrue(NFacebook.isFacebookActivity());
        // The full listener sees the opening state before the opened one, while the light listener
        // only gets onOpened.
        assertEquals(asList("onOpening", "onOpened"), calls);
        assertEquals(asList("onOpened"), light);
    }

    @Test
    public void canceledPublishPermissionIsListedAndNotAskedAgain() {
        login();
        // With ask-once mode on, a permission the user canceled is remembered, and later requests
        // for it are answered from that list.
        facebook.setOnlyAskForPermissionOnceMode(true);
        facebook.setOnNFBPermissionRequestListener(recorder(NFacebook.NFBPermissionRequestListener.class, calls));
        facebook.requestNewPublishPermission(activity, REQUEST, "publish_stream");
        activityResult(REQUEST, Activity.RESULT_CANCELED);
        assertTrue(facebook.getmNUserCanceledPermissionList().isPermissionsCanceledAlready(new String[] {"publish_stream"}));

        // The second request is refused from the canceled list, yet it still reports
        // onPermissionCanceled, so the listener records two cancels.
        facebook.requestNewPublishPermission(activity, REQUEST, "publish_stream");
        assertEquals(asList("onPermissionCanceled", "onPermissionCanceled"), calls);
        // no permission dialog was opened the second time
        assertFalse(Session.getActiveSession().onActivityResult(activity, REQUEST, Activity.RESULT_OK, null));
    }

    @Test
    public void canceledPermissionWithoutListenerIsListed() {
        login();
        // Ask-once mode is not set here and no permission listener is attached, yet the cancel is
        // still recorded in the list.
        facebook.requestNewPublishPermission(activity, REQUEST, "publish_stream");
        activityResult(REQUEST, Activity.RESULT_CANCELED);
        assertTrue(facebook.getmNUserCanceledPermissionList().isPermissionsCanceledAlready(new String[] {"publish_stream"}));
    }

    @Test
    public void grantedPublishPermissionReportsGranted() {
        login();
        facebook.setOnNFBPermissionRequestListener(recorder(NFacebook.NFBPermissionRequestListener.class, calls));
        facebook.requestNewPublishPermission(activity, REQUEST, "publish_stream");
        activityResult(REQUEST, Activity.RESULT_OK);
        assertEquals(asList("onPermissionGranted"), calls);
        // The granted permission now shows up among the active session's permissions.
        assertTrue(NFacebookPermissions.isPermissionInSession("publish_stream"));
    }

    @Test
    public void logoutCloses() {
        login();
        // The listener is attached after login, so only the close is recorded.
        facebook.setOnNFBSessionStatusLightListener(recorder(NFacebook.NFBSessionStatusLightListener.class, calls));
        assertTrue(facebook.logout());
        assertTrue(Session.getActiveSession().isClosed());
        assertEquals(asList("onClosed"), calls);
    }

    @Test
    public void feedDialogOutcomesReachListener() {
        login();
        NFacebookNativePostOnWall.NFacebookNativePostOnWallListener listener =
                recorder(NFacebookNativePostOnWall.NFacebookNativePostOnWallListener.class, calls);
        // Each pass sets the error the next WebDialog finishes with. null should lead to
        // onSuccess, the canceled exception to onCancel, and any other FacebookException to
        // onError.
        FacebookException[] answers = {null, new FacebookOperationCanceledException(), new FacebookException("offline")};
        for (FacebookException answer : answers) {
            WebDialog.nextError = answer;
            NFacebookNativePostOnWall.execute(activity, NFacebookNativePostOnWall.buildParam(null, "Bilen", null, null, null, null), listener);
            // Idling after each post runs its queued work, so the three outcomes are logged in the
            // order they were posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(asList("onSuccess", "onCancel", "onError"), calls);
    }
}
