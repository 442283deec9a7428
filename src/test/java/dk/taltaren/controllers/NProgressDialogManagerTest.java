/*
 * Checks NProgressDialogManager on a Robolectric activity: a progress dialog is shown and
 * dismissed, a second show replaces the first, and an auto-cancel timer closes the dialog by
 * itself. Each test gets a new manager and activity. tearDown dismisses whatever is left, so no
 * dialog or timer carries over into the next test.
 */
package dk.taltaren.controllers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NProgressDialogManagerTest {
    private final NProgressDialogManager manager = new NProgressDialogManager();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        manager.dismiss(); // also stops the auto-cancel timer
    }

    @Test
    public void showsAndDismisses() {
        manager.showProgress(activity);
        assertTrue(manager.isShowing());
        manager.dismiss();
        assertFalse(manager.isShowing());
    }

    @Test
    public void showingAgainReplacesTheFirstDialog() {
        manager.showProgress(activity);
        // This is taken before the second show, because getLatestDialog returns the newer dialog
        // after it.
        Dialog first = ShadowDialog.getLatestDialog();
        manager.showProgress(activity);
        assertFalse(first.isShowing());
        assertTrue(manager.isShowing());
    }

    @Test
    public void autoCancelsAfterItsTimer() throws InterruptedException {
        manager.setAutoCancel(true);
        // The wait below is 600 ms, far longer than this 100 ms timer, which leaves room for the
        // timer thread to run.
        manager.setAutoCancelTimerMs(100);
        manager.showProgress(activity);
        assertTrue(manager.isShowing());
        Thread.sleep(600); // the timer dismisses from its own thread, which posts to the main looper
        // Without this idle, the dismissal posted by the timer would still be queued and isShowing
        // would stay true.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isShowing());
    }
}
