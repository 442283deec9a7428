/*
 * Shows the road help and accident texts from the translation, plus two lists of Help entries: the
 * providers and the accident check list. setFragment fills the texts, draws both lists from what
 * App.data holds now, and starts both load tasks. When the last task ends, the lists are drawn
 * again. If any task failed, the try-again dialog offers to run the loading again. loading and
 * loadingFailed hold the state of one such round.
 */
package dk.veldetec.bilen_privat.roadhelp;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import dk.taltaren.tasks.NAsyncWithAuthendication;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.baseactivities.BaseFragment;
import dk.veldetec.bilen_privat.util.model.Help;
import dk.veldetec.bilen_privat.util.model.Translation;
import dk.veldetec.bilen_privat.util.tasks.LoadAccidentCheckListAsync;
import dk.veldetec.bilen_privat.util.tasks.LoadHelpListAsync;

import java.util.ArrayList;

/**
 * Road help: the served roadside assistance providers and the button that calls road help; and what to do
 * at an accident, with the served check list.
 */
public class RoadHelpFragment extends BaseFragment {

    private TextView roadHelpTitleTv, roadHelpHeaderTv, roadHelpContentTv, roadHelpBodyTv;
    private TextView accidentTitleTv, accidentHeaderTv, accidentBodyTv;
    private LinearLayout providersLl, checkListLl;
    private Button callBtn;
    /**
     * Number of load tasks in the current round that have not ended yet.
     */
    private int loading;
    /**
     * True once any task in the current round has ended with a connection error, an error or a
     * 401.
     */
    private boolean loadingFailed;

    /**
     * Passed to showTryAgainDialog; pressing its try again button starts a new round of loading.
     */
    private final Runnable tryAgain = new Runnable() {
        @Override
        public void run() {
            loadLists();
        }
    };

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_road_help;
    }

    @Override
    public void initResources(View v) {
        roadHelpTitleTv = (TextView) v.findViewById(R.id.road_help_title_tv);
        roadHelpHeaderTv = (TextView) v.findViewById(R.id.road_help_header_tv);
        roadHelpContentTv = (TextView) v.findViewById(R.id.road_help_content_tv);
        roadHelpBodyTv = (TextView) v.findViewById(R.id.road_help_body_tv);
        providersLl = (LinearLayout) v.findViewById(R.id.road_help_providers_ll);
        accidentTitleTv = (TextView) v.findViewById(R.id.accident_title_tv);
        accidentHeaderTv = (TextView) v.findViewById(R.id.accident_header_tv);
        accidentBodyTv = (TextView) v.findViewById(R.id.accident_body_tv);
        checkListLl = (LinearLayout) v.findViewById(R.id.accident_check_list_ll);
        callBtn = (Button) v.findViewById(R.id.road_help_call_btn);
        App.setFont('m', roadHelpTitleTv, accidentTitleTv);
        App.setFont('r', roadHelpHeaderTv, roadHelpContentTv, roadHelpBodyTv, accidentHeaderTv, accidentBodyTv, callBtn);
    }

    @Override
    public void setFragment() {
        Translation translation = App.data.translation;
        roadHelpTitleTv.setText(translation.breakdownAssistancePageNavigationHeader);
        roadHelpHeaderTv.setText(translation.roadsideAssistanceHeader);
        roadHelpContentTv.setText(translation.roadsideAssistanceContent);
        roadHelpBodyTv.setText(translation.breakdownAssistancePageInformationBody);
        accidentTitleTv.setText(translation.accidentPageNavigationHeader);
        accidentHeaderTv.setText(translation.accidentPageInformationHeader);
        accidentBodyTv.setText(translation.accidentPageInformationBody);
        callBtn.setText(translation.breakdownAssistanceBottomButton);
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is read from the translation at click time.
                App.callNumber(getActivity(), App.data.translation.breakdownAssistanceBottomButtonPhoneNumber);
            }
        });
        // The lists are drawn from App.data before loading starts and drawn again when it ends.
        setLists();
        loadLists();
    }

    private void setLists() {
        setHelpList(providersLl, App.data.getRoadHelpList());
        setHelpList(checkListLl, App.data.getAccidentHelpList());
    }

    private void setHelpList(LinearLayout listLl, ArrayList<Help> helpList) {
        // Old rows are removed first, so a redraw replaces the list instead of adding to it.
        listLl.removeAllViews();
        for (Help help : helpList) {
            // The parent is given for the layout params but the row is not attached here; addView
            // attaches it below.
            View row = inflater.inflate(R.layout.list_item_road_help, listLl, false);
            TextView titleTv = (TextView) row.findViewById(R.id.road_help_item_title_tv);
            TextView descriptionTv = (TextView) row.findViewById(R.id.road_help_item_description_tv);
            NetworkImageView logoIv = (NetworkImageView) row.findViewById(R.id.road_help_item_logo_iv);
            titleTv.setText(help.getTitle());
            descriptionTv.setText(help.getDescription());
            // A row with a null or empty logo URL hides its image view instead of loading one.
            if (help.getLogoUrl() == null || help.getLogoUrl().isEmpty())
                logoIv.setVisibility(View.GONE);
            else
                logoIv.setImageUrl(help.getLogoUrl(), App.getInstance().mVolleyImageLoader);
            App.setFont('r', titleTv, descriptionTv);
            listLl.addView(row);
        }
    }

    /** Loads the providers and the check list; a failure asks to try again. */
    private void loadLists() {
        NAsyncWithAuthendication.NAsyncWithAuthendicationListener listener = new NAsyncWithAuthendication.NAsyncWithAuthendicationListener() {
            @Override
            public void onSuccess(int code) {
            }

            @Override
            public void onConnectionError(int code) {
                loadingFailed = true;
            }

            @Override
            public void onError(int code) {
                loadingFailed = true;
            }

            @Override
            public void onUnAutherized(int code) {
                loadingFailed = true;
            }

            @Override
            public void onAlways() {
                // Each task's end counts down; with 2 tasks only the second end reaches 0 and gets
                // past this line. Nothing is drawn once the fragment has no activity.
                if (--loading > 0 || getActivity() == null)
                    return;
                // The lists are redrawn after both tasks whether they succeeded or failed.
                setLists();
                if (loadingFailed)
                    showTryAgainDialog(tryAgain);
            }
        };
        // The counter and failure flag are set before the tasks start, because a try again reuses
        // these fields. Both tasks report to this one listener.
        loading = 2;
        loadingFailed = false;
        new LoadHelpListAsync(listener).execute();
        new LoadAccidentCheckListAsync(listener).execute();
    }
}
