/*
 * Drives the My data screen end to end in Robolectric, with native graphics and the backend
 * process running. It covers personal data and company; one or two cars with brand, model, dates,
 * registration and a photo; the contact opt-in and push checkboxes; the about page; and the
 * weather service dialog. Each test starts the app and opens My data in start. reopen goes back to
 * the menu and opens the screen again, so checks after it read what was saved to SharedPreferences
 * and shown again, not what was left in the old views. Backend.store reads what the server kept.
 */
package dk.veldetec.bilen_privat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import dk.taltaren.controllers.NScreenParameters;
import dk.veldetec.bilen_privat.menu.MenuFragment;
import dk.veldetec.bilen_privat.mydata.MyDataFragment;
import dk.veldetec.bilen_privat.mydata.WeatherServiceDialogFragment;
import dk.veldetec.bilen_privat.util.dialogs.TwoButtonsDialog;

import org.json.JSONArray;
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


/** My data: me, the cars, contact opt-in, push, about page and weather service, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyDataTest {
    /**
     * The backend is started before each test and stopped after it. The offline weather test stops
     * and restarts it itself.
     */
    @Rule
    public final ExternalResource backend = Backend.running();


    private MainFragmentActivity main;

    @Before
    public void start() throws Exception {
        main = Host.start(R.id.left_btn);
        Host.openScreen(main, R.id.menu_my_data_btn);
    }

    /**
     * Back must land on the menu before reopening, so the screen is built again from stored
     * values.
     */
    private void reopen() {
        main.onBackPressed();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(screen() instanceof MenuFragment);
        Host.openScreen(main, R.id.menu_my_data_btn);
    }

    private Object screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_main_container_fl);
    }

    /**
     * The target type is inferred from the caller, so asking for the wrong type fails with
     * ClassCastException at the assignment.
     */
    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /**
     * This returns null when the key was never stored, which lets assertions tell a missing value
     * from an empty string.
     */
    private static String pref(String key) {
        return App.sharePreferences.getString(key, null);
    }

    /** A checkbox or toggle button: toggles it (it has no click listener, so Host.click would refuse it). */
    private void tick(int id) {
        view(id).performClick();
        shadowOf(main.getMainLooper()).idle();
    }

    private void pickItem(int list, int position) {
        ListView lv = view(list);
        // With a null view, performItemClick still calls the list's item click listener with this
        // position and id. It returns true only when a listener is set, which the assert requires.
        assertTrue(lv.performItemClick(null, position, position));
        shadowOf(main.getMainLooper()).idle();
    }

    private void pickDate(int button, int year, int month, int day) {
        Host.click(view(button));
        // The dialog the button opened is the latest one. updateDate sets the date as a user
        // would, and the positive button confirms it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        Host.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void meIsKeptAndShownAgain() throws Exception {
        type(R.id.my_data_name_et, "Ole Hansen");
        type(R.id.my_data_address_et, "Vestergade 1, 8000 Aarhus");
        type(R.id.my_data_phone_et, "20304050");
        type(R.id.email_et, "ole@example.dk");
        Host.click(view(R.id.my_data_company_dropdown_btn));
        assertEquals(View.VISIBLE, view(R.id.companies_fl).getVisibility());
        // The dropdown lists every company that App.data holds.
        assertEquals(App.data.getCompaniesList().size(), ((ListView) view(R.id.companies_lv)).getCount());
        pickItem(R.id.companies_lv, 1);
        assertEquals(View.GONE, view(R.id.companies_fl).getVisibility());

        reopen();
        assertEquals("Ole Hansen", text(R.id.my_data_name_et));
        assertEquals("Vestergade 1, 8000 Aarhus", text(R.id.my_data_address_et));
        assertEquals("20304050", text(R.id.my_data_phone_et));
        assertEquals("ole@example.dk", text(R.id.email_et));
        assertEquals("Dansk Bilforsikring", text(R.id.my_data_company_dropdown_btn));
        assertEquals("Dansk Bilforsikring", pref("MY_DATA_COMPANY_NAME"));
    }

    private Bitmap photo() {
        return ((BitmapDrawable) ((ImageButton) view(R.id.my_data_my_car_image)).getDrawable()).getBitmap();
    }

    @Test
    public void twoCarsWithBrandModelYearInspectionRegNrAndPhoto() throws Exception {
        tick(R.id.my_data_car_tbtn);
        assertEquals(View.VISIBLE, view(R.id.my_car_fl).getVisibility());
        Host.click(view(R.id.my_car_model_picker_btn));
        // Picking a model before any brand is refused with a toast.
        assertEquals("no brand yet", App.data.translation.utilCarNoBrandChosen, ShadowToast.getTextOfLatestToast());
        Host.click(view(R.id.my_car_brand_btn));
        pickItem(R.id.my_car_brands_lv, 1);
        // The brand label changes only after background work finishes, so the test waits instead
        // of idling once.
        Host.idleUntil(() -> text(R.id.my_car_brand_btn).equals("Toyota"));
        // Toyota's loaded model list holds two entries.
        assertEquals(2, ((ListView) view(R.id.my_car_models_lv)).getCount());
        Host.click(view(R.id.my_car_model_picker_btn));
        assertEquals(View.VISIBLE, view(R.id.my_car_models_fl).getVisibility());
        pickItem(R.id.my_car_models_lv, 1);
        assertEquals("Corolla", text(R.id.my_car_model_picker_btn));
        // DatePicker months are zero-based: 0 is January, and the 4 below is May, which the button
        // later shows as 17/5/2023.
        pickDate(R.id.my_car_year_picker_btn, 2015, 0, 1);
        pickDate(R.id.my_car_inspection_date_btn, 2023, 4, 17);
        type(R.id.my_car_regnr_et, "AB12345");

        // The second car's section stays hidden until the add link is tapped.
        assertEquals(View.GONE, view(R.id.my_data_my_car_Ll3).getVisibility());
        Host.click(view(R.id.my_data_my_car_add_second_tv));
        assertEquals(View.VISIBLE, view(R.id.my_data_my_car_Ll3).getVisibility());
        Host.click(view(R.id.my_car_brand_btn2));
        // Both cars share one brands list: position 1 gave Toyota above, and position 2 gives
        // Ford.
        pickItem(R.id.my_car_brands_lv, 2);
        Host.idleUntil(() -> text(R.id.my_car_brand_btn2).equals("Ford"));
        Host.click(view(R.id.my_car_model_picker_btn2));
        // Position 0 of Ford's models is Fiesta, which is shown again after reopen.
        pickItem(R.id.my_car_models_lv, 0);
        pickDate(R.id.my_car_year_picker_btn2, 2019, 0, 1);
        type(R.id.my_car_regnr_et2, "CD67890");

        MyDataFragment myData = (MyDataFragment) screen();
        // The fragment's result handler is called directly with the picked image, as the picker
        // would deliver it.
        myData.onActivityResult(1, Activity.RESULT_OK, Photos.pick(1, 1600, 1200));
        Bitmap photo = photo();
        assertEquals(NScreenParameters.screenWidth, photo.getWidth());
        // The photo fills the screen width, and its height is 11/36 of that width. For example, a
        // 360-pixel-wide screen gives (int)(11f/36f*360) = 110.
        assertEquals((int) (11f / 36f * NScreenParameters.screenWidth), photo.getHeight());

        // Each car keeps its model id under its own key.
        assertEquals("202", pref("MY_CAR_MODEL_ID"));
        assertEquals("301", pref("MY_CAR_MODEL_ID2"));
        reopen();
        // After reopen, the car section has to be toggled open again before its fields are read.
        tick(R.id.my_data_car_tbtn);
        assertEquals("Toyota", text(R.id.my_car_brand_btn));
        assertEquals("Corolla", text(R.id.my_car_model_picker_btn));
        assertEquals("2015", text(R.id.my_car_year_picker_btn));
        // The inspection button shows the label, then the date as day/month/year with a one-based
        // month, then a trailing >.
        assertEquals(App.data.translation.utilCarLastVehicleInspectionDate + " 17/5/2023>", text(R.id.my_car_inspection_date_btn));
        assertEquals("AB12345", text(R.id.my_car_regnr_et));
        assertEquals(View.VISIBLE, view(R.id.my_data_my_car_Ll3).getVisibility());
        assertEquals("Ford", text(R.id.my_car_brand_btn2));
        assertEquals("Fiesta", text(R.id.my_car_model_picker_btn2));
        assertEquals("2019", text(R.id.my_car_year_picker_btn2));
        assertEquals("CD67890", text(R.id.my_car_regnr_et2));

        assertEquals("the photo is shown again", NScreenParameters.screenWidth, photo().getWidth());
        assertEquals(View.VISIBLE, view(R.id.my_data_my_car_trashimage).getVisibility());
        Host.click(view(R.id.my_data_my_car_trashimage));
        // right_btn confirms the deletion in the two-button dialog.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.right_btn));
        // Deleting stores an empty string rather than removing the key, and the empty-car drawable
        // comes back.
        assertEquals("", pref("CAR_IMAGE_1"));
        assertEquals(View.GONE, view(R.id.my_data_my_car_trashimage).getVisibility());
        assertEquals(R.drawable.icon_my_car_empty, shadowOf(((ImageButton) view(R.id.my_data_my_car_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void carPhotoTakenWithTheCamera() throws Exception {
        tick(R.id.my_data_car_tbtn);
        Uri output = Photos.takeWithCamera(main, view(R.id.my_data_my_car_image));
        // The stored photo key holds the camera's output Uri as a string.
        assertEquals(output.toString(), pref("CAR_IMAGE_1"));
        assertEquals(NScreenParameters.screenWidth, photo().getWidth());
    }

    @Test
    public void secondCarsBrandChangedBeforeItsModelsHaveLoaded() throws Exception {
        tick(R.id.my_data_car_tbtn);
        Host.click(view(R.id.my_data_my_car_add_second_tv));
        Host.click(view(R.id.my_car_brand_btn2));
        pickItem(R.id.my_car_brands_lv, 2);
        Host.idleUntil(() -> text(R.id.my_car_brand_btn2).equals("Ford"));
        Host.click(view(R.id.my_car_model_picker_btn2));
        pickItem(R.id.my_car_models_lv, 0);
        assertEquals("Fiesta", text(R.id.my_car_model_picker_btn2));

        // the model button loads Ford's models; Toyota is picked before they arrive
        view(R.id.my_car_model_picker_btn2).performClick();
        view(R.id.my_car_brand_btn2).performClick();
        assertTrue(((ListView) view(R.id.my_car_brands_lv)).performItemClick(null, 1, 1));
        // Ford's models arrive late, yet the second brand shown and stored must stay Toyota.
        Host.idleUntil(() -> text(R.id.my_car_brand_btn2).equals("Toyota"));
        assertEquals("Toyota", pref("MY_CAR_BRAND_NAME2"));
        // The second car's model is cleared instead of keeping Fiesta from the earlier brand.
        assertEquals("Ford's model is gone", "", text(R.id.my_car_model_picker_btn2));
    }

    @Test
    public void yearPickerOutlivesTheActivityBeingRecreated() throws Exception {
        tick(R.id.my_data_car_tbtn);
        Host.click(view(R.id.my_data_my_car_add_second_tv));
        Host.click(view(R.id.my_car_year_picker_btn2));
        Bundle state = new Bundle();
        main.onSaveInstanceState(state);
        // A new activity is built from the saved state, as after a configuration change. The
        // picker found next must still deliver its year to the second car.
        main = Robolectric.buildActivity(MainFragmentActivity.class, main.getIntent()).setup(state).get();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2019, 0, 1);
        Host.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // The chosen year is stored under the second car's key.
        assertEquals("2019", pref("MY_CAR_YEAR2"));
    }

    @Test
    public void contactOptInNeedsAnEmailAndIsKeptOncePosted() throws Exception {
        CheckBox optIn = view(R.id.my_data_allow_contant_cb);
        // Ticking without an email brings up the missing-email dialog with its header in upper
        // case, and the box is neither checked nor saved.
        tick(R.id.my_data_allow_contant_cb);
        Dialog missing = ShadowDialog.getLatestDialog();
        assertEquals(App.data.translation.registerDamagePageSendingMailErrorMissingEmailHeader.toUpperCase(),
                ((TextView) missing.findViewById(R.id.title_tv)).getText().toString());
        assertFalse(optIn.isChecked());
        assertFalse(App.sharePreferences.getBoolean("MY_DATA_ALLOW_CONTACT", false));
        Host.click(missing.findViewById(R.id.close_btn));
        assertFalse(missing.isShowing());

        type(R.id.email_et, "ole@example.dk");
        tick(R.id.my_data_allow_contant_cb);
        // The opt-in preference is set once the post has gone through. After the wait, the newest
        // client stored carries opt_in and the email.
        Host.idleUntil(() -> App.sharePreferences.getBoolean("MY_DATA_ALLOW_CONTACT", false));
        JSONArray clients = Backend.store().getJSONArray("clients");
        assertTrue(clients.getJSONObject(clients.length() - 1).getBoolean("opt_in"));
        assertEquals("ole@example.dk", clients.getJSONObject(clients.length() - 1).getString("email"));
        reopen();
        assertTrue(((CheckBox) view(R.id.my_data_allow_contant_cb)).isChecked());
    }

    @Test
    public void pushChoiceIsKept() throws Exception {
        CheckBox push = view(R.id.my_data_allow_push_cb);
        // Push starts checked. The read below uses true as its default, so reading false proves
        // something was written.
        assertTrue(push.isChecked());
        tick(R.id.my_data_allow_push_cb);
        assertFalse(App.sharePreferences.getBoolean("MY_DATA_ALLOW_PUSH", true));
        reopen();
        assertFalse(((CheckBox) view(R.id.my_data_allow_push_cb)).isChecked());
    }

    @Test
    public void aboutPageOpensWithTheServedContentAndCloses() throws Exception {
        WebView about = view(R.id.main_info_webview_wv);
        assertEquals(View.VISIBLE, view(R.id.about_btn_parent_ll).getVisibility());
        Host.click(view(R.id.about_btn));
        assertEquals(View.VISIBLE, about.getVisibility());
        assertEquals("Om app'en", MainFragmentActivity.topBarTitleTv.getText().toString());
        // The web view was loaded, as data, with exactly the about content that App.data holds.
        assertEquals(App.data.aboutPageContent, shadowOf(about).getLastLoadData().data);
        assertTrue(App.data.aboutPageContent.contains("Om Bilen Privat"));

        // Back closes the about page and lands on the menu, where the about button row is hidden.
        main.onBackPressed();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(View.GONE, about.getVisibility());
        assertTrue(screen() instanceof MenuFragment);
        assertEquals(View.GONE, view(R.id.about_btn_parent_ll).getVisibility());
    }

    private WeatherServiceDialogFragment weather() {
        Host.click(view(R.id.weather_tv));
        // The dialog fragment is found by its class name, which serves as its tag.
        return (WeatherServiceDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(WeatherServiceDialogFragment.class.getName());
    }

    private static void submit(WeatherServiceDialogFragment dialog, String mobile, String postcode) {
        // The fields are set straight in the dialog's view, and then confirm is clicked.
        View v = dialog.getView();
        ((TextView) v.findViewById(R.id.my_data_weather_mobilefon_et)).setText(mobile);
        ((TextView) v.findViewById(R.id.my_data_weather_postcode_et)).setText(postcode);
        Host.click(v.findViewById(R.id.my_data_weather_confirm_ib));
    }

    private static JSONArray subscriptions() throws Exception {
        return Backend.store().getJSONArray("weather");
    }

    @Test
    public void weatherServiceSubscribes() throws Exception {
        assertEquals(App.data.translation.myDataSubscribeToWeatherService, text(R.id.weather_tv));
        WeatherServiceDialogFragment dialog = weather();
        submit(dialog, "20304050", "8000");
        // The dialog removes itself once the subscription has been posted.
        Host.idleUntil(() -> !dialog.isAdded());
        assertEquals("8000", subscriptions().getJSONObject(0).getString("postcode"));
        assertEquals("20304050", subscriptions().getJSONObject(0).getString("mobile"));
    }

    @Test
    public void weatherServiceRejectsAWrongMobileOrPostcode() throws Exception {
        WeatherServiceDialogFragment dialog = weather();
        // Each submission is rejected with its own toast: a 7-digit mobile, a 3-digit postcode,
        // and a postcode containing a letter. The accepted forms are 8 digits and 4 digits.
        submit(dialog, "2030405", "8000");
        assertEquals("Indtast et korrekt mobil nummer", ShadowToast.getTextOfLatestToast());
        submit(dialog, "20304050", "800");
        assertEquals("Indtast et korrekt postnummer", ShadowToast.getTextOfLatestToast());
        submit(dialog, "20304050", "80a0");
        assertEquals("Indtast kun tal i postnummer feltet", ShadowToast.getTextOfLatestToast());
        // Nothing is sent: no progress dialog shows, the dialog stays open, and the backend holds
        // no subscription.
        assertFalse("nothing is sent", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(dialog.isAdded());
        assertEquals(0, subscriptions().length());
    }

    @Test
    public void weatherServiceOfflineOffersToTryAgain() throws Exception {
        // With the backend down, the post fails and the no-internet dialog from
        // BaseFragment.showTryAgainDialog appears, where right_btn runs the retry.
        Backend.stop();
        WeatherServiceDialogFragment dialog = weather();
        submit(dialog, "20304050", "8000");
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonsDialog);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals(App.data.translation.utilNoInternetHeader.toUpperCase(),
                ((TextView) retry.findViewById(R.id.title_tv)).getText().toString());
        // The backend is restarted before the retry, so the repeated post succeeds and exactly one
        // subscription is stored.
        Backend.start();
        Host.click(retry.findViewById(R.id.right_btn));
        Host.idleUntil(() -> !dialog.isAdded());
        assertEquals(1, subscriptions().length());
    }
}
