/*
 * Drives the repair-shop screen under Robolectric with the Backend rule running, after a fixed
 * position is set. It checks the garage markers and the saved garages.json, then narrows the
 * markers with the brand spinner. It opens one marker's popup to call and route, recenters the map
 * and expands the explanation. Finally it restarts the app and checks that the chosen brand still
 * filters the markers. The helpers text, map and markers always read through the field main, so
 * main must be reassigned before they are used after the restart. Marker titles are compared as
 * ordered lists, so duplicate names count.
 */
package dk.veldetec.bilen_privat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import dk.veldetec.bilen_privat.util.model.Brand;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Repair shops: the served garages on the map, filtered by brand, and each garage's popup. */
@RunWith(RobolectricTestRunner.class)
public class RepairShopsTest {

    /**
     * Replaced after the restart; every helper looks things up through it.
     */
    private MainFragmentActivity main;

    /**
     * JUnit runs this resource's before and after steps around each test method.
     */
    @Rule
    public final ExternalResource backend = Backend.running();

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Looks the map fragment up on every call, so it follows whichever activity main currently
     * holds.
     */
    private GoogleMap map() {
        return ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.repairshop_map)).getMap();
    }

    private List<String> markers() {
        List<String> titles = new ArrayList<String>();
        for (Marker marker : map().getMarkers())
            titles.add(marker.getTitle());
        return titles;
    }

    /**
     * The 1e-9 degree tolerance means the camera target must equal the given coordinates all but
     * exactly.
     */
    private static void assertAt(double latitude, double longitude, LatLng position) {
        assertEquals(latitude, position.latitude, 1e-9);
        assertEquals(longitude, position.longitude, 1e-9);
    }

    @Test
    public void garagesAreMarkedFilteredByBrandAndCalledFromTheirPopup() throws Exception {
        // Answers the first-start question with its left button, which leaves the app on the menu.
        main = Host.start(R.id.left_btn);
        // Set before the screen opens, so both the address text and the camera target come from
        // this position.
        Host.position(55.6761, 12.5683, "Rådhuspladsen 1", "1550 København V");
        Host.openScreen(main, R.id.menu_advantages_btn);
        // Markers arrive asynchronously; waiting for exactly five keeps the list assertion from
        // seeing a partial load.
        Host.idleUntil(() -> map().getMarkers().size() == 5);
        assertEquals(Arrays.asList("Nørrebro Autoværksted", "Valby Bilservice", "Aarhus Motorcenter", "Autohjørnet", "Autohjørnet"), markers());
        assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("garages.json").exists());
        assertEquals("Rådhuspladsen 1, 1550 København V", text(R.id.repairshops_address_tv));
        assertAt(55.6761, 12.5683, map().getCameraPosition().target);

        Spinner brands = (Spinner) main.findViewById(R.id.repairshops_spinner);
        SpinnerAdapter adapter = brands.getAdapter();
        // Index 0 is the all-brands entry, and with a count of 4 three brands follow it.
        assertEquals("ALLE MÆRKER", ((Brand) adapter.getItem(0)).getName());
        assertEquals("Toyota", ((Brand) adapter.getItem(2)).getName());
        assertEquals(4, adapter.getCount());
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP touch at (1,1) reaches the spinner before the selection is set.
        brands.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        brands.setSelection(2);
        // Runs the posted selection callbacks, so the markers, label and preference are updated
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing Toyota at index 2 drops Aarhus Motorcenter and leaves four markers; the stored
        // brand id is "2".
        assertEquals(Arrays.asList("Nørrebro Autoværksted", "Valby Bilservice", "Autohjørnet", "Autohjørnet"), markers());
        assertEquals("Toyota", text(R.id.repairshops_brands_tv));
        assertEquals("2", App.sharePreferences.getString("REPAIRSHOPS_CHOSEN_BRAND_ID", null));

        // After filtering, index 3 is the later Autohjørnet, so the popup must show that garage's
        // own address, not the first one's.
        assertTrue(map().clickMarker(map().getMarkers().get(3))); // the second of two garages of one name
        assertEquals(View.VISIBLE, main.findViewById(R.id.repairshops_dialog_popup).getVisibility());
        assertEquals("AUTOHJØRNET", text(R.id.pin_popup_name_tv));
        assertEquals("Vejlevej 10", text(R.id.pin_popup_address_tv));
        Host.click(main.findViewById(R.id.pin_call_btn));
        assertEquals("75505555", Host.confirmCall(main));
        Host.click(main.findViewById(R.id.pin_route_btn));
        assertEquals("geo:55.5657,9.7526?q=55.5657,9.7526", shadowOf(main).getNextStartedActivity().getDataString());

        // Clicking the marker moved the camera to the garage; the update button brings it back to
        // the position set at the start.
        assertAt(55.5657, 9.7526, map().getCameraPosition().target);
        Host.click(main.findViewById(R.id.repairshops_update_btn));
        assertAt(55.6761, 12.5683, map().getCameraPosition().target);

        Host.click(main.findViewById(R.id.repairshops_why_btn));
        assertEquals(View.VISIBLE, main.findViewById(R.id.repairshops_why_ll).getVisibility());
        assertEquals("Hvorfor et fordelsværksted?", text(R.id.repairshops_why_btn));
        assertEquals("Fordelsværksteder giver rabat og hurtig reparation.", text(R.id.repairshops_why_body_tv));

        ((App) RuntimeEnvironment.getApplication()).onCreate(); // the app starts again: the brand is kept
        // The new splash yields a new activity, and assigning it to main points every helper at
        // it.
        main = Host.open(Robolectric.buildActivity(SplashActivity.class).setup().get());
        Host.openScreen(main, R.id.menu_advantages_btn);
        // Waits for any markers at all instead of a count, so the assertion below shows whether
        // the kept brand filtered them to four.
        Host.idleUntil(() -> map().getMarkers().size() > 0);
        assertEquals(Arrays.asList("Nørrebro Autoværksted", "Valby Bilservice", "Autohjørnet", "Autohjørnet"), markers());
    }
}
