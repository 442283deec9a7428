package dk.veldetec.bilen_privat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Drives the app in Robolectric the way a user does. */
public class Host {

    /** Runs the main looper until the condition holds, while background tasks (real threads) finish. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            assertTrue("timed out waiting", System.nanoTime() < end);
            Thread.sleep(20);
        }
    }

    /** The dialog on top once one shows that is newer than the given one. */
    public static Dialog nextDialog(final Dialog previous) throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Starts the app from its launcher, answers the first-start question, and returns the menu's activity. */
    public static MainFragmentActivity start(int introButton) throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog intro = nextDialog(null);
        click(intro.findViewById(introButton));
        return open(splash);
    }

    /** The activity the given one has started, brought on screen. */
    public static MainFragmentActivity open(Activity from) throws Exception {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
    }

    public static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
