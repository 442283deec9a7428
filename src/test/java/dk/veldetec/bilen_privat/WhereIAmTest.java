package dk.veldetec.bilen_privat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import dk.veldetec.bilen_privat.util.model.Translation;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Important phone numbers, glass damage and emergency rooms: where I am, the served lists, and calling. */
@RunWith(RobolectricTestRunner.class)
public class WhereIAmTest {
    @Rule
    public final ExternalResource backend = Backend.running();


    private MainFragmentActivity main;
    private Translation t;

    /**
     * Every test starts past the first-start question. t is read afterwards, once the served
     * translation is in App.data.
     */
    @Before
    public void start() throws Exception {
        main = Host.start(R.id.left_btn);
        t = App.data.translation;
    }

    /** Opens the screen with the device at Kettegård Allé 28 in Hvidovre, near Hvidovre Hospital; returns the fix. */
    private Location openHere(int menuButton) {
        // The position is set before the screen opens, so the screen sees it at start.
        Location here = Host.position(55.6494, 12.4752, "Kettegård Allé 28", "2650 Hvidovre");
        Host.openScreen(main, menuButton);
        return here;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String logo(View row, int id) {
        return ((NetworkImageView) row.findViewById(id)).getImageURL();
    }

    /**
     * Measures and lays the list out at 480x2000 on each try, since rows exist only after layout.
     * The wait ends once the row at the position exists.
     */
    private static View row(AbsListView list, int position) throws Exception {
        Host.idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
            return list.getChildCount() > position;
        });
        return list.getChildAt(position);
    }

    /**
     * Idles so whatever the click posted, such as an expanded group or a call dialog, has run.
     */
    private static void tap(AbsListView list, int position) throws Exception {
        list.performItemClick(row(list, position), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void phoneNumbersCallTheServedNumbersAndTheAlarmAfterAsking() throws Exception {
        Host.fix(openHere(R.id.menu_phonenumbers_btn));
        assertEquals(t.utilGPSPositionIStandHere, text(R.id.phonenumbers_iamhere_tv));
        assertEquals("Kettegård Allé 28, 2650 Hvidovre", text(R.id.phonenumbers_address_tv));

        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.phonenumbers_expandable_list_elv);
        assertEquals("Nødhjælp", text(row(list, 0), R.id.parent_title_tv));
        assertEquals("Forsikring", text(row(list, 1), R.id.parent_title_tv));
        assertTrue(logo(row(list, 1), R.id.parent_icon_iv).endsWith("/logos/forsikring.png"));
        // Expanding Forsikring places its children right after it, at positions 2 and 3.
        tap(list, 1);
        assertEquals("Skadeanmeldelse", text(row(list, 2), R.id.child_title_tv));
        assertEquals("70506070", text(row(list, 3), R.id.child_phonenumber_tv));
        tap(list, 3);
        assertEquals("RING NU", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_tv)).getText().toString());
        assertEquals("Vil du ringe til 70506070",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_tv)).getText().toString());
        assertEquals("70506070", Host.confirmCall(main));

        // The emergency button asks first. left_btn says no, and no activity may start.
        Host.click(main.findViewById(R.id.phonenumbers_call_emergency_button_rl));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.left_btn));
        assertNull("no call when the user says no", shadowOf(main).getNextStartedActivity());
        Host.click(main.findViewById(R.id.phonenumbers_call_emergency_button_rl));
        assertEquals("112", Host.confirmCall(main));
    }

    @Test
    public void glassDamageCallsTheServedCompaniesAndShowsTheAdvantages() throws Exception {
        Host.fix(openHere(R.id.menu_glassdamage_btn));
        assertEquals(t.utilGPSPositionIStandHere, text(R.id.glassdamage_iamhere_tv));
        assertEquals("Kettegård Allé 28, 2650 Hvidovre", text(R.id.glassdamage_address_tv));

        ListView list = (ListView) main.findViewById(R.id.glass_damage_phone_numbers_lv);
        assertEquals("Jeg er kunde", text(row(list, 0), R.id.child_title_glass_tv));
        assertEquals("Jeg er ikke kunde", text(row(list, 1), R.id.child_title_glass_tv));
        assertTrue(logo(row(list, 1), R.id.child_icon_glass_iv).endsWith("/logos/glas-andre.png"));
        tap(list, 1);
        assertEquals("70445566", Host.confirmCall(main));

        View advantages = main.findViewById(R.id.glassdamage_advantages_ll);
        Host.click(main.findViewById(R.id.glassdamage_advantages_btn));
        assertEquals(View.VISIBLE, advantages.getVisibility());
        assertEquals("Fordele ved rudeskade", text(R.id.glassdamage_advantages_header_tv));
        assertEquals("Som kunde får du ny rude uden selvrisiko.", text(R.id.glassdamage_advantages_body_tv));
        Host.click(main.findViewById(R.id.glassdamage_advantages_btn));
        assertEquals(View.GONE, advantages.getVisibility());
    }

    @Test
    public void emergencyRoomsAreServedNearestFirstWithTheirDistancesAndCalled() throws Exception {
        Location here = openHere(R.id.menu_findemergency_btn);
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.emergencyrooms_expandable_list_elv);
        // The rooms are loaded before any fix, so their order and distances must be worked out
        // once the fix arrives.
        Host.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        Host.fix(here); // the position comes after the rooms
        assertEquals(t.utilGPSPositionIStandHere, text(R.id.emergencyrooms_iamhere_tv));
        assertEquals("Kettegård Allé 28, 2650 Hvidovre", text(R.id.emergencyrooms_address_tv));

        String[] names = {"Hvidovre Hospital Akutmodtagelse", "Rigshospitalet Akutmodtagelse", "Aarhus Universitetshospital Akutafdeling"};
        // The nearest room is at 55.6494,12.4742, 0.001° of longitude from the device. At latitude
        // 55.65 that is about 111320 × 0.564 × 0.001 ≈ 63 m.
        String[] distances = {"63 m.", "8 km", "156 km"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(row(list, i), R.id.emergency_parent_title_tv));
            assertEquals(distances[i], text(row(list, i), R.id.emergency_parent_distance_tv));
        }
        tap(list, 0);
        // Tapping group 0 expanded it, so row 1 is its first child.
        View room = row(list, 1);
        assertEquals("Døgnåben", text(room, R.id.emergency_child_openinghours));
        Host.click(room.findViewById(R.id.emergency__child_room_call));
        assertEquals("38623862", Host.confirmCall(main));
        Host.click(room.findViewById(R.id.emergency_child_findit));
        // saddr is the device fix and daddr is the room, and dirflg=w asks for walking directions.
        assertEquals("http://maps.google.com/maps?saddr=55.6494,12.4752&daddr=55.6494,12.4742&dirflg=w",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAPositionEachScreenSaysSoAndShowsItsList() throws Exception {
        int[] screens = {R.id.menu_phonenumbers_btn, R.id.menu_glassdamage_btn, R.id.menu_findemergency_btn};
        int[] addresses = {R.id.phonenumbers_address_tv, R.id.glassdamage_address_tv, R.id.emergencyrooms_address_tv};
        int[] lists = {R.id.phonenumbers_expandable_list_elv, R.id.glass_damage_phone_numbers_lv, R.id.emergencyrooms_expandable_list_elv};
        for (int i = 0; i < screens.length; i++) {
            Host.openScreen(main, screens[i]);
            // No position is given here. After 31 s of idling, every screen must show the
            // placeholder.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            assertEquals(t.utilAddressNotFoundPlaceholder, text(addresses[i]));
            AbsListView list = (AbsListView) main.findViewById(lists[i]);
            // This only waits until at least two rows are laid out, which shows the list is there
            // without a position.
            row(list, 1);
            // Goes back to the menu and idles, so the next screen opens from there.
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
