/*
 * Robolectric tests that drive the damage-report flow through the real activity and check the
 * outcome in App.data, App.sharePreferences and the JSON held by Backend. Each test calls open
 * first, which sets main; the helpers step, fragment, next and sendWithEmail all read main, so
 * they fail before that. Tests move between the five steps either by tapping next or by swiping
 * the ViewFlipper. Photos are added either by handing a picker result straight to a step fragment
 * or through Photos.takeWithCamera. Native graphics mode lets the Bitmaps that Photos creates be
 * compressed to real JPEGs.
 */
package dk.veldetec.bilen_privat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.SupportMapFragment;

import dk.veldetec.bilen_privat.menu.MenuFragment;
import dk.veldetec.bilen_privat.util.model.Person;
import dk.veldetec.bilen_privat.util.widgets.CounterView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

/** "REGISTRÉR SKADE": the five steps and sending the report to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterDamageTest {

    /**
     * Set by open and read by every helper, so it is null until a test calls open.
     */
    private MainFragmentActivity main;

    /**
     * Held as a JUnit rule so its setup and teardown wrap every test; the tests read what arrived
     * through Backend.store().
     */
    @Rule
    public final ExternalResource backend = Backend.running();

    /** The device's MediaStore, which the platform asks to scan the file a camera is given. */
    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
    }

    private void open() throws Exception {
        // Starts the app through Host and then opens the register screen from the menu; every step
        // fragment below belongs to this activity.
        main = Host.start(R.id.left_btn);
        Host.openScreen(main, R.id.menu_register_btn);
    }

    private Fragment fragment(int id) {
        // Looks up by container id, so it returns null when that container holds no fragment, and
        // step then throws.
        return main.getSupportFragmentManager().findFragmentById(id);
    }

    private View step(int id) {
        // Returns the fragment's root view; widgets of a step are found from there.
        return fragment(id).getView();
    }

    private void next(int times) {
        // Each click moves on one step from the current one; next(4) from step 1 reaches step 5,
        // which the flipper shows as child 4.
        for (int i = 0; i < times; i++)
            Host.click(main.findViewById(R.id.reporting_steps_next_ibtn));
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void aSecondLater() {
        // Advances the main looper's clock by one second and runs the tasks that fall due, so UI
        // changes that were posted with a delay have happened before the next assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String fields(JSONObject object, String... names) {
        // optString gives "" for a missing key, so a missing field shows up as an empty slot; for
        // example, names a and b with only a = "2" give "2|".
        return Arrays.stream(names).map(object::optString).collect(Collectors.joining("|"));
    }

    private void addPhoto(int fragmentId, int addId, int photo) throws Exception {
        // Clicking the add button first lets the fragment prepare for a photo, and then the picker
        // result is delivered straight to the fragment with request code 1, without going through
        // a chooser.
        Host.click(step(fragmentId).findViewById(addId));
        fragment(fragmentId).onActivityResult(1, Activity.RESULT_OK, Photos.pick(photo, 800, 600));
    }

    private static void swipe(View view, float fromX, float toX) {
        // All three events share the down time t, and y stays at 200; from 300 to 50 the move
        // event lands at 175, which makes a leftward drag of 250 px.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
        // Idling the main looper lets any work the gesture posted, such as the flip to another
        // step, finish before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View sendWithEmail(String email) throws Exception {
        // Step 5 is returned so that callers can check its widgets after sending.
        View step5 = step(R.id.reporting_fragment5);
        type(step5, R.id.email_et, email);
        Host.click(main.findViewById(R.id.reporting_send_email_fl));
        return step5;
    }

    @Test
    public void walkTheStepsAndSendTheReport() throws Exception {
        // The address comes back as two lines, which step 1 shows joined as "Vestergade 1, 1456
        // København K".
        Host.position(55.6761, 12.5683, "Vestergade 1", "1456 København K");
        open();
        View step1 = step(R.id.reporting_fragment1);
        Host.idleUntil(() -> text(step1, R.id.reporting_address_et).equals("Vestergade 1, 1456 København K"));
        // The map camera has to be centred on the given longitude, to within 1e-6 degrees.
        assertEquals(12.5683, ((SupportMapFragment) fragment(R.id.reporting_map)).getMap().getCameraPosition().target.longitude, 1e-6);
        Host.click(step1.findViewById(R.id.reporting_pick_time_ll));
        DatePickerDialog date = (DatePickerDialog) Host.nextDialog(null);
        // Calendar months count from zero, so month 2 is March; that is why the label below reads
        // 5-3-2024.
        date.updateDate(2024, 2, 5);
        Host.click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        // The time picker follows the date picker, and the previous dialog is passed so that the
        // next one found is the new picker.
        TimePickerDialog time = (TimePickerDialog) Host.nextDialog(date);
        time.updateTime(14, 7);
        Host.click(time.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("D. 5-3-2024 / KL. 14:07", text(step1, R.id.reporting_date_tv));
        Host.click(step1.findViewById(R.id.step1_take_picture_btn));
        addPhoto(R.id.reporting_fragment1, R.id.step1_add_picture_fl, 1);
        assertEquals(1, ((ViewGroup) step1.findViewById(R.id.step1_snapshots_ll)).getChildCount());
        next(1);

        assertEquals(App.data.translation.registerDamagePageNavigationHeaderDamageType, MainFragmentActivity.topBarTitleTv.getText());
        ListView types = (ListView) step(R.id.reporting_fragment2).findViewById(R.id.step2_damageType_lv);
        // There are three damage types; item 1 is stored as "Parkeringsskade" and is later sent as
        // crash_type_id 2.
        assertEquals(3, types.getAdapter().getCount());
        shadowOf(types).performItemClick(1);
        assertEquals("Parkeringsskade", App.sharePreferences.getString("CRASH_TYPE_NAME", ""));
        next(1);

        View step3 = step(R.id.reporting_fragment3);
        // The counterpart's group is expanded first, so that its fields and the insurance list are
        // reachable.
        Host.click(step3.findViewById(R.id.list_item_expandable_menu_group_main_rl));
        type(step3, R.id.name_et, "Ole Hansen");
        type(step3, R.id.regnumber_et, "AB12345");
        type(step3, R.id.phone_et, "12345678");
        Host.click(step3.findViewById(R.id.insurance_tv));
        // Insurance item 1 is shown as "Dansk Bilforsikring", and that text is later sent as the
        // counterpart's insurance_company_id.
        shadowOf((ListView) step3.findViewById(R.id.step3_companies_lv)).performItemClick(1);
        assertEquals("Dansk Bilforsikring", text(step3, R.id.insurance_tv));
        next(1);

        // The toggle switches step 4 to the counterpart's car, which is hosted in
        // reporting_fragment4_car2.
        step(R.id.reporting_fragment4).findViewById(R.id.step4_counterpart_tbtn).performClick();
        View car2 = step(R.id.reporting_fragment4_car2);
        Host.click(car2.findViewById(R.id.step4_area3_fl));
        addPhoto(R.id.reporting_fragment4_car2, R.id.step4_add_picture_fl, 2);
        // The area's badge counts the photos added to it, so "1" here means the photo for area 3
        // is kept.
        assertEquals("1", text(car2.findViewById(R.id.step4_area3_fl), R.id.step4_area_btn));
        Host.click(car2.findViewById(R.id.step4_add_picture_dialog_fl));
        next(1);

        View step5 = step(R.id.reporting_fragment5);
        type(step5, R.id.name_et, "Mette Jensen");
        type(step5, R.id.address_et, "Nørregade 2, 1165 København K");
        type(step5, R.id.phone_et, "87654321");
        // The car-data group and then car 2's child are opened; the registration in regnr2 is the
        // one that later shows up as ClientCar.
        Host.click(step5.findViewById(R.id.step5_cardata_group_ll));
        type(step5, R.id.step5_regnr_et, "CD11111");
        type(step5, R.id.step5_regnr2_et, "EF22222");
        Host.click(step5.findViewById(R.id.step5_cardata_children_car2_ll));
        type(step5, R.id.step5_comments_et, "Bagfra ved rødt lys");
        sendWithEmail("mette@example.com");
        CounterView counter = (CounterView) step5.findViewById(R.id.step5_upload_counterview);
        // The upload counter appears as soon as sending starts, and the test then waits until it
        // reaches at least 100.
        assertTrue(counter.isShown());
        Host.idleUntil(() -> counter.getProgress() >= 100);
        // Tapping next after the upload leads back to the menu.
        next(1);
        Host.idleUntil(() -> fragment(R.id.fragment_main_container_fl) instanceof MenuFragment);

        JSONObject report = Backend.store().getJSONArray("reports").getJSONObject(0);
        // Calendar.set leaves the milliseconds at their current value, but dividing by 1000 in
        // integer arithmetic drops them, so the expected value is whole seconds in the default
        // time zone.
        Calendar when = Calendar.getInstance();
        when.set(2024, 2, 5, 14, 7, 0);
        assertEquals("Vestergade 1, 1456 København K", report.getJSONObject("Location").getString("address"));
        assertEquals("2|" + when.getTimeInMillis() / 1000 + "|Bagfra ved rødt lys",
                fields(report.getJSONObject("Report"), "crash_type_id", "incident_timestamp", "description"));
        // The last slot is empty because the client's insurance_company_id is absent from the
        // report.
        assertEquals("Mette Jensen|Nørregade 2, 1165 København K|87654321|mette@example.com|", fields(report.getJSONObject("Client"),
                "name", "address", "phone_number", "email", "insurance_company_id"));
        assertEquals("EF22222", report.getJSONObject("ClientCar").getString("registration_nr"));
        assertEquals("Ole Hansen|AB12345|12345678|Dansk Bilforsikring", fields(report.getJSONArray("CounterPart").getJSONObject(0),
                "name", "registration_nr", "phone_number", "insurance_company_id"));
        JSONArray assets = report.getJSONArray("assets");
        // Two assets are sent: the step 1 photo first, then car 2's area photo, which is marked
        // with is_counterpart 1.
        assertEquals(2, assets.length());
        assertEquals("8|null|true", fields(assets.getJSONObject(0), "position", "is_counterpart", "jpeg"));
        assertEquals("2|1|true", fields(assets.getJSONObject(1), "position", "is_counterpart", "jpeg"));
    }

    @Test
    public void anEmptyEmailStopsTheSending() throws Exception {
        open();
        // Goes to step 5 without filling anything in, so the only thing that differs is the empty
        // email.
        next(4);
        View step5 = sendWithEmail("");
        EditText email = (EditText) step5.findViewById(R.id.email_et);
        // The email field carries the missing-email header as its error, the field and the send
        // button both stay visible, and nothing reaches the backend.
        assertEquals(App.data.translation.registerDamagePageSendingMailErrorMissingEmailHeader, email.getError().toString());
        assertTrue(email.isShown());
        assertTrue(main.findViewById(R.id.reporting_send_email_fl).isShown());
        assertEquals(0, Backend.store().getJSONArray("reports").length());
    }

    @Test
    public void withoutAPositionTheTypedAddressIsKeptWhenSwipingOn() throws Exception {
        // No Host.position is set here, so step 1 shows the address-not-found placeholder.
        open();
        View step1 = step(R.id.reporting_fragment1);
        assertEquals(App.data.translation.utilAddressNotFoundPlaceholder, text(step1, R.id.reporting_address_et));
        type(step1, R.id.reporting_address_et, "Havnegade 5, 5000 Odense C");
        // A leftward swipe acts like next: the header and step indicator 2 switch to the
        // damage-type step.
        swipe(main.findViewById(R.id.reporting_steps_viewflipper), 300, 50);
        assertEquals(App.data.translation.registerDamagePageNavigationHeaderDamageType, MainFragmentActivity.topBarTitleTv.getText());
        assertEquals(main.getResources().getColor(R.color.color_yellow_selected),
                ((ColorDrawable) main.findViewById(R.id.reporting_step_indicator_2_fl).getBackground()).getColor());
        // The typed address has to be stored under STEP1_ADDRESS even though step 1 was left by
        // swiping.
        assertEquals("Havnegade 5, 5000 Odense C", App.sharePreferences.getString("STEP1_ADDRESS", ""));
    }

    @Test
    public void surroundingsPhotosArePreviewedAndDeleted() throws Exception {
        open();
        View step1 = step(R.id.reporting_fragment1);
        Host.click(step1.findViewById(R.id.step1_take_picture_btn));
        addPhoto(R.id.reporting_fragment1, R.id.step1_add_picture_fl, 1);
        addPhoto(R.id.reporting_fragment1, R.id.step1_add_picture_fl, 2);
        ViewGroup thumbnails = (ViewGroup) step1.findViewById(R.id.step1_snapshots_ll);
        assertEquals(2, thumbnails.getChildCount());
        // Tapping the first thumbnail opens the preview.
        Host.click(thumbnails.getChildAt(0).findViewById(R.id.step4_pic_iv));
        assertTrue(step1.findViewById(R.id.step1_image_preview_iv).isShown());
        // A second passes before delete is clicked, so any delayed work from opening the preview
        // has run.
        aSecondLater();
        Host.click(thumbnails.getChildAt(0).findViewById(R.id.step4_pic_delete_ib));
        // The preview is hidden as soon as delete is clicked, but the thumbnail is counted only
        // after a second has passed.
        assertEquals(View.GONE, step1.findViewById(R.id.step1_image_preview_iv).getVisibility());
        aSecondLater();
        assertEquals(1, thumbnails.getChildCount());
        // Photo 1 was deleted, so the remaining Uri is photo 2's content Uri.
        assertEquals("/external/images/media/2", App.data.getSurroundingsImages().get(0).getPath());
    }

    @Test
    public void personsOfBothKindsAreDeletedAfterTheirDialog() throws Exception {
        open();
        next(2);
        View step3 = step(R.id.reporting_fragment3);
        ViewGroup counterparts = (ViewGroup) step3.findViewById(R.id.reporting_step3_counterparties_ll);
        ViewGroup witnesses = (ViewGroup) step3.findViewById(R.id.reporting_step3_whitnesses_ll);
        type(counterparts.getChildAt(0), R.id.name_et, "Ole Hansen");
        // Once the witness toggle is clicked, the test expects two children in the counterparts
        // container and a first witness row that feeds getWitnessesList.
        step3.findViewById(R.id.step3_whitnesses_tbtn).performClick();
        assertEquals(2, counterparts.getChildCount());
        type(witnesses.getChildAt(0), R.id.name_et, "Eva Berg");
        assertEquals("Eva Berg", App.data.getWitnessesList().get(0).getName());

        Host.click(witnesses.getChildAt(0).findViewById(R.id.step2_delete_item_ll));
        // right_btn is clicked as the dialog's confirm button.
        Dialog first = Host.nextDialog(null);
        Host.click(first.findViewById(R.id.right_btn));
        Host.click(counterparts.getChildAt(0).findViewById(R.id.step2_delete_item_ll));
        // The previous dialog is passed so that the counterpart's confirmation is a dialog other
        // than the witness one.
        Host.click(Host.nextDialog(first).findViewById(R.id.right_btn));
        // After a confirmed delete, each list still holds one entry, but that entry has no data.
        for (List<Person> persons : List.of(App.data.getWitnessesList(), App.data.getCounterpartyList())) {
            assertEquals(1, persons.size());
            assertFalse(persons.get(0).hasData());
        }
        // Deleting the empty counterpart again shows a "nothing to delete" toast instead of a
        // dialog.
        Host.click(counterparts.getChildAt(0).findViewById(R.id.step2_delete_item_ll));
        assertEquals(App.data.translation.registerDamagePageNothingToDelete, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDiscardButtonClearsTheAreaAfterItsDialog() throws Exception {
        open();
        next(3);
        View car1 = step(R.id.reporting_fragment4_car1);
        // Area 6 on car 1 is stored at index 4 of getCar1AreaContainers, as the asserts below
        // read.
        View area = car1.findViewById(R.id.step4_area6_fl);
        Host.click(area);
        addPhoto(R.id.reporting_fragment4_car1, R.id.step4_add_picture_fl, 3);
        assertEquals("1", text(area, R.id.step4_area_btn));
        assertEquals(1, App.data.getCar1AreaContainers().get(4).size());
        // The discard button appears once the selected area holds a photo.
        assertTrue(main.findViewById(R.id.reporting_steps_discard_ibtn).isShown());
        Host.click(main.findViewById(R.id.reporting_steps_discard_ibtn));
        // Confirming the dialog empties the area, hides its badge and hides the discard button.
        Host.click(Host.nextDialog(null).findViewById(R.id.right_btn));
        assertEquals(0, App.data.getCar1AreaContainers().get(4).size());
        assertEquals(View.GONE, area.findViewById(R.id.step4_area_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.reporting_steps_discard_ibtn).getVisibility());
    }

    @Test
    public void aFailedSendingIsRetriedFromItsDialog() throws Exception {
        open();
        next(4);
        // Sending starts while the backend is down, which raises the no-internet dialog with its
        // header in upper case.
        Backend.stop();
        View step5 = sendWithEmail("mette@example.com");
        TextView title = (TextView) Host.nextDialog(null).findViewById(R.id.title_tv);
        assertEquals(App.data.translation.utilNoInternetHeader.toUpperCase(), title.getText().toString());
        Backend.start();
        // The backend is back before right_btn is clicked, so the retried send goes through and
        // the report arrives with the email that was typed.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.right_btn));
        CounterView counter = (CounterView) step5.findViewById(R.id.step5_upload_counterview);
        Host.idleUntil(() -> counter.getProgress() >= 100);
        assertEquals("mette@example.com", Backend.store().getJSONArray("reports").getJSONObject(0).getJSONObject("Client").getString("email"));
    }

    @Test
    public void aPhotoFromTheCameraIsAdded() throws Exception {
        open();
        View step1 = step(R.id.reporting_fragment1);
        // Clicking take-picture first, as in the other step 1 photo tests, before the camera is
        // picked from the chooser.
        Host.click(step1.findViewById(R.id.step1_take_picture_btn));
        Photos.takeWithCamera(main, step1.findViewById(R.id.step1_add_picture_fl));
        assertEquals(1, App.data.getSurroundingsImages().size());
        assertEquals(1, ((ViewGroup) step1.findViewById(R.id.step1_snapshots_ll)).getChildCount());
    }

    @Test
    public void theLastStepStaysWhenTappingNextOrSwipingOnBeforeSending() throws Exception {
        open();
        next(4);
        // A fifth next while step 5 is shown keeps the "my data" header.
        next(1);
        assertEquals(App.data.translation.registerDamagePageNavigationHeaderMyData, MainFragmentActivity.topBarTitleTv.getText());
        ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.reporting_steps_viewflipper);
        swipe(flipper, 300, 50);
        // Child 4 is step 5, so the swipe did not move past the last step either.
        assertEquals(4, flipper.getDisplayedChild());
    }

    @Test
    public void aCameraPhotoIsAddedToEitherCar() throws Exception {
        open();
        next(3);
        // Car 1's area 2 receives the first camera photo and car 2's area 7 the second; each badge
        // has to show 1.
        View area = step(R.id.reporting_fragment4_car1).findViewById(R.id.step4_area2_fl);
        Host.click(area);
        Photos.takeWithCamera(main, step(R.id.reporting_fragment4_car1).findViewById(R.id.step4_add_picture_fl));
        assertEquals("1", text(area, R.id.step4_area_btn));
        Host.click(step(R.id.reporting_fragment4_car1).findViewById(R.id.step4_add_picture_dialog_fl));

        step(R.id.reporting_fragment4).findViewById(R.id.step4_counterpart_tbtn).performClick();
        View area2 = step(R.id.reporting_fragment4_car2).findViewById(R.id.step4_area7_fl);
        Host.click(area2);
        Photos.takeWithCamera(main, step(R.id.reporting_fragment4_car2).findViewById(R.id.step4_add_picture_fl));
        assertEquals("1", text(area2, R.id.step4_area_btn));
    }

    @Test
    public void discardingAnAreaKeepsTheOtherCarsPhotos() throws Exception {
        open();
        // Car 1's area 6 maps to index 4, and car 2's area 3 maps to index 2.
        next(3);
        View car1 = step(R.id.reporting_fragment4_car1);
        Host.click(car1.findViewById(R.id.step4_area6_fl));
        addPhoto(R.id.reporting_fragment4_car1, R.id.step4_add_picture_fl, 3);
        Host.click(car1.findViewById(R.id.step4_add_picture_dialog_fl));
        step(R.id.reporting_fragment4).findViewById(R.id.step4_counterpart_tbtn).performClick();
        View car2 = step(R.id.reporting_fragment4_car2);
        Host.click(car2.findViewById(R.id.step4_area3_fl));
        addPhoto(R.id.reporting_fragment4_car2, R.id.step4_add_picture_fl, 4);
        // The area that was last selected, car 2's area 3, is the one discarded; car 1's photo
        // must stay.
        Host.click(main.findViewById(R.id.reporting_steps_discard_ibtn));
        Dialog first = Host.nextDialog(null);
        Host.click(first.findViewById(R.id.right_btn));
        assertEquals(0, App.data.getCar2AreaContainers().get(2).size());
        assertEquals("car 1's photo is kept", 1, App.data.getCar1AreaContainers().get(4).size());

        Host.click(car2.findViewById(R.id.step4_area3_fl));
        addPhoto(R.id.reporting_fragment4_car2, R.id.step4_add_picture_fl, 5);
        Host.click(car2.findViewById(R.id.step4_add_picture_dialog_fl));
        // Switches back to car 1 and selects area 6, so this time discard clears car 1 and leaves
        // car 2's new photo alone.
        step(R.id.reporting_fragment4).findViewById(R.id.step4_my_car_tbtn).performClick();
        Host.click(car1.findViewById(R.id.step4_area6_fl));
        Host.click(main.findViewById(R.id.reporting_steps_discard_ibtn));
        Host.click(Host.nextDialog(first).findViewById(R.id.right_btn));
        assertEquals(0, App.data.getCar1AreaContainers().get(4).size());
        assertEquals("car 2's photo is kept", 1, App.data.getCar2AreaContainers().get(2).size());
    }

    @Test
    public void theYearPickerOutlivesARecreatedActivity() throws Exception {
        open();
        next(4);
        View step5 = step(R.id.reporting_fragment5);
        Host.click(step5.findViewById(R.id.step5_cardata_group_ll));
        Host.click(step5.findViewById(R.id.step5_cardata_children_car2_ll));
        Host.click(step5.findViewById(R.id.step5_year_picker2_btn));
        Dialog picker = Host.nextDialog(null);
        // The activity is recreated while the year picker is open, and a new DatePickerDialog
        // other than the old one has to appear afterwards.
        main.recreate();
        DatePickerDialog year = (DatePickerDialog) Host.nextDialog(picker);
        year.updateDate(2015, 0, 1);
        Host.click(year.getButton(DialogInterface.BUTTON_POSITIVE));
        // The chosen year is stored under car 2's key.
        assertEquals("2015", App.sharePreferences.getString("MY_CAR_YEAR2", ""));
    }

    @Test
    public void brandsAndModelsGoToTheCarWhoseListWasOpened() throws Exception {
        open();
        next(4);
        View step5 = step(R.id.reporting_fragment5);
        ListView brands = (ListView) step5.findViewById(R.id.brands_lv);
        ListView models = (ListView) step5.findViewById(R.id.models_lv);
        Host.click(step5.findViewById(R.id.step5_cardata_group_ll));
        Host.click(step5.findViewById(R.id.step5_cardata_children_car1_ll));
        Host.click(step5.findViewById(R.id.step5_brand_btn));
        // Car 1's brand list is opened and closed again without picking anything, so the brand
        // picked next has to go only to car 2.
        Host.click(step5.findViewById(R.id.brands_fl));
        Host.click(step5.findViewById(R.id.step5_cardata_children_car2_ll));
        Host.click(step5.findViewById(R.id.step5_brand2_btn));
        shadowOf(brands).performItemClick(2);
        // The models load after the brand is picked, so the test waits until Ford's two models are
        // listed; car 1's brand stays empty.
        Host.idleUntil(() -> models.getCount() == 2);
        assertEquals("Ford|", text(step5, R.id.step5_brand2_btn) + "|" + text(step5, R.id.step5_brand_btn));

        Host.click(step5.findViewById(R.id.step5_cardata_children_car1_ll));
        Host.click(step5.findViewById(R.id.step5_brand_btn));
        shadowOf(brands).performItemClick(0);
        // Picking brand 0 for car 1 loads three models; car 2 then reopens its list and picks Ford
        // again before choosing a model.
        Host.idleUntil(() -> models.getCount() == 3);
        Host.click(step5.findViewById(R.id.step5_cardata_children_car2_ll));
        Host.click(step5.findViewById(R.id.step5_brand2_btn));
        shadowOf(brands).performItemClick(2);
        Host.idleUntil(() -> models.getCount() == 2);
        Host.click(step5.findViewById(R.id.step5_model_picker2_btn));
        shadowOf(models).performItemClick(1);
        assertEquals("Focus|", text(step5, R.id.step5_model_picker2_btn) + "|" + text(step5, R.id.step5_model_picker_btn));
        // Model item 1 is shown as "Focus" on car 2 only, and "302" is stored under
        // MY_CAR_MODEL_ID2.
        assertEquals("302", App.sharePreferences.getString("MY_CAR_MODEL_ID2", ""));
    }
}
