/*
 * Runs a five-step damage report wizard whose steps are the children of one ViewFlipper, numbered
 * 0 to 4, with a map shown only on child 0. The next button, horizontal swipes and back presses
 * all move between steps through showNext and showPrevious, and each move is followed by
 * setTopText and updateBottomIndicators so the title and the progress strip match the displayed
 * child. onCreateView must run before onResume, because onResume calls setFragment, which wires
 * listeners on the views found there, and then looks up the step fragments by id. On the last
 * child the send button validates the email field and starts PostReportAsync. Upload progress
 * reaches the counter view through progressHandler, and a successful upload sets succesupload so
 * that the next showNext from child 3 pops the back stack instead of advancing.
 */
package dk.veldetec.bilen_privat.reporting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.controllers.analytics.NGoogleAnalytics;
import dk.taltaren.tasks.NAsyncWithAuthendication;
import dk.taltaren.utils.NLog;
import dk.taltaren.utils.NToast;
import dk.taltaren.widgets.dialogs.alert.NBasicAlertDialog;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.MainFragmentActivity;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.baseactivities.BaseFragment;
import dk.veldetec.bilen_privat.util.dialogs.TwoButtonsDialog;
import dk.veldetec.bilen_privat.util.interfaces.UploadDataProgress;
import dk.veldetec.bilen_privat.util.tasks.PostReportAsync;
import dk.veldetec.bilen_privat.util.widgets.CounterView;

/**
 * Hosts the step fragments and the shared navigation chrome (next button, discard button, step
 * indicators, send button and upload counter) around the flipper.
 */
@SuppressLint("WrongViewCast")
public class ReportingFragment extends BaseFragment {

    private static String TAG = ReportingFragment.class.getSimpleName();
    /**
     * Root view cached across onCreateView calls, so a fragment restored from the back stack
     * reuses the same hierarchy and the step fragments nested in it instead of inflating again.
     */
    private View view;

    // Containing fragments
    private ViewFlipper viewFlipper;
    /**
     * Step fragments stay null until onResume finds them in the activity's fragment manager;
     * showNext checks step1 and step5 for null, but onBackClicked and uploadReport use them
     * directly.
     */
    private ReportingStep1MapFragment step1Fragment;
    private ReportingStep2Fragment step2Fragment;
    private ReportingStep3Fragment step3Fragment;
    private ReportingStep4Fragment step4Fragment;
    private ReportingStep4FragmentCar1 step4FragmentCar1;
    private ReportingStep4FragmentCar2 step4FragmentCar2;
    private ReportingStep5Fragment step5Fragment;
    private GestureDetector gestureDetector;

    // Views
    private ImageButton nextIbtn;
    /**
     * Progress strip for steps 2 to 5; the first step has no indicator because it is where the
     * wizard starts.
     */
    private FrameLayout indicator2Fl, indicator3Fl, indicator4Fl, indicator5Fl;
    private FrameLayout sendEmailFl;
    /**
     * Static so that the static showDiscardButton can reach it; it holds the button of whichever
     * instance ran onCreateView last.
     */
    private static ImageButton discardBtn;
    private Button sendEmailBtn;
    private RelativeLayout uploadContentRl;
    private CounterView uploadCounterCv;

    /**
     * Horizontal swipe distance in raw pixels, while the vertical limit below is converted from 40
     * dp; for example a fling from x=300 to x=250 moves 50 px, which passes this limit.
     */
    private static final int SWIPE_MIN_DISTANCE = 40;
    /**
     * Minimum absolute horizontal fling velocity, in pixels per second, for a swipe to count.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private static final int SWIPE_Y_MAX_DISTANCE = NScreenParameters.getDP(40);

    /**
     * Incremented once for each view that receives the swipe listener.
     */
    int viewnr = 0;
    /**
     * Set by the upload success callback and read and cleared by showNext when the flipper is on
     * child 3.
     */
    private boolean succesupload = false;

    public ReportingFragment() {
        super();
    }

    /**
     * Advances one step, except after a successful upload, when it leaves the wizard by popping
     * the activity's back stack.
     */
    private void showNext() {
        NLog.d(TAG, "viewflipper child: " + viewFlipper.getDisplayedChild());
        // The pop happens only on child 3 with the flag set; this is the state the next button's
        // last-step branch relies on after its back press.
        if (viewFlipper.getDisplayedChild() == 3 && succesupload) {
            NLog.d(TAG, "Succes next=" + succesupload);
            succesupload = false;
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            // Step 5 is resumed before it comes into view so it can refresh its content.
            if (viewFlipper.getDisplayedChild() == 3 && step5Fragment != null) {
                step5Fragment.onResume();
            }

            // Leaving the first step makes the map fragment commit its address, date and time
            // before the flipper moves on.
            if (viewFlipper.getDisplayedChild() == 0 && step1Fragment != null) {
                step1Fragment.setAddressDateTime();
            }

            // Forward animations are set on every call because showPrevious replaces them with the
            // backward pair.
            Animation out = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.transition_push_left);
            Animation in = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.transition_drag_right);
            viewFlipper.setInAnimation(in);
            viewFlipper.setOutAnimation(out);
            viewFlipper.showNext();
            // ViewFlipper wraps from the last child back to child 0, so the map must be made
            // visible again when that wrap happens.
            if (viewFlipper.getDisplayedChild() == 0)
                viewFlipper.findViewById(R.id.reporting_map).setVisibility(View.VISIBLE);

            setTopText();

            updateBottomIndicators();
        }
    }

    /**
     * Steps back with the mirrored animations; callers avoid calling it on child 0, where the
     * flipper would wrap to the last child.
     */
    private void showPrevious() {
        Animation out = AnimationUtils.loadAnimation(getActivity(),
                R.anim.transition_push_right);
        Animation in = AnimationUtils.loadAnimation(getActivity(),
                R.anim.transition_drag_left);
        viewFlipper.setInAnimation(in);
        viewFlipper.setOutAnimation(out);
        viewFlipper.showPrevious();
        // Re-shows the map when returning to the first step, since the next button hides it
        // whenever the flipper is past child 0.
        if (viewFlipper.getDisplayedChild() == 0)
            viewFlipper.findViewById(R.id.reporting_map).setVisibility(View.VISIBLE);

        setTopText();

        updateBottomIndicators();
    }

    @Override
    public int getLayoutResource() {
        return 0;// Unused
    }

    /**
     * Inflates the layout only on the first call and otherwise returns the cached view, then looks
     * up all views again and reattaches the swipe listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view cannot be added to a second parent, so the cached view is detached from its old
        // container before being returned again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        } else {
            try {
                view = inflater.inflate(
                        R.layout.fragment_reporting_steps_container, container, false);
            } catch (InflateException e) {
                e.printStackTrace();
            }
        }

        // Pick views
        viewFlipper = (ViewFlipper) view.findViewById(R.id.reporting_steps_viewflipper);
        nextIbtn = (ImageButton) view.findViewById(R.id.reporting_steps_next_ibtn);
        indicator2Fl = (FrameLayout) view.findViewById(R.id.reporting_step_indicator_2_fl);
        indicator3Fl = (FrameLayout) view.findViewById(R.id.reporting_step_indicator_3_fl);
        indicator4Fl = (FrameLayout) view.findViewById(R.id.reporting_step_indicator_4_fl);
        indicator5Fl = (FrameLayout) view.findViewById(R.id.reporting_step_indicator_5_fl);
        sendEmailFl = (FrameLayout) view.findViewById(R.id.reporting_send_email_fl);
        sendEmailBtn = (Button) view.findViewById(R.id.reporting_send_email_btn);
        discardBtn = (ImageButton) view.findViewById(R.id.reporting_steps_discard_ibtn);
        // The upload panel and counter belong to the last step's layout, so they are found inside
        // the flipper.
        uploadContentRl = (RelativeLayout) viewFlipper.findViewById(R.id.upload_progress_rl);
        uploadCounterCv = (CounterView) viewFlipper.findViewById(R.id.step5_upload_counterview);

        // A new detector is created on each call, and every view in the flipper feeds it through
        // the shared swipeListener.
        gestureDetector = new GestureDetector(new GestureListener());
        addTouchlistenerToChildren(viewFlipper);

        // Animation
        Animation out = AnimationUtils.loadAnimation(getActivity(),
                R.anim.transition_push_left);
        // Initial animations are the forward pair, matching the first move a user can make.
        Animation in = AnimationUtils.loadAnimation(getActivity(),
                R.anim.transition_drag_right);
        viewFlipper.setInAnimation(in);
        viewFlipper.setOutAnimation(out);

        return view;

    }

    // Walks the view hierarchy and attaches the swipe listener
    private void addTouchlistenerToChildren(final View view) {
        // Every view in the tree gets the listener: leaves and empty groups directly, and
        // non-empty groups after their children, through the recursive call that ends at the
        // addTouchListener below.
        if (view instanceof ViewGroup) {
            if (((ViewGroup) view).getChildCount() > 0) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View v = ((ViewGroup) view).getChildAt(i);

                    if (v instanceof ViewGroup) {
                        if (((ViewGroup) v).getChildCount() == 0)
                            addTouchListener(v);
                        else
                            addTouchlistenerToChildren(v);
                    } else
                        addTouchListener(v);
                }
                addTouchListener(view);
            } else
                addTouchListener(view);
        } else
            addTouchListener(view);
    }

    /**
     * Attaches the shared swipe listener to one view and counts it in viewnr.
     */
    private void addTouchListener(View view) {
        viewnr++;
        view.setOnTouchListener(swipeListener);
    }

    @Override
    public void initResources(View v) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns true to consume the back press while past the first step; on child 0 it returns
     * false so the host handles back as usual.
     */
    @Override
    public boolean onBackClicked() {
        NLog.d(TAG, "onBackClicked");

        boolean intercept = false;

        if (viewFlipper.getDisplayedChild() > 0) {

            // Going back to the first step shows the map again before the flip, and resumes the
            // map fragment.
            if (viewFlipper.getDisplayedChild() == 1) {
                try {
                    viewFlipper.findViewById(R.id.reporting_map).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
                step1Fragment.onResume();
            }
            // The discard button is hidden when leaving child 3.
            if (viewFlipper.getDisplayedChild() == 3 && discardBtn.getVisibility() == View.VISIBLE)
                discardBtn.setVisibility(View.GONE);
            // An open brand view in step 5 is closed first, and the back press stops there.
            if (step5Fragment.getIsBrandVisible()) {
                NLog.d(TAG, "getIsBrandVisible");
                step5Fragment.setIsBrandVisible(false);
            } else {
                // On the last step an open upload panel is dismissed and the next button
                // re-enabled instead of moving back a step.
                if (viewFlipper.getDisplayedChild() == 4 && uploadContentRl.getVisibility() == View.VISIBLE) {
                    nextIbtn.setEnabled(true);
                    uploadContentRl.setVisibility(View.GONE);
                } else
                    showPrevious();

                setTopText();
                updateBottomIndicators();

            }
            intercept = true;
        }

        return intercept;

    }

    /**
     * setFragment is called here as well as once per resume, so the button listeners are set again
     * on each resume.
     */
    @Override
    public void onResume() {
        NLog.l();

        super.onResume();

        setFragment();

        // The step fragments are declared in the layout, so they are found by id through the
        // activity's fragment manager rather than created here.
        step1Fragment = (ReportingStep1MapFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.reporting_fragment1);
        step2Fragment = (ReportingStep2Fragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.reporting_fragment2);
        step3Fragment = (ReportingStep3Fragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.reporting_fragment3);
        step4Fragment = (ReportingStep4Fragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.reporting_fragment4);
        step5Fragment = (ReportingStep5Fragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.reporting_fragment5);

        setTopText();
    }

    /**
     * Snaps the upload counter to its last value and hides it, then turns off the map's location
     * layer while the fragment is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();

        uploadCounterCv.setTimeToLastValue();
        uploadCounterCv.setVisibility(View.INVISIBLE);

        // getMap can return null while the map is not ready, hence the check.
        GoogleMap mMap = ((SupportMapFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.reporting_map)).getMap();
        if (mMap != null)
            mMap.setMyLocationEnabled(false);
    }

    /**
     * Sets the activity's top bar title from the translation entry for the displayed child; an
     * index outside 0 to 4 leaves the title unchanged.
     */
    private void setTopText() {
        if (viewFlipper.getDisplayedChild() == 0)
            MainFragmentActivity.topBarTitleTv.setText(App.data.translation.registerDamagePageNavigationHeaderTimeAndPlace);
        if (viewFlipper.getDisplayedChild() == 1)
            MainFragmentActivity.topBarTitleTv.setText(App.data.translation.registerDamagePageNavigationHeaderDamageType);
        if (viewFlipper.getDisplayedChild() == 2)
            MainFragmentActivity.topBarTitleTv.setText(App.data.translation.registerDamagePageNavigationHeaderCounterpartAndWitnesses);
        if (viewFlipper.getDisplayedChild() == 3)
            MainFragmentActivity.topBarTitleTv.setText(App.data.translation.registerDamagePageNavigationHeaderDamagePlacement);
        if (viewFlipper.getDisplayedChild() == 4)
            MainFragmentActivity.topBarTitleTv.setText(App.data.translation.registerDamagePageNavigationHeaderMyData);
    }

    /**
     * Gives outside code the base class back behaviour, bypassing the step navigation in
     * onBackClicked.
     */
    public void superOnBackClicked() {
        super.onBackClicked();
    }

    /**
     * Returns the last step to its state before sending: upload panel and send button hidden and
     * progress set to 0.
     */
    private void resetStep5() {
        uploadContentRl.setVisibility(View.GONE);
        sendEmailFl.setVisibility(View.GONE);
        uploadCounterCv.updateProgress(0.0F);
    }

    /**
     * The right button sends the local "update_areas" broadcast and the left button does nothing;
     * the dialog cannot be cancelled, so one of the two must be chosen.
     */
    public void showConfirmDeleteDialog() {
        TwoButtonsDialog dialog = new TwoButtonsDialog(getActivity(), App.data.translation.alertDeleteDamageHeader,
                App.data.translation.alertViewDeleteDamageBody, App.data.translation.utilCancel, App.data.translation.utilYes, new NBasicAlertDialog.NBasicAlertDialogListener() {
            @Override
            public void onLeftBtnClicked() {
            }

            @Override
            public void onRightBtnClicked() {
                Intent intent = new Intent("update_areas");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });
        dialog.setCancelable(false);

    }

    /**
     * Wires the discard, next and send listeners and sizes the upload counter; it needs the views
     * found in onCreateView.
     */
    @Override
    public void setFragment() {
        sendEmailBtn.setText(App.data.translation.registerDamagePageSendToMail);
        discardBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showConfirmDeleteDialog();
            }
        });

        // Children 0 to 3 simply advance; child 4 acts only once the upload has reached 100
        // percent.
        nextIbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (viewFlipper.getDisplayedChild() == 0) {
                    showNext();
                } else if (viewFlipper.getDisplayedChild() == 1) {
                    showNext();
                } else if (viewFlipper.getDisplayedChild() == 2) {
                    showNext();
                } else if (viewFlipper.getDisplayedChild() == 3) {
                    showNext();
                } else if (viewFlipper.getDisplayedChild() == 4) {
                    NLog.l();
                    // onSuccess forces progress to 100, so this check passes only after a
                    // successful upload.
                    if (uploadCounterCv.getProgress() >= 100) {
                        resetStep5();
                        try {
                            viewFlipper.findViewById(R.id.reporting_fragment5).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }

                        setTopText();
                        // The back press is dispatched first and showNext runs after it; if the
                        // flipper is then on child 3 with succesupload set, showNext pops the back
                        // stack.
                        getActivity().onBackPressed();
                        showNext();
                    }
                }

                // Whenever the flipper is past the first step, the map's location layer is
                // switched off and the map hidden.
                if (viewFlipper.getDisplayedChild() > 0) {
                    GoogleMap mMap = ((SupportMapFragment) getActivity().getSupportFragmentManager()
                            .findFragmentById(R.id.reporting_map)).getMap();
                    if (mMap != null)
                        mMap.setMyLocationEnabled(false);
                    try {
                        viewFlipper.findViewById(R.id.reporting_map).setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
                updateBottomIndicators();
            }
        });

        // Sending starts only after the email check passes; the next button stays disabled until
        // onSuccess, or a back press on this step, enables it again.
        sendEmailFl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (validateEntries()) {
                    uploadReport();
                    MainFragmentActivity.topBarTitleTv.setText(App.data.translation.registerDamagePageNavigationHeaderSendingMail);
                    nextIbtn.setEnabled(false);
                    sendEmailFl.setVisibility(View.GONE);
                    uploadContentRl.setVisibility(View.VISIBLE);

                    uploadCounterCv.setTimeToLastValue();
                }
            }
        });

        uploadCounterCv.setTimeToLastValue();
        // Gives the counter a height equal to the screen width minus twice the parent's left
        // padding; for example a width of 1080 with padding 40 gives 1000.
        uploadCounterCv.getLayoutParams().height = NScreenParameters.screenWidth
                - (((View) uploadCounterCv.getParent()).getPaddingLeft() * 2);
        uploadCounterCv.setVisibility(View.INVISIBLE);
        uploadCounterCv.setVisibility(View.VISIBLE);

        // Set map visibility
        try {
            // The map is shown only when the wizard is on the first step.
            if (viewFlipper.getDisplayedChild() == 0)
                viewFlipper.findViewById(R.id.reporting_map).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

        App.setFont('r', sendEmailBtn);
    }

    /**
     * Returns true when the entries are valid, despite the variable name: an empty email sets an
     * error, expands the section holding the email field and focuses the field, then returns
     * false.
     */
    public boolean validateEntries() {
        boolean intercept = false;

        // The email field is looked up in flipper child 4; if it is not found, the check passes.
        EditText emailEt = (EditText) viewFlipper.getChildAt(4)
                .findViewById(R.id.email_et);
        // Only zero length fails, so an email of spaces passes this check.
        if (emailEt != null && emailEt.getEditableText().toString().length() == 0) {
            emailEt.setError(App.data.translation.registerDamagePageSendingMailErrorMissingEmailHeader);
            LinearLayout mydataChildrenLl = (LinearLayout) viewFlipper.getChildAt(4)
                    .findViewById(R.id.step5_mydata_children_ll);
            if (mydataChildrenLl.getVisibility() == View.GONE) {
                mydataChildrenLl.setVisibility(View.VISIBLE);
            }
            emailEt.requestFocus();
        } else {
            if (emailEt != null)
                emailEt.setError(null);
            intercept = true;
        }

        return intercept;
    }

    /**
     * Returns false and shows a toast when step 2 reports index -1, meaning no damage type is
     * selected.
     */
    private boolean validateType() {
        boolean intercept = false;
        ReportingStep2Fragment rs2f = (ReportingStep2Fragment) getFragmentManager()
                .findFragmentById(R.id.reporting_fragment2);
        if (rs2f.getSelectedTypeIndex() == -1) {
            intercept = true;
            NToast.execute(getActivity(), App.data.translation.reportStep2ChooseDamageTypeToast);
        }

        return !intercept;
    }

    /**
     * Starts the report upload with the car from step 5. Progress and results return through
     * callbacks, and every failure callback offers a retry that calls this method again.
     */
    private void uploadReport() {
        // Posted to the UI thread because the retry paths call this method from an AsyncTask's
        // background thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadCounterCv.setStartPercentage(0.0F);
            }
        });
        UploadDataProgress mUploadDataProgress = new UploadDataProgress() {
            @Override
            public void progress(int i) {
                // Forwards each progress value as the message's what field, so the counter is
                // updated on the handler's thread rather than the caller's.
                progressHandler.sendEmptyMessage(i);
            }
        };
        new PostReportAsync(getActivity(), step5Fragment.getCar(),
                true, mUploadDataProgress, new NAsyncWithAuthendication.NAsyncWithAuthendicationListener() {
            @Override
            public void onSuccess(int i) {
                NGoogleAnalytics.trackView("Registrer Skade Success");
                // Forces the counter to 100 so the next button's completion check passes, then
                // marks success and re-enables next.
                progressHandler.sendEmptyMessage(100);
                succesupload = true;
                NLog.d(TAG, "Succes bool=" + succesupload);
                nextIbtn.setEnabled(true);
            }

            @Override
            public void onConnectionError(int i) {
                // Connection errors offer a retry that runs uploadReport in the background;
                // cancelling leaves the upload panel shown and next disabled until back is
                // pressed.
                TwoButtonsDialog dialog = new TwoButtonsDialog(getActivity(), App.data.translation.utilNoInternetHeader,
                        App.data.translation.utilNoInternetContent, App.data.translation.utilNoInternetCancelButton,
                        App.data.translation.utilNoInternetTryAgainButton, new NBasicAlertDialog.NBasicAlertDialogListener() {

                    @Override
                    public void onRightBtnClicked() {
                        new AsyncTask<String, Void, Void>() {
                            @Override
                            protected Void doInBackground(String... params) {
                                uploadReport();
                                return null;
                            }
                        }.execute();
                    }

                    @Override
                    public void onLeftBtnClicked() {

                    }
                });
                dialog.setCancelable(false);
            }

            @Override
            public void onError(int i) {
                // General errors show the sending failure dialog with the same retry and cancel
                // behaviour.
                TwoButtonsDialog dialog = new TwoButtonsDialog(getActivity(), App.data.translation.registerDamagePageSendingMailErrorMessageHeader,
                        App.data.translation.registerDamagePageSendingMailErrorMessageContent, App.data.translation.utilNoInternetCancelButton,
                        App.data.translation.utilNoInternetTryAgainButton, new NBasicAlertDialog.NBasicAlertDialogListener() {

                    @Override
                    public void onRightBtnClicked() {
                        new AsyncTask<String, Void, Void>() {
                            @Override
                            protected Void doInBackground(String... params) {
                                uploadReport();
                                return null;
                            }
                        }.execute();
                    }

                    @Override
                    public void onLeftBtnClicked() {

                    }
                });
                dialog.setCancelable(false);
            }

            @Override
            public void onUnAutherized(int i) {
                // An unauthorised response shows the same sending failure dialog and retry as a
                // general error.
                TwoButtonsDialog dialog = new TwoButtonsDialog(getActivity(), App.data.translation.registerDamagePageSendingMailErrorMessageHeader,
                        App.data.translation.registerDamagePageSendingMailErrorMessageContent, App.data.translation.utilNoInternetCancelButton,
                        App.data.translation.utilNoInternetTryAgainButton, new NBasicAlertDialog.NBasicAlertDialogListener() {

                    @Override
                    public void onRightBtnClicked() {
                        new AsyncTask<String, Void, Void>() {
                            @Override
                            protected Void doInBackground(String... params) {
                                uploadReport();
                                return null;
                            }
                        }.execute();
                    }

                    @Override
                    public void onLeftBtnClicked() {

                    }
                });
                dialog.setCancelable(false);
            }

            @Override
            public void onAlways() {
            }
        }).execute();
    }

    /**
     * Indicator k is lit when the displayed child is at least k minus 1; for example on child 2
     * indicators 2 and 3 are lit and 4 and 5 stay dark.
     */
    public void updateBottomIndicators() {
        if (viewFlipper.getDisplayedChild() > 0)
            indicator2Fl.setBackgroundColor(getResources().getColor(
                    R.color.color_yellow_selected));
        else
            indicator2Fl.setBackgroundColor(getResources().getColor(
                    R.color.color_yellow_dark));

        if (viewFlipper.getDisplayedChild() > 1)
            indicator3Fl.setBackgroundColor(getResources().getColor(
                    R.color.color_yellow_selected));
        else
            indicator3Fl.setBackgroundColor(getResources().getColor(
                    R.color.color_yellow_dark));

        if (viewFlipper.getDisplayedChild() > 2)
            indicator4Fl.setBackgroundColor(getResources().getColor(
                    R.color.color_yellow_selected));
        else
            indicator4Fl.setBackgroundColor(getResources()
                    .getColor(R.color.color_yellow_dark));

        if (viewFlipper.getDisplayedChild() > 3)
            indicator5Fl.setBackgroundColor(getResources().getColor(
                    R.color.color_yellow_selected));
        else
            indicator5Fl.setBackgroundColor(getResources()
                    .getColor(R.color.color_yellow_dark));

        // The send button appears only on the last step, and the discard button is hidden there.
        if (viewFlipper.getDisplayedChild() == 4) {
            sendEmailFl.setVisibility(View.VISIBLE);
            discardBtn.setVisibility(View.GONE);
        } else
            sendEmailFl.setVisibility(View.GONE);

    }

    /**
     * Acts on the discard button stored by the latest onCreateView.
     */
    public static void showDiscardButton(boolean show) {
        if (show)
            discardBtn.setVisibility(View.VISIBLE);
        else
            discardBtn.setVisibility(View.GONE);
    }

    /**
     * Listeners
     */
    private View.OnTouchListener swipeListener = new View.OnTouchListener() {
        // Returns false so the touch is not consumed: the detector only observes while the view
        // handles the event as usual.
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            return false;
        }
    };

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            // A fling counts only when the vertical drift between the start and end events is at
            // most 40 dp.
            if (e1 != null
                    && e2 != null
                    && !(Math.abs(e1.getY() - e2.getY()) > SWIPE_Y_MAX_DISTANCE)
                    && !(Math.abs(e2.getY() - e1.getY()) > SWIPE_Y_MAX_DISTANCE)) {
                // A left swipe advances only from children 0 to 2, so the move to the last step
                // needs the next button; for example a fling from x=300 to x=250 at 500 px/s on
                // child 1 moves to child 2.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE // swipe left
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (viewFlipper.getDisplayedChild() < 3)
                        showNext();
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE // swipe
                        // right
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // A right swipe steps back from any child except the first.
                    if (viewFlipper.getDisplayedChild() != 0)
                        showPrevious();
                }
            }
            // Returns false so the fling is not consumed.
            return false;

        }
    }

    /**
     * Each message's what field carries an upload percentage, from 0 to 100, for the counter view.
     */
    Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            uploadCounterCv.updateProgress(msg.what);
        }
    };

    Handler mHandler = new Handler();
}
