/*
 * Drives a form screen where the user edits contact data, data for up to two cars and free notes,
 * committing every edit at once to App.sharePreferences under fixed keys and refilling the fields
 * from those keys on setup and on resume. Brand and model are picked from two overlay lists: a
 * brand pick starts LoadModelsAsync, and its success handler writes the brand fields, while
 * per-car boolean flags carry which car a pick belongs to across the list clicks and the async
 * callback. Build year and inspection date come from two nested dialog fragments that write to
 * static buttons and to preferences. initResources binds the views and must run before
 * setupEditTexts and setFragment, which attaches the click handlers and can be rerun through
 * dispatchResume.
 */
package dk.veldetec.bilen_privat.reporting;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dk.taltaren.base.NBaseFragment;
import dk.taltaren.controllers.NKeyboardController;
import dk.taltaren.tasks.NAsyncWithAuthendication;
import dk.taltaren.utils.NLog;
import dk.taltaren.utils.NToast;
import dk.taltaren.widgets.dialogs.alert.NBasicAlertDialog;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.mydata.BrandsAdapter;
import dk.veldetec.bilen_privat.mydata.ModelsAdapter;
import dk.veldetec.bilen_privat.util.dialogs.OneButtonDialog;
import dk.veldetec.bilen_privat.util.dialogs.TwoButtonsDialog;
import dk.veldetec.bilen_privat.util.tasks.LoadModelsAsync;
import dk.veldetec.bilen_privat.util.tasks.PostAllowContactAsync;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

/**
 * Reporting Step5 View
 *
 */

@SuppressLint("DefaultLocale")
public class ReportingStep5Fragment extends NBaseFragment {
    /**
     * Argument key under which newInstance stores its message in the fragment's Bundle.
     */
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /**
     * Rebuilt on every setModelList call. The model button handlers read its count, so
     * setModelList must have run at least once, as setFragment ensures, before those buttons can
     * be tapped.
     */
    private ModelsAdapter modelsAdapter;

    /**
     * Overlays holding the model and brand lists: VISIBLE while a list is open and GONE otherwise.
     * Tapping the overlay itself hides it again.
     */
    private RelativeLayout modelsFl;
    private RelativeLayout brandsFl;

    /**
     * modelBtn and brandBtn belong to car 1, model2Btn and brand2Btn to car 2. Their text mirrors
     * the names stored under the MY_CAR_* keys, and an empty text shows the translated hint.
     */
    private Button modelBtn;
    private Button model2Btn;
    private Button brandBtn;
    private Button brand2Btn;

    private View view;

    private static String TAG = ReportingStep5Fragment.class.getSimpleName();

    /**
     * Raised by a brand button tap and cleared by a brand list pick. They tell the brand list's
     * click handler which car the pick is for. Car 1 is tested first, so car 1 wins if both are
     * raised.
     */
    private boolean car2Brand = false;
    private boolean car1Brand = false;
    private boolean car2BrandSetText = false;
    private boolean car1BrandSetText = false;
    /**
     * Requests that the next setModelList run prepare the list for that car. setModelList consumes
     * them by clearing them and raising the matching SetText flags.
     */
    private boolean car2Model = false;
    private boolean car1Model = false;
    /**
     * Select which car a pending result is written to: the ModelSetText flags route a model list
     * pick, and the BrandSetText flags route the brand name and id written when a model load
     * succeeds. Each is cleared once it has been used.
     */
    private boolean car2ModelSetText = false;
    private boolean car1ModelSetText = false;

    private TextView uploadBodyTv;
    private BrandsAdapter brandsAdapter;

    private LinearLayout mydataGroupLl;
    private LinearLayout mydataChildrenLl;

    private LinearLayout car1ChildrenLl;
    private LinearLayout car2ChildrenLl;

    private LinearLayout cardataGroupLl;
    private LinearLayout cardataChildren1Ll;
    private LinearLayout cardataChildren2Ll;

    private LinearLayout commentsGroupLl;
    private EditText commentsEt;

    private ListView modelsLv;
    private ListView brandsLv;

    private TextView myAutoTitleTv;
    private TextView myDataTitleTv;
    private TextView commentTitleTv;
    private EditText nameEt;
    private EditText addressEt;
    private EditText phoneEt;
    private EditText emailEt;
    private EditText regNrEt;
    private EditText regNr2Et;
    /**
     * Static so the static nested picker fragments can set their text without a reference to this
     * fragment. They are assigned in initResources.
     */
    private static Button yearPickerBtn;
    private static Button yearPicker2Btn;
    private static Button inspectionPickerBtn;
    private CheckBox allowContactBtn;
    private TextView allowContactBtnTv;

    private ImageView step5IndicatorContactInfo;
    private ImageView step5IndicatorMyCar;
    private ImageView step5IndicatorMyNotes;

    private ImageView carIcon1;
    private ImageView carIcon2;

    private ImageView checkedIcon1;
    private ImageView checkedIcon2;

    private TextView car1ChildHeader;
    private TextView car2ChildHeader;
    /**
     * Car row last tapped in the car section: 1 or 2. It stays at the int default 0 until a row is
     * tapped.
     */
    private int whichCar;

    /**
     * Passes the message through setArguments, so it lives in the Bundle that Android keeps when
     * it re-creates the fragment.
     */
    public static final ReportingStep5Fragment newInstance(String message) {
        ReportingStep5Fragment reportingStep5Fragment = new ReportingStep5Fragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(EXTRA_MESSAGE, message);
        reportingStep5Fragment.setArguments(bundle);
        return reportingStep5Fragment;
    }

    /**
     * Replaces the models adapter and then turns a pending car1Model or car2Model request into
     * SetText flags. A following list pick, or the brand result in loadModels, is then routed to
     * that car. It does nothing while the fragment is detached.
     */
    private void setModelList() {
        if (getActivity() != null) {
            modelsAdapter = new ModelsAdapter(getActivity());
            modelsLv.setAdapter(modelsAdapter);

            // Example: after a car 1 brand pick raises car1Model, this branch sets
            // car1ModelSetText and car1BrandSetText to true and car1Model to false. If neither
            // request flag is set, the flags are left as they are and only the adapter and
            // listener are replaced.
            if (car1Model) {
                // The model button is blanked only when the fresh adapter is empty and no model id
                // is stored for car 1.
                if (modelsAdapter.getCount() == 0 && App.sharePreferences.getString("MY_CAR_MODEL_ID", "").length() == 0) {
                    modelBtn.setText("");
                }

                // A model without a stored brand is not shown. setupEditTexts also clears the
                // stored model in that case.
                if (App.sharePreferences.getString("MY_CAR_BRAND_ID", "").length() == 0) {
                    modelBtn.setText("");
                }

                car1ModelSetText = true;
                car1BrandSetText = true;
                car1Model = false;
            }

            else if (car2Model) {
                if (modelsAdapter.getCount() == 0 && App.sharePreferences.getString("MY_CAR_MODEL_ID2", "").length() == 0) {
                    model2Btn.setText("");
                }

                if (App.sharePreferences.getString("MY_CAR_BRAND_ID2", "").length() == 0) {
                    model2Btn.setText("");
                }

                car2ModelSetText = true;
                car2BrandSetText = true;
                car1ModelSetText = false; // a pick in the list is for car 2 now
                car1BrandSetText = false;
                car2Model = false;
            }

            NLog.d(TAG, "car1Model: " + car1Model + ", car2Model: " + car2Model);
            NLog.d(TAG, "car1ModelSetText: " + car1ModelSetText + ", car2ModelSetText: " + car2ModelSetText);
            NLog.d(TAG, "car1BrandSetText: " + car1BrandSetText + ", car2BrandSetText: " + car2BrandSetText);

            modelsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // One list and overlay serve both cars. A pick goes to whichever car's
                    // ModelSetText flag is raised, with car 1 tested first. Clearing the flag
                    // means the next pick needs a new request from a model button or a brand pick.
                    if (car1ModelSetText) {
                        modelBtn.setText(modelsAdapter.getItem(position).toString());
                        // Both the display name and the model id are stored for the chosen
                        // position, so the button text and the stored id stay paired.
                        updateDataField("MY_CAR_MODEL_NAME", modelsAdapter.getItem(position));
                        updateDataField("MY_CAR_MODEL_ID", modelsAdapter.getModelId(position));

                        modelsFl.setVisibility(View.GONE);
                        car1ModelSetText = false;
                    }

                    else if (car2ModelSetText) {
                        model2Btn.setText(modelsAdapter.getItem(position).toString());
                        updateDataField("MY_CAR_MODEL_NAME2", modelsAdapter.getItem(position));
                        updateDataField("MY_CAR_MODEL_ID2", modelsAdapter.getModelId(position));

                        modelsFl.setVisibility(View.GONE);
                        car2ModelSetText = false;
                    }

                    NLog.d(TAG, "car1ModelSetText: " + car1ModelSetText + ", car2ModelSetText: " + car2ModelSetText);
                }
            });

        }
    }

    /**
     * Prepares the brand list and its click handling. It also starts model loads for any brand
     * already stored, so the model list can be filled without a new brand pick.
     */
    private void setBrandList() {
        brandsLv.setAdapter(brandsAdapter);
        brandsAdapter = new BrandsAdapter(getActivity());

        // The index -1 tells the loadModels success handler that no list item was chosen, so no
        // brand fields are rewritten. If both cars have a stored brand, two loads run, and each
        // success rebuilds the models adapter.
        if (App.sharePreferences.getString("MY_CAR_BRAND_ID", "").length() > 0)
            loadModels(App.sharePreferences.getString("MY_CAR_BRAND_ID", ""), -1);
        if (App.sharePreferences.getString("MY_CAR_BRAND_ID2", "").length() > 0)
            loadModels(App.sharePreferences.getString("MY_CAR_BRAND_ID2", ""), -1);

        brandsLv.setAdapter(brandsAdapter);

        // A pick clears the chosen car's stored model, asks for that car's model list and starts
        // loading models for the picked brand. The brand name and id themselves are stored only
        // when that load succeeds.
        brandsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                if (car1Brand) {
                    if (App.sharePreferences.getString("MY_CAR_BRAND_ID", "") != brandsAdapter.getItem(position).getName()) {
                        modelBtn.setText("");
                        updateDataField("MY_CAR_MODEL_NAME", "");
                        updateDataField("MY_CAR_MODEL_ID", "");
                    }
                    // These writes run whatever the comparison above gives, so the car's stored
                    // model name and id are always empty after a brand pick.
                    updateDataField("MY_CAR_MODEL_NAME", "");
                    updateDataField("MY_CAR_MODEL_ID", "");

                    // Raising car1Model here is what makes the setModelList call inside the load's
                    // success handler set the car 1 SetText flags.
                    car1Model = true;
                    car1Brand = false;
                }
                else if (car2Brand) {
                    if (App.sharePreferences.getString("MY_CAR_BRAND_ID2", "") != brandsAdapter.getItem(position).getName()) {
                        model2Btn.setText("");
                        updateDataField("MY_CAR_MODEL_NAME2", "");
                        updateDataField("MY_CAR_MODEL_ID2", "");
                    }

                    updateDataField("MY_CAR_MODEL_NAME2", "");
                    updateDataField("MY_CAR_MODEL_ID2", "");

                    car2Model = true;
                    car2Brand = false;
                }

                NLog.d(TAG, "car1Brand: " + car1Brand + ", car2Brand: " +car2Brand);
                NLog.d(TAG, "car1Model: " + car1Model + ", car2Model: " + car2Model);
                // The list position is passed along so the success handler can read the brand name
                // and id from brandsAdapter at that same position. The overlay closes at once,
                // before the load finishes.
                loadModels(brandsAdapter.getItem(position).getId(), position);
                brandsFl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs LoadModelsAsync for one brand id and handles its outcome. On success it rebuilds the
     * model list and, when index is a real list position, stores the brand for the car whose
     * BrandSetText flag is up. On error it offers a retry with the same arguments, and on a
     * connection error it only closes the brand overlay.
     */
    private void loadModels(final String brandsId, final int index) {
        new LoadModelsAsync(brandsId, new NAsyncWithAuthendication.NAsyncWithAuthendicationListener() {
            @Override
            public void onUnAutherized(int tag) {
            }

            @Override
            public void onSuccess(int tag) {
                // The callback can arrive after the fragment has been detached. Without an
                // activity, all UI and preference work is skipped.
                if (getActivity() != null) {
                    // Must run before the flag checks below, because it consumes car1Model or
                    // car2Model and raises the BrandSetText flags they read. Example for car 2 at
                    // position 3: car2Model becomes car2BrandSetText = true, so the car 2 branch
                    // writes the name and id at position 3 and then clears the flag.
                    setModelList();

                        //===========================//
                       // Load brand and model name // (Set text)
                      //===========================//
                    // Car 1
                    if (car1BrandSetText) {
                        if (index != -1) { // -1 = models for a stored brand, no list item chosen
                            // The name and id come from the brand adapter at the list position
                            // that started this load. A load started with index -1 leaves the flag
                            // raised and writes nothing.
                            brandBtn.setText(brandsAdapter.getItem(index).getName().toString());

                            updateDataField("MY_CAR_BRAND_NAME", brandsAdapter.getItem(index).getName());
                            updateDataField("MY_CAR_BRAND_ID", brandsAdapter.getItem(index).getId());

                            car1BrandSetText = false;
                        }
                    }

                    // Car 2
                    else if (car2BrandSetText) {
                        if (index != -1) {
                            brand2Btn.setText(brandsAdapter.getItem(index).getName().toString());

                            updateDataField("MY_CAR_BRAND_NAME2", brandsAdapter.getItem(index).getName());
                            updateDataField("MY_CAR_BRAND_ID2", brandsAdapter.getItem(index).getId());

                            car2BrandSetText = false;
                        }
                    }

                    NLog.d(TAG, "car1BrandSetText: " + car1BrandSetText + ", car2BrandSetText: " + car2BrandSetText);

                }
            }

            // A failed load shows a dialog whose retry button calls loadModels again with the same
            // brand id and index.
            @Override
            public void onError(int tag) {
                if (getActivity() != null) {
                    showTryAgainDialog(brandsId, index);
                    brandsFl.setVisibility(View.GONE);
                }
            }

            // A connection error gives no retry dialog. It only closes the brand overlay.
            @Override
            public void onConnectionError(int tag) {
                if (getActivity() != null) {
                    brandsFl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAlways() {
            }
        }).execute();
    }

    /**
     * Returns the car row last tapped in the car section: 1, 2, or 0 if no row has been tapped
     * yet.
     */
    public int getCar() {
        return this.whichCar;
    }

    /**
     * Builds the no-internet dialog from translated texts. The right button repeats the model
     * load, the left button does nothing, and setCancelable(false) stops the dialog from being
     * dismissed any other way.
     */
    private void showTryAgainDialog(final String brandsId, final int index) {
        new TwoButtonsDialog(getActivity(), App.data.translation.utilNoInternetHeader, App.data.translation.utilNoInternetContent, App.data.translation.utilNoInternetCancelButton,
                App.data.translation.utilNoInternetTryAgainButton, new NBasicAlertDialog.NBasicAlertDialogListener() {
                    @Override
                    public void onLeftBtnClicked() {
                    }

                    @Override
                    public void onRightBtnClicked() {
                        loadModels(brandsId, index);
                    }
                }).setCancelable(false);
    }

    /**
     * Refills every field from preferences before the base class resumes, so values stored by the
     * picker dialogs or elsewhere show up again.
     */
    @Override
    public void onResume() {
        setupEditTexts();
        super.onResume();
    }

    /**
     * Reports whether the brand list overlay is showing. Only VISIBLE counts; GONE and INVISIBLE
     * both give false.
     */
    public boolean getIsBrandVisible() {
        return (brandsFl.getVisibility() == View.VISIBLE);
    }

    /**
     * Shows or hides the brand list overlay. Hiding it does not clear car1Brand or car2Brand.
     */
    public void setIsBrandVisible(boolean isVisible) {
        if (isVisible) {
            brandsFl.setVisibility(View.VISIBLE);
        } else {
            brandsFl.setVisibility(View.GONE);
        }
    }


    /**
     * Reruns setFragment, which rebuilds both lists and attaches every click handler again.
     */
    public void dispatchResume() {
        setFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * carNo picks the car (1 or 2) whose year is written when a date is set. This needs an
     * attached activity for its support fragment manager.
     */
    public void showYearPickerDialog(int carNo) {
        DialogFragment newFragment = new YearPickerFragment(carNo);
        newFragment.show(getActivity().getSupportFragmentManager(), "yearPicker");
    }

    /**
     * Opens the inspection date dialog under the tag "datePicker".
     */
    public void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * Date dialog trimmed to its year field. onDateSet stores the year for the car number held in
     * the arguments.
     */
    @SuppressLint("ValidFragment")
    public static class YearPickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {
        /**
         * Filled from the arguments in onCreate. Any value other than 1 or 2 reaches the error
         * toast in onDateSet.
         */
        int carNo = 0;

        public YearPickerFragment() {
            super();
        }

        /**
         * carNo is stored in the arguments Bundle rather than only in a field, so it survives when
         * the system re-creates the dialog through the empty constructor.
         */
        public YearPickerFragment(int car_no) {
            super();
            Bundle arguments = new Bundle();
            arguments.putInt("carNo", car_no);
            setArguments(arguments);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            carNo = getArguments().getInt("carNo"); // kept in the arguments when the dialog is re-created
        }

        @SuppressLint("NewApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use January 1st of the current year as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar months are zero-based, so 0 with day 1 starts the picker on January 1 of
            // the current year.
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, 0, 1);
            dialog.setTitle("");
            // On API 11 and later the picker cannot go past the current moment, so future years
            // cannot be chosen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                dialog.getDatePicker().setMaxDate(new Date().getTime());
            }

            // Make year only
            try {
                // Scans the dialog's own declared fields for the named picker fields. In the
                // matched picker, any field named as a day or month picker or spinner is set to
                // GONE, so only the year stays visible.
                Field[] datePickerDialogFields = dialog.getClass().getDeclaredFields();
                for (Field datePickerDialogField : datePickerDialogFields) {
                    if (datePickerDialogField.getName().equals("mDatePicker") ||
                            datePickerDialogField.getName().equals("mYearSpinner")) {
                        datePickerDialogField.setAccessible(true);
                        DatePicker datePicker = (DatePicker) datePickerDialogField.get(dialog);
                        Field datePickerFields[] = datePickerDialogField.getType()
                                .getDeclaredFields();
                        for (Field datePickerField : datePickerFields) {
                            if ("mDayPicker".equals(datePickerField.getName()) ||
                                    "mDaySpinner".equals(datePickerField.getName()) ||
                                    "mMonthPicker".equals(datePickerField.getName()) ||
                                    "mMonthSpinner".equals(datePickerField.getName())) {
                                datePickerField.setAccessible(true);
                                Object dayPicker = new Object();
                                dayPicker = datePickerField.get(datePicker);

                                ((View) dayPicker).setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // Returned from inside the try once the fields are hidden. The return after the
                // catch serves the failure path.
                return dialog;
            } catch (Exception e) {
                // Any reflection failure, such as a cast or access error, is logged and the dialog
                // is still shown, possibly with day and month visible.
                NLog.e(e);
            }

            //==============//
           // End Year only //
          //==============//

            return dialog;
        }

        /**
         * Only the year is used: it is shown on the car's year button and committed under
         * MY_CAR_YEAR or MY_CAR_YEAR2 as a decimal string.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (carNo == 1) {
                yearPickerBtn.setText("" + year);
                SharedPreferences.Editor editor = App.sharePreferences.edit();
                editor.putString("MY_CAR_YEAR", "" + year);
                editor.commit();

            } else if (carNo == 2) {
                yearPicker2Btn.setText("" + year);
                SharedPreferences.Editor editor = App.sharePreferences.edit();
                editor.putString("MY_CAR_YEAR2", "" + year);
                editor.commit();
            } else {
                // Reached when carNo is neither 1 nor 2. Nothing is stored, and the toast shows
                // the bad number.
                NToast.execute(getActivity(), "Yearpicker error: " + carNo);
            }
        }
    }

    /**
     * Full date dialog for the last inspection, starting on today and capped at today where the
     * API allows.
     */
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        @SuppressLint("NewApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            dialog.setTitle(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Blocks dates after the current moment, on API 11 and later only.
                dialog.getDatePicker().setMaxDate(new Date().getTime());
            }
            return dialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // month from the picker is zero-based
            String inspectionString = App.data.translation.utilCarLastVehicleInspectionDate + day + "/" + (month + 1) + "/" + year;
            // The button text is the translated label followed directly by day/month/year, without
            // padding. For example, day 5 with month index 2 gives the label, then "5/3/" and the
            // year.
            inspectionPickerBtn.setText(inspectionString);
            SharedPreferences.Editor editor = App.sharePreferences.edit();
            // The whole labelled string is stored, not a date value, and setupEditTexts shows it
            // on the button unchanged.
            editor.putString("MY_CAR_INSPECTED", inspectionString);
            editor.commit();
        }

    }

    /**
     * Binds every view, wires the overlay dismissal, the keyboard-hidden validation and the
     * contact checkbox, fills fields from preferences, and then sets translated titles, hints and
     * fonts.
     */
    @Override
    public void initResources(final View parentView) {
        checkedIcon1 = (ImageView) parentView.findViewById(R.id.step5_car1_child_checkicon_iv);
        checkedIcon2 = (ImageView) parentView.findViewById(R.id.step5_car2_child_checkicon_iv);

        mydataGroupLl = (LinearLayout) parentView.findViewById(R.id.step5_mydata_group_ll);
        mydataChildrenLl = (LinearLayout) parentView.findViewById(R.id.step5_mydata_children_ll);

        car1ChildrenLl = (LinearLayout) parentView.findViewById(R.id.step5_cardata_children_car1_ll);
        car2ChildrenLl = (LinearLayout) parentView.findViewById(R.id.step5_cardata_children_car2_ll);

        cardataChildren1Ll = (LinearLayout) parentView.findViewById(R.id.step5_cardata_children1_ll);
        cardataChildren2Ll = (LinearLayout) parentView.findViewById(R.id.step5_cardata_children2_ll);

        cardataGroupLl = (LinearLayout) parentView.findViewById(R.id.step5_cardata_group_ll);

        commentsGroupLl = (LinearLayout) parentView.findViewById(R.id.step5_comments_group_ll);

        modelsFl = (RelativeLayout) parentView.findViewById(R.id.models_fl);
        brandsFl = (RelativeLayout) parentView.findViewById(R.id.brands_fl);

        myAutoTitleTv = (TextView) parentView.findViewById(R.id.step5_my_auto_title_tv);
        myDataTitleTv = (TextView) parentView.findViewById(R.id.step5_my_data_title_tv);
        commentTitleTv = (TextView) parentView.findViewById(R.id.step5_comment_title_tv);
        uploadBodyTv = (TextView) parentView.findViewById(R.id.step5_upload_body_Tv);
        nameEt = (EditText) parentView.findViewById(R.id.name_et);
        addressEt = (EditText) parentView.findViewById(R.id.address_et);
        phoneEt = (EditText) parentView.findViewById(R.id.phone_et);
        emailEt = (EditText) parentView.findViewById(R.id.email_et);
        regNrEt = (EditText) parentView.findViewById(R.id.step5_regnr_et);
        regNr2Et = (EditText) parentView.findViewById(R.id.step5_regnr2_et);
        brandBtn = (Button) parentView.findViewById(R.id.step5_brand_btn);
        brand2Btn = (Button) parentView.findViewById(R.id.step5_brand2_btn);
        modelBtn = (Button) parentView.findViewById(R.id.step5_model_picker_btn);
        model2Btn = (Button) parentView.findViewById(R.id.step5_model_picker2_btn);
        commentsEt = (EditText) parentView.findViewById(R.id.step5_comments_et);

        yearPickerBtn = (Button) parentView.findViewById(R.id.step5_year_picker_btn);
        yearPicker2Btn = (Button) parentView.findViewById(R.id.step5_year_picker2_btn);
        inspectionPickerBtn = (Button) parentView.findViewById(R.id.step5_inspection_date_btn);
        allowContactBtn = (CheckBox) parentView.findViewById(R.id.step5_allow_contant_cb);
        allowContactBtnTv = (TextView) parentView.findViewById(R.id.step5_allow_contant_cb_text);

        modelsLv = (ListView) this.parentView.findViewById(R.id.models_lv);
        brandsLv = (ListView) this.parentView.findViewById(R.id.brands_lv);

        step5IndicatorContactInfo = (ImageView) this.parentView.findViewById(R.id.step5_my_data_indicator_iv);
        step5IndicatorMyCar = (ImageView) this.parentView.findViewById(R.id.step5_my_auto_indicator_iv);
        step5IndicatorMyNotes = (ImageView) this.parentView.findViewById(R.id.step5_comment_indicator_iv);

        // Car title headers
        car1ChildHeader = (TextView) this.parentView.findViewById(R.id.step5_car1_tv);
        car2ChildHeader = (TextView) this.parentView.findViewById(R.id.step5_car2_tv);

        // Tapping the overlay around a list hides it
        brandsFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brandsFl.setVisibility(View.GONE);
            }
        });

        modelsFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modelsFl.setVisibility(View.GONE);
            }
        });

        // Each time the soft keyboard hides, the email and phone fields are validated, so their
        // error marks update as the user finishes typing.
        NKeyboardController.setOnKeyboardListener(getActivity(), new NKeyboardController.NKeyboardShowingListener() {

            @Override
            public void onKeyboardShown() {
            }

            @Override
            public void onKeyboardHidden() {
                // Validate the entries when the keyboard is hidden
                validateEntries();
            }
        });

        setupEditTexts();
        // The checkbox starts from the stored choice, which defaults to false.
        allowContactBtn.setChecked(App.sharePreferences.getBoolean("MY_DATA_ALLOW_CONTACT", false));
        allowContactBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Contact cannot be allowed without an email. The box is unchecked again, the
                // email field is marked with an empty error text, and nothing is posted for the
                // attempted check.
                if (isChecked && emailEt.getEditableText().length() == 0)  {
                    emailEt.setError("");
                    allowContactBtn.setChecked(false);
                    return;
                }
                // Keeps a reference to this listener so that onAlways can detach it, revert the
                // box and then attach the same listener again.
                final CompoundButton.OnCheckedChangeListener listener = this;
                new PostAllowContactAsync(isChecked, new NAsyncWithAuthendication.NAsyncWithAuthendicationListener() {
                    @Override
                    public void onSuccess(int tag) {
                        // The choice is stored only after a successful post. onAlways compares
                        // against this stored value to decide whether to revert.
                        if (getActivity() != null)
                            updateDataField("MY_DATA_ALLOW_CONTACT", isChecked);
                    }

                    @Override
                    public void onConnectionError(int tag) {
                    }

                    @Override
                    public void onError(int tag) {
                    }

                    @Override
                    public void onUnAutherized(int tag) {
                    }

                    @Override
                    public void onAlways() {
                        if (getActivity() != null && isChecked != App.sharePreferences.getBoolean("MY_DATA_ALLOW_CONTACT", false)) { // The post failed: back to the stored choice, not posted again
                            allowContactBtn.setOnCheckedChangeListener(null);
                            allowContactBtn.setChecked(!isChecked);
                            allowContactBtn.setOnCheckedChangeListener(listener);
                            // The dialog has a single OK button and cannot be cancelled.
                            new OneButtonDialog(getActivity(), App.data.translation.utilNoInternetHeader, App.data.translation.utilNoInternetContent, App.data.translation.utilOk, null).setCancelable(false);
                        }
                    }
                }).execute();
            }
        });

        // All labels and hints come from App.data.translation, so that data must be loaded before
        // this runs.
        uploadBodyTv.setText(App.data.translation.registerDamagePageSendingMailDone);

        myDataTitleTv.setText(App.data.translation.utilContactInformation);
        myAutoTitleTv.setText(App.data.translation.utilMyCar);
        commentTitleTv.setText(App.data.translation.registerDamagePageMyNotes);

        nameEt.setHint(App.data.translation.utilNamePlaceholder);
        addressEt.setHint(App.data.translation.utilAddressPlaceholder);
        phoneEt.setHint(App.data.translation.utilTelephonePlaceholder);
        emailEt.setHint(App.data.translation.utilEmail);
        // Hints for the registration fields are shown in upper case, to match the upper-case
        // values that setupEditTexts fills in.
        regNrEt.setHint(App.data.translation.utilRegistrationNumberPlaceholder.toUpperCase());
        regNr2Et.setHint(App.data.translation.utilRegistrationNumberPlaceholder.toUpperCase());
        brandBtn.setHint(App.data.translation.utilCarBrandPlaceholder);
        brand2Btn.setHint(App.data.translation.utilCarBrandPlaceholder);
        modelBtn.setHint(App.data.translation.utilCarModelPlaceholder);
        model2Btn.setHint(App.data.translation.utilCarModelPlaceholder);
        commentsEt.setHint(App.data.translation.registerDamagePageInsertNotesPlaceholder);
        yearPickerBtn.setHint(App.data.translation.utilCarCreationDatePlaceholder);
        yearPicker2Btn.setHint(App.data.translation.utilCarCreationDatePlaceholder);
        inspectionPickerBtn.setHint(App.data.translation.utilCarLastVehicleInspectionDatePlaceholder);
        allowContactBtnTv.setText(App.data.translation.utilCodanContact);

        car1ChildHeader.setText(App.data.translation.registerDamagePageStep5Car1);
        car2ChildHeader.setText(App.data.translation.registerDamagePageStep5Car2);

        // The other text views get the same 'r' font in setupEditTexts and setFragment.
        App.setFont('r', uploadBodyTv, allowContactBtnTv, brand2Btn, yearPickerBtn, yearPicker2Btn, inspectionPickerBtn, commentsEt, myDataTitleTv, myAutoTitleTv, commentTitleTv, car1ChildHeader, car2ChildHeader);
    }

    /**
     * Copies stored values into the fields and buttons, enforces the rule that a model needs a
     * brand, sets the car headers and then attaches watchers that store each edit. It runs from
     * initResources and again on every resume.
     */
    private void setupEditTexts() {
        NLog.s();
        App.setFont('r', nameEt, addressEt, phoneEt, emailEt, brandBtn, modelBtn, model2Btn, regNrEt, regNr2Et);
        nameEt.setText(App.sharePreferences.getString("MY_DATA_NAME", ""));
        addressEt.setText(App.sharePreferences.getString("MY_DATA_ADDRESS", ""));
        phoneEt.setText(App.sharePreferences.getString("MY_DATA_PHONE", ""));
        emailEt.setText(App.sharePreferences.getString("MY_DATA_EMAIL", ""));
        regNrEt.setText(App.sharePreferences.getString("MY_CAR_REGNR", "").toUpperCase());
        // Registration numbers are shown upper-cased, while the stored value keeps whatever case
        // was typed.
        regNr2Et.setText(App.sharePreferences.getString("MY_CAR_REGNR2", "").toUpperCase());

        // Can't set model if brand is not set
        if (App.sharePreferences.getString("MY_CAR_BRAND_ID", "").length() == 0) {
            updateDataField("MY_CAR_MODEL_NAME", "");
            updateDataField("MY_CAR_MODEL_ID", "");
        }

        // Same rule for car 2: with no brand id stored, its stored model is cleared.
        if (App.sharePreferences.getString("MY_CAR_BRAND_ID2" , "").length() == 0) {
            updateDataField("MY_CAR_MODEL_NAME2", "");
            updateDataField("MY_CAR_MODEL_ID2", "");
        }

        // Set car headline if brand exists
        if (App.sharePreferences.getString("MY_CAR_BRAND_NAME", "").length() > 0)
            car1ChildHeader.setText(App.sharePreferences.getString("MY_CAR_BRAND_NAME", "").toUpperCase());

        // Car 2's header shows its stored brand name in upper case. Otherwise it keeps the
        // translated "car 2" title.
        if (App.sharePreferences.getString("MY_CAR_BRAND_NAME2", "").length() > 0)
            car2ChildHeader.setText(App.sharePreferences.getString("MY_CAR_BRAND_NAME2", "").toUpperCase());

        // Empty stored values leave the buttons blank, which shows the hints set in initResources.
        brandBtn.setText(App.sharePreferences.getString("MY_CAR_BRAND_NAME", ""));
        modelBtn.setText(App.sharePreferences.getString("MY_CAR_MODEL_NAME", ""));
        yearPickerBtn.setText(App.sharePreferences.getString("MY_CAR_YEAR", ""));

        brand2Btn.setText(App.sharePreferences.getString("MY_CAR_BRAND_NAME2", ""));
        model2Btn.setText(App.sharePreferences.getString("MY_CAR_MODEL_NAME2", ""));
        yearPicker2Btn.setText(App.sharePreferences.getString("MY_CAR_YEAR2", ""));
        inspectionPickerBtn.setText(App.sharePreferences.getString("MY_CAR_INSPECTED", ""));

        // Added after the fields are filled. From then on every change writes the field's whole
        // text to its key. commentsEt is not refilled here, but its text is still stored under
        // MY_COMMENT.
        addTextWatcher(nameEt, "MY_DATA_NAME");
        addTextWatcher(addressEt, "MY_DATA_ADDRESS");
        addTextWatcher(phoneEt, "MY_DATA_PHONE");
        addTextWatcher(emailEt, "MY_DATA_EMAIL");
        addTextWatcher(regNrEt, "MY_CAR_REGNR");
        addTextWatcher(regNr2Et, "MY_CAR_REGNR2");
        addTextWatcher(commentsEt, "MY_COMMENT");
    }

    /**
     * Stores the field's full text under KEY after each change. Clearing the field therefore
     * stores an empty string rather than removing the key.
     */
    private void addTextWatcher(final EditText editText, final String KEY) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDataField(KEY, s.toString());
            }
        });
    }

    /**
     * commit writes synchronously on the calling thread and blocks until the write is done, so a
     * value is stored before the next line runs.
     */
    private void updateDataField(final String KEY, final String VALUE) {
        SharedPreferences.Editor editor = App.sharePreferences.edit();
        editor.putString(KEY, VALUE);
        editor.commit();
    }

    /**
     * Boolean variant, used for the allow-contact choice.
     */
    private void updateDataField(final String KEY, final boolean VALUE) {
        SharedPreferences.Editor editor = App.sharePreferences.edit();
        editor.putBoolean(KEY, VALUE);
        editor.commit();
    }

    /**
     * Returns true only when both email and phone have text. An empty email is marked and the
     * phone is not checked at all. Example: email "a" with an empty phone marks the phone and
     * returns false. The null checks let this run before initResources; if neither field is bound
     * yet, it returns true.
     */
    public boolean validateEntries() {
        boolean isValid = false;

        if (emailEt != null && emailEt.getEditableText().toString().length() == 0) {
            emailEt.setError("");
        } else {
            if (emailEt != null)
                emailEt.setError(null);

            if (phoneEt != null && phoneEt.getEditableText().toString().length() == 0) phoneEt.setError("");
            else {
                if (phoneEt != null) phoneEt.setError(null);
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * Rebuilds the brand and model lists first, so modelsAdapter exists before the model buttons
     * can read it. Then it attaches the handlers for all buttons and section headers.
     */
    @Override
    public void setFragment() {
        setBrandList();
        setModelList();

        // Buttons on click listeners
        modelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request flag is raised before the count check. With an empty list it stays
                // raised until the next setModelList call.
                car1Model = true;
                // An empty models adapter means no models are loaded for any brand yet, so the
                // user is told to choose a brand first.
                if (modelsAdapter.getCount() > 0) {
                    setModelList();
                    modelsFl.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getBaseContext(), App.data.translation.utilCarNoBrandChosen, Toast.LENGTH_LONG).show();
                }

                NLog.d(TAG, "In modelOnCLick");
            }
        });

        brandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the brand list for car 1. car2Brand is not cleared here; the click handler
                // tests car 1 first anyway.
                brandsFl.setVisibility(View.VISIBLE);
                car1Brand = true;
            }
        });

        model2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                car2Model = true;
                if (modelsAdapter.getCount() > 0) {
                    setModelList();
                    modelsFl.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getBaseContext(), App.data.translation.utilCarNoBrandChosen, Toast.LENGTH_LONG).show();
                }
            }
        });

        brand2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // car1Brand is cleared so that the brand pick routes to car 2.
                car2Brand = true;
                car1Brand = false;
                brandsFl.setVisibility(View.VISIBLE);
            }
        });

        // Contact information group header
        mydataGroupLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Check if one of the car views is open. If so, close it:
                if ((cardataChildren1Ll.getVisibility() == View.VISIBLE) | (cardataChildren2Ll.getVisibility() == View.VISIBLE)) {
                    // Opening or closing the contact section first closes both car detail panels.
                    // The car rows themselves stay as they are.
                    cardataChildren1Ll.setVisibility(View.GONE);
                    cardataChildren2Ll.setVisibility(View.GONE);
                }

                // Toggles the contact fields, with the arrow pointing up when open and down when
                // closed.
                if (mydataChildrenLl.getVisibility() == View.GONE) {
                    mydataChildrenLl.setVisibility(View.VISIBLE);
                    step5IndicatorContactInfo.setImageResource(R.drawable.img_arrow_up);
                } else {
                    mydataChildrenLl.setVisibility(View.GONE);
                    step5IndicatorContactInfo.setImageResource(R.drawable.img_arrow_down);
                }
            }
        });

        commentsGroupLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if one of the car views is open. If so, close it:
                if ((cardataChildren1Ll.getVisibility() == View.VISIBLE) | (cardataChildren2Ll.getVisibility() == View.VISIBLE)) {
                    cardataChildren1Ll.setVisibility(View.GONE);
                    cardataChildren2Ll.setVisibility(View.GONE);
                }

                // The notes field itself is toggled, and the arrow icon follows it.
                if (commentsEt.getVisibility() == View.GONE) {
                    commentsEt.setVisibility(View.VISIBLE);
                    step5IndicatorMyNotes.setImageResource(R.drawable.img_arrow_up);
                } else {
                    commentsEt.setVisibility(View.GONE);
                    step5IndicatorMyNotes.setImageResource(R.drawable.img_arrow_down);
                }
            }
        });

        // The first tap shows both car rows and attaches their tap handlers. A tap while car 2's
        // row is showing hides both rows and both detail panels.
        cardataGroupLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Show the car 1 row; tapping it toggles the car 1 data
                if (car1ChildrenLl.getVisibility() == View.GONE) {
                    car1ChildrenLl.setVisibility(View.VISIBLE);
                    step5IndicatorMyCar.setImageResource(R.drawable.img_arrow_up);

                    // Attached every time the row is shown. setOnClickListener replaces the
                    // earlier handler, so only one is ever active.
                    car1ChildrenLl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marks car 1 as selected with the highlight colour and check icon,
                            // and resets car 2's row to the plain background.
                            whichCar = 1;
                            car1ChildrenLl.setBackgroundColor(getResources().getColor(R.color.color_yellow_light));
                            car2ChildrenLl.setBackgroundColor(getResources().getColor(R.color.color_light_cream_background));
                            checkedIcon2.setVisibility(View.GONE);
                            checkedIcon1.setVisibility(View.VISIBLE);

                            // Only one car's detail panel is open at a time: car 2's panel closes
                            // before car 1's is toggled.
                            if (cardataChildren2Ll.getVisibility() == View.VISIBLE){
                                cardataChildren2Ll.setVisibility(View.GONE);
                            }

                            if (cardataChildren1Ll.getVisibility() == View.GONE)
                                cardataChildren1Ll.setVisibility(View.VISIBLE);
                            else {
                                cardataChildren1Ll.setVisibility(View.GONE);
                                cardataChildren2Ll.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                // Show the car 2 row; tapping it toggles the car 2 data
                if (car2ChildrenLl.getVisibility() == View.GONE) {
                    car2ChildrenLl.setVisibility(View.VISIBLE);
                    step5IndicatorMyCar.setImageResource(R.drawable.img_arrow_up);

                    car2ChildrenLl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Car 2 mirrors car 1: it becomes selected, and its panel opens while
                            // car 1's closes.
                            whichCar = 2;
                            car2ChildrenLl.setBackgroundColor(getResources().getColor(R.color.color_yellow_light));
                            car1ChildrenLl.setBackgroundColor(getResources().getColor(R.color.color_light_cream_background));
                            checkedIcon1.setVisibility(View.GONE);
                            checkedIcon2.setVisibility(View.VISIBLE);

                            if (cardataChildren1Ll.getVisibility() == View.VISIBLE){
                                cardataChildren1Ll.setVisibility(View.GONE);
                            }
                            if (cardataChildren2Ll.getVisibility() == View.GONE)
                                cardataChildren2Ll.setVisibility(View.VISIBLE);
                            else {
                                cardataChildren2Ll.setVisibility(View.GONE);
                            }
                        }
                    });

                } else {
                    // Reached when car 2's row was already showing. Example: the first header tap
                    // shows both rows, and the second lands here and collapses the whole car
                    // section.
                    car1ChildrenLl.setVisibility(View.GONE);
                    car2ChildrenLl.setVisibility(View.GONE);
                    cardataChildren1Ll.setVisibility(View.GONE);
                    cardataChildren2Ll.setVisibility(View.GONE);
                    step5IndicatorMyCar.setImageResource(R.drawable.img_arrow_down);
                }
            }
        });

        yearPickerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the year dialog to store the year for car 1.
                showYearPickerDialog(1);
            }
        });

        yearPicker2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the year dialog to store the year for car 2.
                showYearPickerDialog(2);
            }
        });

        inspectionPickerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        // Applies the 'r' font again, alongside setupEditTexts and initResources.
        App.setFont('r', myDataTitleTv, nameEt, addressEt, phoneEt, emailEt);
    }

    /**
     * Layout that the base fragment inflates and whose views initResources looks up.
     */
    @Override
    public int getLayoutResource() {
        return R.layout.include_reporting_step5;
    }

}
