/*
 * Reads the tip that TipsFragment.showTip stored in App.data and lays out, for each page, a title
 * TextView followed by a WebView holding that page's HTML. tempHtmlTitles must have at least as
 * many entries as tempHtmlList, which showTip ensures by adding one title per page.
 */
package dk.veldetec.bilen_privat.tips;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.baseactivities.BaseFragment;

/**
 * The tip picked in the tips list: its category, its title, and each of its pages in a web view.
 */
public class TipsWebViewsFragment extends BaseFragment {

    private TextView categoryTv;
    private TextView titleTv;
    private LinearLayout pagesLl;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_tips_webviews;
    }

    @Override
    public void initResources(View v) {
        categoryTv = (TextView) v.findViewById(R.id.tips_category_tv);
        titleTv = (TextView) v.findViewById(R.id.tips_title_tv);
        pagesLl = (LinearLayout) v.findViewById(R.id.tips_pages_ll);
        App.setFont('r', categoryTv, titleTv);
    }

    @Override
    public void setFragment() {
        categoryTv.setText(App.data.tempHtmlListCategoryName);
        titleTv.setText(App.data.tempHtmlListTitleName);
        // Removes the views from an earlier run so that the pages are not added twice when
        // setFragment runs again.
        pagesLl.removeAllViews();
        for (int i = 0; i < App.data.tempHtmlList.size(); i++) {
            TextView pageTitleTv = new TextView(getActivity());
            pageTitleTv.setText(App.data.tempHtmlTitles.get(i));
            App.setFont('m', pageTitleTv);
            pagesLl.addView(pageTitleTv);

            WebView pageWv = new WebView(getActivity());
            // Uses a null base URL and a null history URL, so the page's HTML string is loaded
            // directly as UTF-8 text/html.
            pageWv.loadDataWithBaseURL(null, App.data.tempHtmlList.get(i), "text/html", "UTF-8", null);
            pagesLl.addView(pageWv);
        }
    }
}
