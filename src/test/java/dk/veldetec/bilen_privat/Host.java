package dk.veldetec.bilen_privat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Drives the app in Robolectric the way a user does. */
public class Host {

    /** Runs the main looper until the condition holds, while background tasks (real threads) finish. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds.
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after each idle, so a condition that is already true returns without
            // sleeping.
            if (condition.call())
                return;
            assertTrue("timed out waiting", System.nanoTime() < end);
            // Lets background threads progress before the looper is idled again.
            Thread.sleep(20);
        }
    }

    /** The dialog on top once one shows that is newer than the given one. */
    public static Dialog nextDialog(final Dialog previous) throws Exception {
        // A null previous accepts the first dialog that shows.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Starts the app from its launcher, answers the first-start question, and returns the menu's activity. */
    public static MainFragmentActivity start(int introButton) throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog intro = nextDialog(null);
        // Answers the first-start question with the given button.
        click(intro.findViewById(introButton));
        return open(splash);
    }

    /** The activity the given one has started, brought on screen. */
    public static MainFragmentActivity open(Activity from) throws Exception {
        // Peek waits without taking the intent; getNextStartedActivity then takes it, so a later
        // call sees the next one.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
    }

    public static void click(View view) {
        // performClick returns false when the view has no click listener, which catches a button
        // that did nothing.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen from its menu button, and taps away its first-visit help. */
    public static void openScreen(MainFragmentActivity main, int menuButton) {
        click(main.findViewById(menuButton));
        View help = main.findViewById(R.id.main_overlay_parent_ll);
        // The help only shows on a screen's first visit.
        if (help.getVisibility() == View.VISIBLE)
            click(help);
    }

    /** Puts the device at the position, with the address the platform's geocoder gives for it; returns the fix. */
    public static Location position(double latitude, double longitude, String street, String city) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, street);
        address.setAddressLine(1, city);
        // Every Geocoder answers with this address, whatever coordinates it is asked about.
        Geocoding.addresses = Collections.singletonList(address);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        // The provider is enabled before its last known location is set.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        return location;
    }

    /** The device's GPS reports the fix. */
    public static void fix(Location location) {
        shadowOf(locationManager()).simulateLocation(location);
        // The fix reaches the app's listeners through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Says yes in the call dialog on top and returns the number the dialer is then opened with. */
    public static String confirmCall(Activity activity) {
        click(ShadowDialog.getLatestDialog().findViewById(R.id.right_btn));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The scheme-specific part is the number without its scheme.
        return dial.getData().getSchemeSpecificPart();
    }
}
