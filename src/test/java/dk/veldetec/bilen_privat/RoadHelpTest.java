/*
 * Opens the road help screen and checks its two lists against App.data. The first list holds the
 * providers, with each logo shown or hidden. The second holds the accident check list. The call
 * button must show a confirmation whose text is the translated message followed directly by the
 * number, and confirming it dials that number.
 */
package dk.veldetec.bilen_privat;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.veldetec.bilen_privat.util.model.Help;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoadHelpTest {

    @Rule
    public final ExternalResource backend = Backend.running();

    @Test
    public void showsTheServedProvidersAndCheckListAndCallsRoadHelp() throws Exception {
        MainFragmentActivity main = Host.start(R.id.left_btn);
        Host.openScreen(main, R.id.menu_help_btn);
        LinearLayout providers = (LinearLayout) main.findViewById(R.id.road_help_providers_ll);
        LinearLayout checkList = (LinearLayout) main.findViewById(R.id.accident_check_list_ll);
        // Both lists fill asynchronously; the wait needs only two rows each, and assertShows then
        // demands the exact counts.
        Host.idleUntil(() -> providers.getChildCount() >= 2 && checkList.getChildCount() >= 2);
        // Compares against the data the app holds, not fixed strings, so the test follows whatever
        // the server sent.
        assertShows(providers, App.data.getRoadHelpList());
        assertEquals(View.VISIBLE, providers.getChildAt(0).findViewById(R.id.road_help_item_logo_iv).getVisibility());
        // Index 2 needs a third provider, which the count check in assertShows has already matched
        // to the data.
        assertEquals("a provider without a logo", View.GONE, providers.getChildAt(2).findViewById(R.id.road_help_item_logo_iv).getVisibility());
        assertShows(checkList, App.data.getAccidentHelpList());

        Host.click(main.findViewById(R.id.road_help_call_btn));
        String number = App.data.translation.breakdownAssistanceBottomButtonPhoneNumber;
        // The message and the number are concatenated with no separator between them.
        assertEquals(App.data.translation.callDialogMessage + number,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_tv)).getText().toString());
        assertEquals(number, Host.confirmCall(main));
    }

    /**
     * Checks the size first so that a missing or extra row fails at once; row i must then match
     * item i, so order matters.
     */
    private static void assertShows(LinearLayout list, List<Help> served) {
        assertEquals(served.size(), list.getChildCount());
        for (int i = 0; i < served.size(); i++) {
            assertEquals(served.get(i).getTitle(), ((TextView) list.getChildAt(i).findViewById(R.id.road_help_item_title_tv)).getText().toString());
            assertEquals(served.get(i).getDescription(), ((TextView) list.getChildAt(i).findViewById(R.id.road_help_item_description_tv)).getText().toString());
        }
    }
}
