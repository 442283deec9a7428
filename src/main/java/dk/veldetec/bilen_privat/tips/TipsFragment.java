/*
 * Shows the tip categories and their tips in an expandable list built from App.data, then
 * refreshes them from the server. setFragment first fills the list from whatever App.data already
 * holds, attaches the child click handler, and then starts LoadTipsListAsync. On success the list
 * is rebuilt from App.data; on any failure a try-again dialog runs the load again. A tapped tip is
 * copied into App.data's temp fields before MainFragmentActivity is asked to show the web views
 * screen, which reads those fields.
 */
package dk.veldetec.bilen_privat.tips;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import dk.taltaren.tasks.NAsyncWithAuthendication;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.MainFragmentActivity;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.baseactivities.BaseFragment;
import dk.veldetec.bilen_privat.util.model.Tip;
import dk.veldetec.bilen_privat.util.model.TipsCategory;
import dk.veldetec.bilen_privat.util.tasks.LoadTipsListAsync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The tips for the car: the served categories with their tips; a tip opens its pages.
 */
public class TipsFragment extends BaseFragment {

    private ExpandableListView tipsElv;

    /**
     * Kept in one field so that each failure path hands the same runnable to the dialog, and
     * retrying simply starts another load.
     */
    private final Runnable tryAgain = new Runnable() {
        @Override
        public void run() {
            loadTips();
        }
    };

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_tips;
    }

    @Override
    public void initResources(View v) {
        tipsElv = (ExpandableListView) v.findViewById(R.id.tips_expandable_list_elv);
    }

    @Override
    public void setFragment() {
        setTipsList();
        tipsElv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group and child positions index App.data's current list, so the adapter's
                // rows and this lookup must come from the same list in the same order.
                showTip(App.data.getTipsCategoriesList().get(groupPosition).getTipsList().get(childPosition));
                // Returning true marks the click as handled.
                return true;
            }
        });
        // The load starts after the adapter is set, so the list shows the data already held until
        // the server answers.
        loadTips();
    }

    /**
     * Builds the two levels that SimpleExpandableListAdapter needs: one single-key map per
     * category for the group rows and, at the same index, a list of single-key maps for that
     * category's tips. Both levels use the key "title", bound to text1 of the built-in row
     * layouts. For example, two categories with 3 and 1 tips give a categories list of size 2 and
     * tip lists of sizes 3 and 1.
     */
    private void setTipsList() {
        List<Map<String, String>> categories = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> tips = new ArrayList<List<Map<String, String>>>();
        for (TipsCategory category : App.data.getTipsCategoriesList()) {
            categories.add(Collections.singletonMap("title", category.title));
            List<Map<String, String>> categoryTips = new ArrayList<Map<String, String>>();
            for (Tip tip : category.getTipsList())
                categoryTips.add(Collections.singletonMap("title", tip.title));
            tips.add(categoryTips);
        }
        String[] from = {"title"};
        int[] to = {android.R.id.text1};
        tipsElv.setAdapter(new SimpleExpandableListAdapter(getActivity(), categories, android.R.layout.simple_expandable_list_item_1,
                from, to, tips, android.R.layout.simple_list_item_1, from, to));
    }

    /** Hands the tip's pages to the web views screen, one title a page, and opens it. */
    private void showTip(Tip tip) {
        App.data.tempHtmlList = tip.htmlList;
        App.data.tempHtmlListCategoryName = tip.category;
        App.data.tempHtmlListTitleName = tip.title;
        App.data.tempHtmlTitles = new ArrayList<String>();
        // With three pages the titles become "title 1/3", "title 2/3" and "title 3/3"; a single
        // page keeps the bare title.
        for (int i = 0; i < tip.htmlList.size(); i++)
            App.data.tempHtmlTitles.add(tip.htmlList.size() > 1 ? tip.title + " " + (i + 1) + "/" + tip.htmlList.size() : tip.title);
        ((MainFragmentActivity) getActivity()).onTipsWebviews();
    }

    private void loadTips() {
        new LoadTipsListAsync(new NAsyncWithAuthendication.NAsyncWithAuthendicationListener() {
            @Override
            public void onSuccess(int code) {
                // The answer can arrive after the fragment has left its activity; the null check
                // skips the rebuild then, because setTipsList hands getActivity() to the adapter.
                if (getActivity() != null)
                    setTipsList();
            }

            @Override
            public void onConnectionError(int code) {
                // Connection errors, other errors and unauthorized answers are all handled the
                // same way: the user is offered a retry.
                showTryAgainDialog(tryAgain);
            }

            @Override
            public void onError(int code) {
                showTryAgainDialog(tryAgain);
            }

            @Override
            public void onUnAutherized(int code) {
                showTryAgainDialog(tryAgain);
            }

            @Override
            public void onAlways() {
            }
        }).execute();
    }
}
