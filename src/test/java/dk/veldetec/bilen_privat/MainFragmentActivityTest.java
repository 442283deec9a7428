/*
 * Starts the whole app through the splash screen, with the backend process running, and checks the
 * first-start timestamp and the main menu. The menu test clicks each of eight buttons in turn. For
 * each one it compares the button's label and the opened screen's top-bar title with the loaded
 * translation, taps away any help overlay, and goes back until the menu fragment is in the
 * container again.
 */
package dk.veldetec.bilen_privat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import dk.veldetec.bilen_privat.menu.MenuFragment;
import dk.veldetec.bilen_privat.util.model.Translation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {

    @Rule
    public final ExternalResource backend = Backend.running();

    @Test
    public void firstStartKeepsItsTimeInSeconds() throws Exception {
        // The time is stored in seconds, so stored must lie between the second before the start
        // and the second after it. For example, a clock at 5000 ms gives 5, so a value of 5000
        // stored in milliseconds would fail the upper bound.
        long before = System.currentTimeMillis() / 1000;
        Host.start(R.id.left_btn);
        long stored = App.sharePreferences.getLong("CRASH_TIMESTAMP", 0);
        assertTrue(stored + " is not the time of the start", stored >= before && stored <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void menuOpensEachScreenAndBackReturns() throws Exception {
        MainFragmentActivity main = Host.start(R.id.left_btn);
        View overlay = main.findViewById(R.id.main_overlay_parent_ll);
        assertEquals("the menu's help shows on the first visit", View.VISIBLE, overlay.getVisibility());
        Host.click(overlay);
        assertEquals(View.GONE, overlay.getVisibility());

        Translation t = App.data.translation;
        // The three arrays are parallel: index i pairs a button with its label and with the title
        // of the screen it opens.
        int[] buttons = {R.id.menu_my_data_btn, R.id.menu_tips_btn, R.id.menu_register_btn, R.id.menu_advantages_btn,
                R.id.menu_phonenumbers_btn, R.id.menu_help_btn, R.id.menu_glassdamage_btn, R.id.menu_findemergency_btn};
        String[] texts = {t.menuPageMyData, t.menuPageCarTips, t.menuPageRegisterDamage, t.menuPageCarShop,
                t.menuPageImportantNumbers, t.menuPageBreakdownService, t.menuPageGlassDamage, t.menuPageFindEmergencyRoom};
        String[] titles = {t.myDataPageNavigationHeader, t.carTipsPageNavigationHeader, t.registerDamagePageNavigationHeaderTimeAndPlace,
                t.carShopPageNavigationHeader, t.importantTelephoneNumbersPageNavigationHeader,
                t.breakdownAssistancePageInformationHeader, t.glassPageHeaderTitle, t.emergencyRoomPageNavigationHeaderTitle};
        for (int i = 0; i < buttons.length; i++) {
            Button button = (Button) main.findViewById(buttons[i]);
            assertEquals(texts[i], button.getText().toString());
            Host.click(button);
            assertEquals(titles[i], MainFragmentActivity.topBarTitleTv.getText().toString());
            // The shared overlay may show again on a screen's first visit, so it is tapped away
            // before going back.
            if (overlay.getVisibility() == View.VISIBLE)
                Host.click(overlay);
            main.onBackPressed();
            // Back may finish after the idle, so the test waits until the container holds the menu
            // fragment again.
            Host.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_main_container_fl) instanceof MenuFragment);
        }

        Host.click(main.findViewById(R.id.menu_my_data_btn));
        // A second visit to My data keeps the overlay hidden, because its help was already
        // dismissed once.
        assertEquals("the help is shown once", View.GONE, overlay.getVisibility());
    }
}
