/*
 * Opens the tips screen and waits for at least two categories. It opens the first tip of the
 * second category and checks the detail screen's headings. Each WebView in the pages layout must
 * have loaded the tip's HTML pages in order, and back must return to the list. A second test loses
 * the connection on entering tips, then checks that retrying after the server returns fills the
 * list.
 */
package dk.veldetec.bilen_privat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.veldetec.bilen_privat.tips.TipsFragment;
import dk.veldetec.bilen_privat.tips.TipsWebViewsFragment;
import dk.veldetec.bilen_privat.util.model.Tip;
import dk.veldetec.bilen_privat.util.model.TipsCategory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TipsTest {
    @Rule
    public final ExternalResource backend = Backend.running();


    @Test
    public void aTipOfTheSecondCategoryShowsItsPagesAndBackReturnsToTheList() throws Exception {
        MainFragmentActivity main = Host.start(R.id.left_btn);
        Host.openScreen(main, R.id.menu_tips_btn);
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.tips_expandable_list_elv);
        // Group 1 is used below, so two groups must be loaded first.
        Host.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() >= 2);

        TipsCategory category = App.data.getTipsCategoriesList().get(1);
        Tip tip = category.getTipsList().get(0);
        list.expandGroup(1);
        // Flat positions count group headers: with group 0 collapsed, header 0 is at 0, header 1
        // at 1 and child (1,0) at 2.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        // getView builds a row for the flat position, and performItemClick sends it to the list's
        // click handling.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Host.idleUntil(() -> container(main) instanceof TipsWebViewsFragment);

        assertEquals(category.title, ((TextView) main.findViewById(R.id.tips_category_tv)).getText().toString());
        assertEquals(tip.title, ((TextView) main.findViewById(R.id.tips_title_tv)).getText().toString());
        LinearLayout pages = (LinearLayout) main.findViewById(R.id.tips_pages_ll);
        int page = 0;
        // Only WebView children are counted; the counter must end equal to the number of HTML
        // pages, so no page may be missing or extra.
        for (int i = 0; i < pages.getChildCount(); i++)
            if (pages.getChildAt(i) instanceof WebView)
                assertEquals(tip.htmlList.get(page++), shadowOf((WebView) pages.getChildAt(i)).getLastLoadDataWithBaseURL().data);
        assertEquals(tip.htmlList.size(), page);

        main.onBackPressed();
        Host.idleUntil(() -> container(main) instanceof TipsFragment);
    }

    @Test
    public void aConnectionErrorAsksToTryAgain() throws Exception {
        MainFragmentActivity main = Host.start(R.id.left_btn);
        Backend.stop();
        // Taken before opening tips, so nextDialog(intro) looks for a dialog shown after this one.
        Dialog intro = ShadowDialog.getLatestDialog();
        Host.openScreen(main, R.id.menu_tips_btn);
        Dialog retry = Host.nextDialog(intro);
        assertEquals(App.data.translation.utilNoInternetHeader.toUpperCase(), ((TextView) retry.findViewById(R.id.title_tv)).getText().toString());

        Backend.start();
        // The right button retries the load that failed while the server was down.
        Host.click(retry.findViewById(R.id.right_btn));
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.tips_expandable_list_elv);
        Host.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() >= 2);
        assertTrue(App.data.getTipsCategoriesList().size() >= 2);
    }

    /**
     * Returns whichever fragment currently fills the main container.
     */
    private static Object container(MainFragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_main_container_fl);
    }
}
