/*
 * Keeps a two-tab form in sync with App.sharePreferences: one tab holds the user's details, push
 * and contact consent, and the other holds one or two cars with brand, model, year, registration
 * number, inspection date and photo. Every edit is written to its preference key at once, through
 * updateDataField, the text watchers or the picker callbacks. The same keys refill the widgets in
 * setupEditTexts. Brand and model choices go through overlay lists and the flag chain
 * car1Brand/car2Brand, then car1Model/car2Model, then car1BrandSetText/car1ModelSetText (or the
 * car 2 pair), which loadModels and setModelList use to pick the car to write. Car photos come
 * from the gallery or the camera and are scaled and centre-cropped to a strip as wide as the
 * screen.
 */
package dk.veldetec.bilen_privat.mydata;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.tasks.NAsyncWithAuthendication;
import dk.taltaren.utils.NLog;
import dk.taltaren.utils.NToast;
import dk.taltaren.widgets.dialogs.alert.NBasicAlertDialog;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.MainFragmentActivity;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.baseactivities.BaseFragment;
import dk.veldetec.bilen_privat.util.Rotator;
import dk.veldetec.bilen_privat.util.dialogs.OneButtonDialog;
import dk.veldetec.bilen_privat.util.dialogs.TwoButtonsDialog;
import dk.veldetec.bilen_privat.util.tasks.LoadModelsAsync;
import dk.veldetec.bilen_privat.util.tasks.PostAllowContactAsync;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

/**
 * Fragment that holds the views, flags and preference writes behind the user-data and car screens;
 * the static nested picker dialogs write their results back through the static Button fields
 * below.
 */
public class MyDataFragment extends BaseFragment {

    private ScrollView mydataSV;
    private ToggleButton myDataTbtn;
    private ToggleButton myCarTbtn;
    private TextView aboutTitleTv;
    private TextView myDataTitleTv;
    private TextView myDataBodyTv;
    private TextView myCarTitleTv;
    private TextView myCarBodyTv;
    private FrameLayout myDataFl;
    private FrameLayout myCarFl;

    /**
     * Static so that the static nested YearPickerFragment and DatePickerFragment, which hold no
     * reference to this fragment, can set the picked text on these buttons.
     */
    private static Button yearPickerBtn;
    private static Button yearPickerBtn2;
    /**
     * Shows the chosen insurance company; companiesFl is the overlay list it opens.
     */
    private static Button companyBtn;
    private RelativeLayout companiesFl;
    private static Button inspectionPickerBtn;
    private RelativeLayout modelsFl;
    private RelativeLayout brandsFl;

    private ListView modelsLv;
    private ListView brandsLv;

    /**
     * Created in setBrandList and setModelList; onResume and the list click listeners expect them
     * to be non-null by then.
     */
    private BrandsAdapter brandsAdapter;
    private ModelsAdapter modelsAdapter;
    private CompaniesAdapter companiesAdapter;

    private static Button myCarBrandBtn;
    private static Button myCarBrandBtn2;

    private static Button myCarModelBtn;
    private static Button myCarModelBtn2;
    private EditText myCarRegNrEt;
    private EditText myCarRegNr2Et;
    // Registration fields
    private EditText myNameEt;
    private EditText myAddressEt;
    private EditText myPhoneEt;
    private EditText emailEt;
    private LinearLayout myDataPrimaryLayout;
    private CheckBox allowPushCb;
    private CheckBox allowContactCb;
    private TextView allowPushCbTextTv;
    private TextView allowContactCbTextTv;
    /**
     * Set to false after the first model-list opening on API 14/15, so the layout workaround in
     * the model button listeners runs at most once.
     */
    private boolean firstRun = true;
    /**
     * Set by the brand buttons to mark which car the next brand pick is for; the brand list click
     * clears it and sets the matching carNModel flag.
     */
    private boolean car1Brand;
    private boolean car2Brand;
    /**
     * Pending flags read by setModelList: when set, the next model-list rebuild arms the matching
     * SetText flags and then clears this one.
     */
    private boolean car1Model;
    private boolean car2Model;

    /**
     * Armed by setModelList; the BrandSetText flag lets loadModels' success callback write the
     * brand, and the ModelSetText flag lets the model list click write the model, each for the car
     * it names.
     */
    private boolean car1BrandSetText;
    private boolean car2BrandSetText;
    private boolean car1ModelSetText;
    private boolean car2ModelSetText = false;

    private static String TAG = MyDataFragment.class.getSimpleName();

    /**
     * Request codes for startActivityForResult; onActivityResult and setImage use them to tell car
     * 1's photo from car 2's.
     */
    private static final int SELECT_PICTURE = 1;
    private static final int SELECT_PICTURE2 = 2;
    private ImageButton myCarImage1;
    private ImageButton myCarImage2;
    private Bitmap car1Bitmap;
    private Bitmap car2Bitmap;

    private TextView myCarAddSecondTv;
    private LinearLayout myCarSecondCarLl;
    private LinearLayout myCarSecondCarClickViewLl;

    private boolean showSecondCar = false;

    /**
     * Target size in pixels shared by both car images; zero until initResources sets them, and
     * setMyCarImages and setImage return without doing anything while either is below 1.
     */
    private int car1Width = 0;
    private int car1Heigth = 0;


    private Drawable currImage;
    /**
     * Default empty-car icon, loaded in setFragment.
     */
    private Drawable defImage;
    private ImageView myCarTrashIv;
    private ImageView myCarTrash2Iv;

    private WeatherServiceDialogFragment weatherServiceDialogFragment;
    private TextView weatherService;


    /**
     * Sets the brands to the [Brand] list.
     */
    private void setBrandList() {

        // Found through the activity's view hierarchy, so this needs the fragment's view to be
        // attached to the activity.
        brandsLv = (ListView) getActivity().findViewById(R.id.my_car_brands_lv);
        brandsAdapter = new BrandsAdapter(getActivity());

        // Starts a model load for each stored brand with index -1, which refreshes the model list
        // but never rewrites a brand button or brand key.
        if (App.sharePreferences.getString("MY_CAR_BRAND_ID", "").length() > 0) {
            loadModels(App.sharePreferences.getString("MY_CAR_BRAND_ID", ""), -1);
        }

        if (App.sharePreferences.getString("MY_CAR_BRAND_ID2", "").length() > 0) {
            loadModels(App.sharePreferences.getString("MY_CAR_BRAND_ID2", ""), -1);
        }

        brandsLv.setAdapter(brandsAdapter);
        // Runs only while the brands overlay is open; car1Brand or car2Brand, set by the brand
        // buttons, decides which car the pick belongs to.
        brandsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {

                if (car1Brand) {

                    if (App.sharePreferences.getString("MY_CAR_BRAND_ID", "") != brandsAdapter.getItem(index).getName()) {
                        myCarModelBtn.setText("");
                        updateDataField("MY_CAR_MODEL_NAME", "");
                        updateDataField("MY_CAR_MODEL_ID", "");
                    }

                    // Runs whatever the check above decides, so any brand pick for car 1, even the
                    // same brand again, clears the stored model name and ID and forces a new model
                    // choice.
                    updateDataField("MY_CAR_MODEL_NAME", "");
                    updateDataField("MY_CAR_MODEL_ID", "");

                    // Hands the pick over to setModelList, which the load started below calls on
                    // success; there car1Model arms car1BrandSetText and car1ModelSetText.
                    car1Model = true;
                    car1Brand = false;

                } else if (car2Brand) {

                    if (App.sharePreferences.getString("MY_CAR_BRAND_ID2", "") != brandsAdapter.getItem(index).getName()) {
                        myCarModelBtn2.setText("");
                        updateDataField("MY_CAR_MODEL_NAME2", "");
                        updateDataField("MY_CAR_MODEL_ID2", "");
                    }

                    updateDataField("MY_CAR_MODEL_NAME2", "");
                    updateDataField("MY_CAR_MODEL_ID2", "");

                    car2Model = true;
                    car2Brand = false;

                }

                NLog.d(TAG, "car1Brand: " + car1Brand + ", car2Brand: " + car2Brand);
                NLog.d(TAG, "car1Model: " + car1Model + ", car2Model: " + car2Model);

                // Passing the real list index, not -1, is what lets loadModels' success callback
                // write this brand's name and ID; the overlay is hidden before the load finishes.
                loadModels(brandsAdapter.getItem(index).getId(), index);
                brandsFl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets the models to the [Model] list.
     */
    private void setModelList() {

        // Also called from the async success callback, when the fragment may already be detached;
        // nothing happens then.
        if (getActivity() != null) {
            // A fresh adapter on every call, so the list shows whatever model data is current when
            // the load finishes.
            modelsAdapter = new ModelsAdapter(getActivity());
            modelsLv.setAdapter(modelsAdapter);

            if (car1Model) {

                // Clears car 1's model button when there are no models and no stored model ID, or
                // below, when no brand is stored at all.
                if (((modelsAdapter.getCount() == 0) && App.sharePreferences.getString("MY_CAR_MODEL_ID", "").length() == 0)) {
                    myCarModelBtn.setText("");
                }

                if (App.sharePreferences.getString("MY_CAR_BRAND_ID", "").length() == 0) {
                    myCarModelBtn.setText("");
                }

                // Trace: brand pick sets car1Model and calls loadModels(id, index); onSuccess
                // calls this method, which arms both flags here; onSuccess then sees
                // car1BrandSetText with index not -1 and writes the brand, while car1ModelSetText
                // waits for the model list click.
                car1ModelSetText = true;
                car1BrandSetText = true;
                car1Model = false;
            } else if (car2Model) {

                if (((modelsAdapter.getCount() == 0) && App.sharePreferences.getString("MY_CAR_MODEL_ID2", "").length() == 0)) {
                    myCarModelBtn2.setText("");
                }

                if (App.sharePreferences.getString("MY_CAR_BRAND_ID2", "").length() == 0) {
                    myCarModelBtn2.setText("");
                }

                car2ModelSetText = true;
                car2BrandSetText = true;
                car2Model = false;
            }


            NLog.d(TAG, "car1Model: " + car1Model + ", car2Model: " + car2Model);
            NLog.d(TAG, "car1ModelSetText: " + car1ModelSetText + ", car2ModelSetText: " + car2ModelSetText);
            NLog.d(TAG, "car1BrandSetText: " + car1BrandSetText + ", car2BrandSetText: " + car2BrandSetText);

            // Car 1 wins when both ModelSetText flags are set; each branch clears only its own
            // flag after writing the model name, model ID and button text.
            modelsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {

                    if (car1ModelSetText) {
                        myCarModelBtn.setText(modelsAdapter.getItem(index).toString());
                        updateDataField("MY_CAR_MODEL_NAME", modelsAdapter.getItem(index));
                        updateDataField("MY_CAR_MODEL_ID", modelsAdapter.getModelId(index));
                        modelsFl.setVisibility(View.GONE);
                        car1ModelSetText = false;

                    } else if (car2ModelSetText) {
                        myCarModelBtn2.setText(modelsAdapter.getItem(index).toString());
                        updateDataField("MY_CAR_MODEL_NAME2", modelsAdapter.getItem(index));
                        updateDataField("MY_CAR_MODEL_ID2", modelsAdapter.getModelId(index));
                        modelsFl.setVisibility(View.GONE);
                        car2ModelSetText = false;
                    }

                    NLog.d(TAG, "car1ModelSetText: " + car1ModelSetText + ", car2ModelSetText: " + car2ModelSetText);
                }
            });
        }
    }

    /**
     * Loads the models from a car brand chosen.
     */
    private void loadModels(final String brandsId, final int index) {
        // Loads the models of brandsId; the listener updates the UI only while the fragment still
        // has an activity.
        new LoadModelsAsync(brandsId, new NAsyncWithAuthendication.NAsyncWithAuthendicationListener() {

            @Override
            public void onUnAutherized(int successCode) {
            }

            @Override
            public void onSuccess(int successCode) {

                if (getActivity() != null) {
                    // Rebuilds the model list first, because that call is what sets
                    // car1BrandSetText or car2BrandSetText, which the checks below read.
                    setModelList();

                    // With index -1 (stored-brand preloads and model button taps) nothing is
                    // written and the SetText flag stays armed for a later load with a real index.
                    if (car1BrandSetText) {
                        if (index != -1) {
                            myCarBrandBtn.setText(brandsAdapter.getItem(index).getName().toString());
                            updateDataField("MY_CAR_BRAND_NAME", brandsAdapter.getItem(index).getName());
                            updateDataField("MY_CAR_BRAND_ID", brandsAdapter.getItem(index).getId());
                            car1BrandSetText = false;
                        }
                    } else if (car2BrandSetText) {
                        if (index != -1) {
                            myCarBrandBtn2.setText(brandsAdapter.getItem(index).getName().toString());
                            updateDataField("MY_CAR_BRAND_NAME2", brandsAdapter.getItem(index).getName());
                            updateDataField("MY_CAR_BRAND_ID2", brandsAdapter.getItem(index).getId());
                            car2BrandSetText = false;
                        }
                    }

                    NLog.d(TAG, "car1BrandSetText: " + car1BrandSetText + ", car2BrandSetText: " + car2BrandSetText);

                }

            }

            @Override
            public void onError(int errorCode) {

                // Offers a retry with the same brand and index, so a successful retry still writes
                // the brand the user picked.
                if (getActivity() != null) {
                    showTryAgainDialog(brandsId, index);
                    brandsFl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onConnectionError(int errorCode) {

                // A connection error only hides the brand overlay; no retry dialog is shown,
                // unlike onError.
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
     * Pop up dialog asking the user to try loading the models again.
     */
    private void showTryAgainDialog(final String brandsId, final int index) {

        // Left button closes without retrying; right button starts loadModels again with the same
        // arguments.
        new TwoButtonsDialog(getActivity(), App.data.translation.utilNoInternetHeader, App.data.translation.utilNoInternetContent, App.data.translation.utilNoInternetCancelButton, App.data.translation.utilNoInternetTryAgainButton, new NBasicAlertDialog.NBasicAlertDialogListener() {

            @Override
            public void onLeftBtnClicked() {
            }

            @Override
            public void onRightBtnClicked() {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {
                        loadModels(brandsId, index);
                        return null;
                    }
                }.execute();
            }

        }).setCancelable(false);
    }

    /**
     * Sets the companies to the companies list
     */
    private void setCompaniesList() {

        // Looked up through the activity like the brands list, so the fragment's view must already
        // be attached.
        ListView companiesLv = (ListView) getActivity().findViewById(R.id.companies_lv);
        companiesAdapter = new CompaniesAdapter(getActivity());
        companiesLv.setAdapter(companiesAdapter);
        companiesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // The picked company text is shown on the button and saved in the same step.
                companyBtn.setText(companiesAdapter.getItem(index));

                // The same item string is stored under both the name key and the ID key.
                updateDataField("MY_DATA_COMPANY_NAME", companiesAdapter.getItem(index));
                updateDataField("MY_DATA_COMPANY_ID", companiesAdapter.getItem(index));

                companiesFl.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        NLog.d(TAG, "onResume");
        super.onResume();
        // Refills every field from preferences, so values saved by the picker dialogs or elsewhere
        // show up again after returning to the screen.
        setupEditTexts();

        // Throws if setFragment has not yet created both adapters.
        modelsAdapter.notifyDataSetChanged();
        brandsAdapter.notifyDataSetChanged();


        ((MainFragmentActivity) getActivity()).showAboutButton(true);

    }


    @Override
    public void onPause() {
        // Closes the about web view if it is open, so it does not stay over the next screen, then
        // hides the about button before the base pause runs.
        if (MainFragmentActivity.aboutWv.getVisibility() == View.VISIBLE) {
            ((MainFragmentActivity) getActivity()).showAboutView(null);
        }

        ((MainFragmentActivity) getActivity()).showAboutButton(false);
        super.onPause();
    }

    /**
     * Back first closes the brand overlay, then the model overlay, returning true to consume the
     * press; only with neither open does it close the about view, delegate to the base class and
     * return false.
     */
    @Override
    public boolean onBackClicked() {
        if (brandsFl.getVisibility() == View.VISIBLE) {
            brandsFl.setVisibility(View.GONE);
            NLog.d("Brand synlighed: " + brandsFl.getVisibility());
        } else if (modelsFl.getVisibility() == View.VISIBLE) {
            modelsFl.setVisibility(View.GONE);
        }
        //Hide about-WebView
        else {
            ((MainFragmentActivity) getActivity()).showAboutView(null);

            super.onBackClicked();
            return false;
        }

        //Consume click
        return true;
    }

    @Override
    @SuppressLint("NewApi")
    public void initResources(View v) {
        // Set car image dimensions
        car1Heigth = (int) ((11f / 36f) * NScreenParameters.screenWidth);
        // With the height above, the image strip is the full screen width at an 11:36 ratio, e.g.
        // a 1080 px wide screen gives 1080 × 330 (11/36 × 1080 = 330).
        car1Width = NScreenParameters.screenWidth;

        myDataPrimaryLayout = (LinearLayout) v.findViewById(R.id.my_data_primary_layout);

        myDataTbtn = (ToggleButton) v.findViewById(R.id.my_data_me_tbtn);
        myCarTbtn = (ToggleButton) v.findViewById(R.id.my_data_car_tbtn);

        myDataFl = (FrameLayout) v.findViewById(R.id.my_data_fl);
        myCarFl = (FrameLayout) v.findViewById(R.id.my_car_fl);
        companyBtn = (Button) v.findViewById(R.id.my_data_company_dropdown_btn);

        companiesFl = (RelativeLayout) v.findViewById(R.id.companies_fl);
        yearPickerBtn = (Button) v.findViewById(R.id.my_car_year_picker_btn);
        myCarModelBtn = (Button) v.findViewById(R.id.my_car_model_picker_btn);
        yearPickerBtn2 = (Button) v.findViewById(R.id.my_car_year_picker_btn2);
        myCarModelBtn2 = (Button) v.findViewById(R.id.my_car_model_picker_btn2);

        modelsFl = (RelativeLayout) v.findViewById(R.id.my_car_models_fl);
        brandsFl = (RelativeLayout) v.findViewById(R.id.my_car_brands_fl);

        inspectionPickerBtn = (Button) v.findViewById(R.id.my_car_inspection_date_btn);
        myDataTitleTv = (TextView) v.findViewById(R.id.my_data_title_tv);
        myDataBodyTv = (TextView) v.findViewById(R.id.my_data_body_tv);
        myCarTitleTv = (TextView) v.findViewById(R.id.my_car_title_tv);
        myCarBodyTv = (TextView) v.findViewById(R.id.my_car_body_tv);
        allowPushCb = (CheckBox) v.findViewById(R.id.my_data_allow_push_cb);
        allowPushCbTextTv = (TextView) v.findViewById(R.id.my_data_allow_push_cb_text);
        allowContactCb = (CheckBox) v.findViewById(R.id.my_data_allow_contant_cb);
        allowContactCbTextTv = (TextView) v.findViewById(R.id.my_data_allow_contant_cb_text);

        modelsLv = (ListView) v.findViewById(R.id.my_car_models_lv);

        myCarRegNr2Et = (EditText) v.findViewById(R.id.my_car_regnr_et2);
        myNameEt = (EditText) v.findViewById(R.id.my_data_name_et);
        myAddressEt = (EditText) v.findViewById(R.id.my_data_address_et);
        myPhoneEt = (EditText) v.findViewById(R.id.my_data_phone_et);
        emailEt = (EditText) v.findViewById(R.id.email_et);
        myCarRegNrEt = (EditText) v.findViewById(R.id.my_car_regnr_et);

        myCarBrandBtn = (Button) v.findViewById(R.id.my_car_brand_btn);
        myCarBrandBtn2 = (Button) v.findViewById(R.id.my_car_brand_btn2);


        myPhoneEt = (EditText) v.findViewById(R.id.my_data_phone_et);

        myCarTrashIv = (ImageView) v.findViewById(R.id.my_data_my_car_trashimage);
        myCarTrash2Iv = (ImageView) v.findViewById(R.id.my_data_my_car_trashimage2);

        // The overlays start hidden and become VISIBLE only from the brand and model buttons.
        brandsFl.setVisibility(View.INVISIBLE);
        modelsFl.setVisibility(View.INVISIBLE);

        // Model names are filled here from their stored keys; brand names and the other fields are
        // filled in setupEditTexts.
        myCarModelBtn.setText(App.sharePreferences.getString("MY_CAR_MODEL_NAME", ""));
        myCarModelBtn2.setText(App.sharePreferences.getString("MY_CAR_MODEL_NAME2", ""));


        weatherService = (TextView) v.findViewById(R.id.weather_tv);
        weatherService.setText(App.data.translation.myDataSubscribeToWeatherService);


        myCarImage1 = (ImageButton) v.findViewById(R.id.my_data_my_car_image);
        myCarImage2 = (ImageButton) v.findViewById(R.id.my_data_my_car_image2);

        myCarAddSecondTv = (TextView) v.findViewById(R.id.my_data_my_car_add_second_tv);

        myCarSecondCarLl = (LinearLayout) v.findViewById(R.id.my_data_my_car_Ll3);
        myCarSecondCarClickViewLl = (LinearLayout) v.findViewById(R.id.my_data_my_car_Ll2);

        // The second-car section starts hidden; setFragment shows it when any second-car key holds
        // data, or the user taps the add-car text.
        myCarSecondCarLl.setVisibility(View.GONE);

        myCarAddSecondTv.setText(App.data.translation.myDataPageAddExtraCar);


        mydataSV = (ScrollView) v.findViewById(R.id.scrollView1);

        App.setFont('r', aboutTitleTv, myCarModelBtn, myCarModelBtn2, myCarBrandBtn, myCarBrandBtn2, myCarRegNrEt, myCarTitleTv, myCarBodyTv, myDataTbtn, myCarTbtn, companyBtn, yearPickerBtn, yearPickerBtn2, inspectionPickerBtn, myDataTitleTv, myDataBodyTv, weatherService, myCarAddSecondTv, myCarRegNr2Et);

        // Must come after car1Width and car1Heigth are set at the top of this method, or
        // setMyCarImages returns without loading the stored photos.
        setMyCarImages();
    }

    @Override
    public void setFragment() {

        // Get the first time chosen for MyData
        MainFragmentActivity mfa = (MainFragmentActivity) getActivity();
        // The scroll is posted so it runs after layout, when the ScrollView knows how far down it
        // can go.
        if (mfa.getFirstTimeMyData()) {
            mydataSV.post(new Runnable() {
                @Override
                public void run() {
                    mydataSV.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }

        // Companies and brands first; setBrandList may start model loads for stored brands, and
        // setModelList then builds the model adapter that onResume and the model list click
        // listener rely on.
        setCompaniesList();
        setBrandList();
        setModelList();

        // Any one non-empty second-car key (registration, brand, model or photo) is enough to open
        // the second-car section and hide its add view.
        if (App.sharePreferences.getString("MY_CAR_REGNR2", "").length() > 0 || App.sharePreferences.getString("MY_CAR_BRAND_NAME2", "").length() > 0 || App.sharePreferences.getString("MY_CAR_MODEL_NAME2", "").length() > 0 || App.sharePreferences.getString("CAR_IMAGE_2", "").length() > 0) {

            myCarSecondCarLl.setVisibility(View.VISIBLE);
            myCarSecondCarClickViewLl.setVisibility(View.GONE);
        }

        weatherService.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap and shown through the activity's support
                // fragment manager.
                weatherServiceDialogFragment = new WeatherServiceDialogFragment();
                weatherServiceDialogFragment.show(getActivity().getSupportFragmentManager(), WeatherServiceDialogFragment.class.getName());
            }
        });

        myCarImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string is both the camera output file name in DCIM and the selector for the
                // request code in showChooseSourceDialog.
                showChooseSourceDialog("car1");
            }
        });

        myCarImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseSourceDialog("car2");
            }
        });

        // Each tab handler ignores the checked state and always shows its own frame; disabling the
        // active button means only the other tab can be tapped.
        myDataTbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton tbtn, boolean arg1) {
                myDataFl.setVisibility(View.VISIBLE);
                myCarFl.setVisibility(View.GONE);
                myDataTbtn.setEnabled(false);
                myCarTbtn.setEnabled(true);
            }
        });

        myCarTbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton tbtn, boolean arg1) {
                myCarFl.setVisibility(View.VISIBLE);
                myDataFl.setVisibility(View.GONE);
                myDataTbtn.setEnabled(true);
                myCarTbtn.setEnabled(false);
            }
        });


        companyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                companiesFl.setVisibility(View.VISIBLE);
            }

        });

        yearPickerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearPickerDialog(1);
            }
        });

        yearPickerBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearPickerDialog(2);
            }
        });

        myCarModelBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {

                // Refreshes the models for the stored brand with index -1, so no brand is
                // rewritten; the load is asynchronous, so the emptiness check below sees the list
                // from an earlier load.
                if (App.sharePreferences.getString("MY_CAR_BRAND_ID", "").length() > 0) {
                    loadModels(App.sharePreferences.getString("MY_CAR_BRAND_ID", ""), -1);
                }

                // An empty model list means no brand's models have loaded yet, so a toast is shown
                // and the overlay stays closed.
                if (App.data.getModelsList().size() == 0) {
                    Toast.makeText(getActivity(), App.data.translation.utilCarNoBrandChosen, Toast.LENGTH_SHORT).show();
                } else {
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;

                    // Only on API 14 or 15 and only the first time: the layout transition is
                    // removed, the data and car frames are toggled to force a relayout, the models
                    // overlay is shown, and a fresh LayoutTransition is set on the car frame.
                    if (firstRun && (currentapiVersion == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH || currentapiVersion == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                        myCarFl.setLayoutTransition(null);

                        myDataFl.setVisibility(View.VISIBLE);
                        myCarFl.setVisibility(View.VISIBLE);
                        myDataFl.setVisibility(View.GONE);
                        modelsFl.setVisibility(View.VISIBLE);

                        firstRun = false;

                        myCarFl.setLayoutTransition(new LayoutTransition());

                    } else {
                        modelsFl.setVisibility(View.VISIBLE);
                    }

                    // Arms car 1 as the target of the next model list click.
                    car1ModelSetText = true;
                }
            }
        });

        myCarModelBtn2.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {

                if (App.sharePreferences.getString("MY_CAR_BRAND_ID2", "").length() > 0) {
                    loadModels(App.sharePreferences.getString("MY_CAR_BRAND_ID2", ""), -1);
                }

                if (App.data.getModelsList().size() == 0) {
                    Toast.makeText(getActivity(), App.data.translation.utilCarNoBrandChosen, Toast.LENGTH_SHORT).show();
                } else {
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;

                    if (firstRun && (currentapiVersion == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH || currentapiVersion == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                        myCarFl.setLayoutTransition(null);

                        myDataFl.setVisibility(View.VISIBLE);
                        myCarFl.setVisibility(View.VISIBLE);
                        myDataFl.setVisibility(View.GONE);
                        modelsFl.setVisibility(View.VISIBLE);

                        firstRun = false;

                        myCarFl.setLayoutTransition(new LayoutTransition());

                    } else {
                        modelsFl.setVisibility(View.VISIBLE);
                    }

                    // Arms car 2; if car1ModelSetText is still set, the model list click writes
                    // car 1 instead, since that branch is checked first.
                    car2ModelSetText = true;
                }
            }
        });

        myCarBrandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the brand overlay and marks car 1 as its target; the flag is cleared by
                // the brand list click in setBrandList.
                brandsFl.setVisibility(View.VISIBLE);

                car1Brand = true;
            }
        });

        myCarBrandBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brandsFl.setVisibility(View.VISIBLE);

                car2Brand = true;
            }
        });

        inspectionPickerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        // Push defaults to allowed; a change is only broadcast as an ENABLE_PUSH intent with an
        // enable extra, and this fragment writes no preference for it.
        allowPushCb.setChecked(App.sharePreferences.getBoolean("MY_DATA_ALLOW_PUSH", true));
        allowPushCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean allow) {
                Intent i = new Intent("ENABLE_PUSH");
                i.putExtra("enable", allow);
                getActivity().sendBroadcast(i);
            }
        });

        // Contact defaults to not allowed; the stored value changes only after the server post
        // succeeds.
        allowContactCb.setChecked(App.sharePreferences.getBoolean("MY_DATA_ALLOW_CONTACT", false));
        allowContactCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, final boolean allow) {

                // Allowing contact needs a non-empty email; the checkbox is then reset, and that
                // setChecked(false) runs this listener again with allow false, which takes the
                // else branch and posts false.
                if (allow && emailEt.getEditableText().length() == 0) {
                    new OneButtonDialog(getActivity(), App.data.translation.registerDamagePageSendingMailErrorMissingEmailHeader, App.data.translation.myDataMissingCorrectEmailErrorMessage, App.data.translation.utilOk, null).setCancelable(false);
                    allowContactCb.setChecked(false);
                } else {
                    // Kept so onAlways can detach and reattach this same listener around the
                    // programmatic revert.
                    final CompoundButton.OnCheckedChangeListener listener = this;
                    new PostAllowContactAsync(allow, new NAsyncWithAuthendication.NAsyncWithAuthendicationListener() {
                        @Override
                        public void onSuccess(int successCode) {
                            if (getActivity() != null) {
                                // The choice is stored only on success and only while the fragment
                                // still has an activity.
                                updateDataField("MY_DATA_ALLOW_CONTACT", allow);
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                        }

                        @Override
                        public void onConnectionError(int errorCode) {
                        }

                        @Override
                        public void onAlways() {
                            if (getActivity() != null && allow != App.sharePreferences.getBoolean("MY_DATA_ALLOW_CONTACT", false)) { // The post failed: back to the stored choice, not posted again
                                // E.g. stored false and the user checks the box: allow is true,
                                // and while nothing has stored it the compare differs, so the box
                                // goes back to unchecked; detaching the listener first keeps
                                // setChecked from starting another post.
                                allowContactCb.setOnCheckedChangeListener(null);
                                allowContactCb.setChecked(!allow);
                                allowContactCb.setOnCheckedChangeListener(listener);
                                new OneButtonDialog(getActivity(), App.data.translation.utilNoInternetHeader, App.data.translation.utilNoInternetContent, App.data.translation.utilOk, null).setCancelable(false);
                            }
                        }

                        @Override
                        public void onUnAutherized(int successCode) {
                        }

                    }).execute();
                }
            }
        });


        // Only the email hint is set here; setupEditTexts fills the email text and attaches its
        // watcher.
        emailEt.setHint(App.data.translation.utilEmail);

        myDataTbtn.setText(App.data.translation.myDataPageMe);
        myDataTbtn.setTextOn(App.data.translation.myDataPageMe);
        myDataTbtn.setTextOff(App.data.translation.myDataPageMe);
        myCarTbtn.setText(App.data.translation.myDataPageMyCar);
        myCarTbtn.setTextOn(App.data.translation.myDataPageMyCar);
        myCarTbtn.setTextOff(App.data.translation.myDataPageMyCar);
        allowContactCbTextTv.setText(App.data.translation.utilCodanContact);

        // Set MyData text
        if (App.data.myDataHeader != null && App.data.myDataHeader.length() > 0) {
            // Server-provided headers and bodies are used when non-empty, headers in upper case;
            // otherwise the translation texts are shown.
            myDataTitleTv.setText(App.data.myDataHeader.toUpperCase());
        } else {
            myDataTitleTv.setText(App.data.translation.myDataPageMeInformationHeader);
        }

        if (App.data.myDataContent != null && App.data.myDataContent.length() > 0) {
            myDataBodyTv.setText(App.data.myDataContent);
        } else {
            myDataBodyTv.setText(App.data.translation.myDataPageMeInformationBody);
        }

        if (App.data.myAutoHeader != null && App.data.myAutoHeader.length() > 0) {
            myCarTitleTv.setText(App.data.myAutoHeader.toUpperCase());
        } else {
            myCarTitleTv.setText(App.data.translation.myDataPageMeInformationHeader);
        }

        if (App.data.myAutoContent != null && App.data.myAutoContent.length() > 0) {
            myCarBodyTv.setText(App.data.myAutoContent);
        } else {
            myCarBodyTv.setText(App.data.translation.myDataPageMyCarInformationBody);
        }


        myCarAddSecondTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reveals the second-car section; nothing in this fragment hides it again.
                myCarSecondCarLl.setVisibility(View.VISIBLE);
                myCarSecondCarClickViewLl.setVisibility(View.GONE);
            }
        });

        // Loaded from resources once per setFragment call.
        defImage = getResources().getDrawable(R.drawable.icon_my_car_empty);

        if (myCarImage1.getBackground().equals(R.drawable.icon_my_car_empty)) {
            myCarTrashIv.setVisibility(View.GONE);
        } else {
            myCarTrashIv.setVisibility(View.VISIBLE);
            myCarTrashIv.bringToFront();
        }

        // Decides last: with no stored image path the trash icon is hidden whatever the check
        // above chose.
        if (App.sharePreferences.getString("CAR_IMAGE_1", "").length() == 0) {
            myCarTrashIv.setVisibility(View.GONE);
        }

        myCarTrashIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Asks before deleting; the dialog resets car 1's image and clears its stored
                // path.
                showDismisImageDialog(1);
            }
        });

        if (myCarImage2.getResources().getDrawable(R.drawable.icon_my_car_empty) != defImage) {
            myCarTrash2Iv.setVisibility(View.VISIBLE);
            myCarTrash2Iv.bringToFront();
        } else {
            myCarTrash2Iv.setVisibility(View.GONE);
        }

        // As for car 1, an empty stored path always hides the second trash icon.
        if (App.sharePreferences.getString("CAR_IMAGE_2", "").length() == 0) {
            myCarTrash2Iv.setVisibility(View.GONE);
        }

        myCarTrash2Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDismisImageDialog(2);
            }
        });


        // Fills the fields and attaches their text watchers; onResume calls this again.
        setupEditTexts();

        //Set the regular font for all fields and buttons textfields
        App.setFont('r', allowContactCbTextTv, allowPushCbTextTv, myNameEt, myAddressEt, myPhoneEt, inspectionPickerBtn, yearPickerBtn, companyBtn, myDataTbtn, myCarTbtn);
    }

    /**
     * Pop up dialog asking the user to confirm to delete the image chosen or not.
     */
    private void showDismisImageDialog(final int carNo) {

        // Left button is "no" and does nothing; right button is "yes" and resets the chosen car's
        // image.
        new TwoButtonsDialog(getActivity(), App.data.translation.alertViewDeleteDamageHeader, App.data.translation.alertViewDeleteDamageBody, App.data.translation.utilNo, App.data.translation.utilYes, new NBasicAlertDialog.NBasicAlertDialogListener() {

            @Override
            public void onLeftBtnClicked() {
            }

            @Override
            public void onRightBtnClicked() {

                // Shows the empty-car icon, clears the stored path so setMyCarImages and
                // setFragment treat the car as having no photo, and hides the trash icon.
                if (carNo == 1) {
                    myCarImage1.setImageDrawable(getResources().getDrawable(R.drawable.icon_my_car_empty));
                    myCarImage1.setScaleType(ImageView.ScaleType.CENTER); // To set the image to its default position
                    updateDataField("CAR_IMAGE_1", "");
                    myCarTrashIv.setVisibility(View.GONE);
                }

                if (carNo == 2) {
                    myCarImage2.setImageDrawable(getResources().getDrawable(R.drawable.icon_my_car_empty));
                    myCarImage2.setScaleType(ImageView.ScaleType.CENTER); // To set the image to its default position
                    updateDataField("CAR_IMAGE_2", "");
                    myCarTrash2Iv.setVisibility(View.GONE);
                }
            }

        }).setCancelable(false);
    }

    /**
     * Reloads both car photos from their stored URI strings; an IOException while reading or
     * scaling is printed and that image keeps whatever it showed.
     */
    public void setMyCarImages() {

        if (car1Width < 1 || car1Heigth < 1) { // Check if image size is initialized
            return;
        }

        if (App.sharePreferences.getString("CAR_IMAGE_1", "").length() > 0) {
            // The stored string is the URI that setImage saved, so it is parsed back into the same
            // URI.
            Uri car1Uri = Uri.parse(App.sharePreferences.getString("CAR_IMAGE_1", ""));
            try {
                Bitmap car1Bitmap = scaleAndCrop(car1Uri, car1Width, car1Heigth);
                myCarImage1.setImageBitmap(car1Bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        if (App.sharePreferences.getString("CAR_IMAGE_2", "").length() > 0) {
            Uri car2Uri = Uri.parse(App.sharePreferences.getString("CAR_IMAGE_2", ""));
            try {
                // Car 2 uses car 1's width and height, so both photos get the same strip size.
                Bitmap car2Bitmap = scaleAndCrop(car2Uri, car1Width, car1Heigth);
                myCarImage2.setImageBitmap(car2Bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private void setupEditTexts() {
        NLog.s();
        // Hints are upper-cased translation texts; values come from the preference keys below.
        myNameEt.setHint(App.data.translation.utilNamePlaceholder.toUpperCase());
        myAddressEt.setHint(App.data.translation.utilAddressPlaceholder.toUpperCase());
        myPhoneEt.setHint(App.data.translation.utilTelephonePlaceholder.toUpperCase());
        companyBtn.setHint(App.data.translation.utilInsuranceCompanyPlaceholder.toUpperCase());
        allowPushCbTextTv.setText(App.data.translation.utilReceivePushNotifications);
        myCarBrandBtn.setHint(App.data.translation.utilCarBrandPlaceholder.toUpperCase());
        myCarBrandBtn2.setHint(App.data.translation.utilCarBrandPlaceholder.toUpperCase());
        myCarModelBtn.setHint(App.data.translation.utilCarModelPlaceholder.toUpperCase());
        myCarModelBtn2.setHint(App.data.translation.utilCarModelPlaceholder.toUpperCase());
        yearPickerBtn.setHint(App.data.translation.utilCarCreationDatePlaceholder.toUpperCase());
        yearPickerBtn2.setHint(App.data.translation.utilCarCreationDatePlaceholder.toUpperCase());
        inspectionPickerBtn.setHint(App.data.translation.utilCarLastVehicleInspectionDatePlaceholder.toUpperCase());
        myCarRegNrEt.setHint(App.data.translation.utilRegistrationNumberPlaceholder.toUpperCase());
        myCarRegNr2Et.setHint(App.data.translation.utilRegistrationNumberPlaceholder.toUpperCase());

        App.setFont('r', emailEt, myNameEt, myAddressEt, myPhoneEt);

        // Field values are read from preferences; watchers already attached by an earlier call
        // write the same value back to the same key.
        myNameEt.setText(App.sharePreferences.getString("MY_DATA_NAME", ""));
        myAddressEt.setText(App.sharePreferences.getString("MY_DATA_ADDRESS", ""));
        myPhoneEt.setText(App.sharePreferences.getString("MY_DATA_PHONE", ""));
        myCarRegNrEt.setText(App.sharePreferences.getString("MY_CAR_REGNR", ""));
        myCarRegNr2Et.setText(App.sharePreferences.getString("MY_CAR_REGNR2", ""));
        yearPickerBtn.setText(App.sharePreferences.getString("MY_CAR_YEAR", ""));
        yearPickerBtn2.setText(App.sharePreferences.getString("MY_CAR_YEAR2", ""));
        emailEt.setText(App.sharePreferences.getString("MY_DATA_EMAIL", ""));
        companyBtn.setText(App.sharePreferences.getString("MY_DATA_COMPANY_NAME", ""));


        // Clear the stored model when no brand is chosen
        if (App.sharePreferences.getString("MY_CAR_BRAND_ID", "").length() == 0) {
            // Clears car 1's stored model when there is no stored brand.
            updateDataField("MY_CAR_MODEL_NAME", "");
            updateDataField("MY_CAR_MODEL_ID", "");
        }

        if (App.sharePreferences.getString("MY_CAR_BRAND_ID2", "").length() == 0) {
            updateDataField("MY_CAR_MODEL_NAME2", "");
            updateDataField("MY_CAR_MODEL_ID2", "");
        }

        // Brand buttons show stored brand names; an empty string leaves the hint visible.
        myCarBrandBtn.setText(App.sharePreferences.getString("MY_CAR_BRAND_NAME", ""));
        myCarBrandBtn2.setText(App.sharePreferences.getString("MY_CAR_BRAND_NAME2", ""));
        // The stored inspection value is the full display text built in DatePickerFragment, so it
        // is shown as it is.
        inspectionPickerBtn.setText(App.sharePreferences.getString("MY_CAR_INSPECTED", ""));

        // Each field is bound to its preference key, so every edit is saved as it happens.
        addTextWatcher(myNameEt, "MY_DATA_NAME");
        addTextWatcher(myAddressEt, "MY_DATA_ADDRESS");
        addTextWatcher(myPhoneEt, "MY_DATA_PHONE");
        addTextWatcher(myCarRegNrEt, "MY_CAR_REGNR");
        addTextWatcher(myCarRegNr2Et, "MY_CAR_REGNR2");
        addTextWatcher(emailEt, "MY_DATA_EMAIL");
    }

    private void addTextWatcher(final EditText et, final String KEY) {
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves on every change; updateDataField commits synchronously, so each keystroke
                // writes preferences on the UI thread.
                updateDataField(KEY, s.toString());
            }
        });
    }

    /**
     * Shows the picture source type, if the user chooses from where to get their picture
     */
    private void showChooseSourceDialog(String fileName) {

        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Camera side: the photo is written to DCIM/<fileName>, the same file onActivityResult
        // falls back to when no data URI comes back.
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File output = new File(dir, fileName);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));

        String title = App.data.translation.registerDamagePageAddPicture;
        // The chooser lists gallery apps, with the camera intent added as an extra initial choice.
        Intent chooser = Intent.createChooser(galleryIntent, title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});

        // Only "car1" and "car2" start an activity; any other name opens nothing.
        if (fileName.equals("car1")) {
            startActivityForResult(chooser, SELECT_PICTURE);
        }

        if (fileName.equals("car2")) {
            startActivityForResult(chooser, SELECT_PICTURE2);
        }


        NLog.d(TAG, "filename: " + fileName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NLog.d(TAG, "onActivityResult");
        NLog.d(TAG, "requestCode" + requestCode);
        NLog.d(TAG, "resultCode" + resultCode);
        // Cancelled or failed picks leave both the image and the stored path unchanged.
        if (resultCode == Activity.RESULT_OK) {
            Uri imageUri = null;
            if (data != null) {
                imageUri = data.getData();
            }
            if (imageUri == null) { // The camera wrote the photo to the output file
                imageUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), requestCode == SELECT_PICTURE2 ? "car2" : "car1"));
            }
            // This check only logs; setImage is called whether the URI passes or not.
            if (URLUtil.isValidUrl(imageUri.toString())) {
                NLog.d(TAG, "Valid URL " + imageUri);
            }

            setImage(imageUri, requestCode);
        }
        // The base class always receives the result, whatever the result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setImage(Uri imageUri, int requestCode) {
        NLog.d(TAG, "onSetImage");
        NLog.d(TAG, "reqCode: " + requestCode);

        if (car1Width < 1 || car1Heigth < 1) { // Check if image size is initialized
            return;
        }

        // Any exception, not only IOException, is printed and the old image and stored path stay.
        try {
            if (requestCode == SELECT_PICTURE) {
                car1Bitmap = scaleAndCrop(imageUri, car1Width, car1Heigth);
                myCarImage1.setImageBitmap(car1Bitmap);
                // The URI is stored only after scaling and display succeed, so a failing image is
                // never saved as the car's photo.
                updateDataField("CAR_IMAGE_1", imageUri.toString());
            }

            if (requestCode == SELECT_PICTURE2) {
                car2Bitmap = scaleAndCrop(imageUri, car1Width, car1Heigth);
                myCarImage2.setImageBitmap(car2Bitmap);
                updateDataField("CAR_IMAGE_2", imageUri.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the image in two passes, first only its size and then downsampled pixels, rotates it
     * by the angle from Rotator, scales it to cover the target and crops the centre; it throws
     * IOException for a zero target size.
     */
    private Bitmap scaleAndCrop(Uri imageUri, int preferredImgWidth, int preferredImgHeigth) throws IOException {
        Bitmap bitmapOut = null;
        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
        Bitmap unRotatedbitmapIn, bitmapIn;
        InputStream is;

        // A bounds-only decode fills outWidth and outHeight without allocating pixels; the stream
        // is then closed and opened again for the real decode.
        factoryOptions.inJustDecodeBounds = true;
        is = getActivity().getContentResolver().openInputStream(imageUri);
        BitmapFactory.decodeStream(is, null, factoryOptions);
        is.close();

        int imageWidth = factoryOptions.outWidth;
        int imageHeight = factoryOptions.outHeight;

        // Checked before the division on the next line, which would otherwise divide by zero.
        if (preferredImgWidth == 0 || preferredImgHeigth == 0) {
            throw new IOException();
        }

        // Determine how much to scale down the image
        int scaleFactor = Math.min(imageWidth / preferredImgWidth, imageHeight / preferredImgHeigth);


        // Decode the image file into a Bitmap sized to fill the view
        factoryOptions.inJustDecodeBounds = false;
        // E.g. a 4000 × 3000 photo for 1080 × 330 gives min(4000/1080, 3000/330) = min(3, 9) = 3;
        // BitmapFactory rounds this down to a power of two, here 2; a smaller image gives 0, which
        // it treats as 1, a full-size decode. The sizes are read before rotation.
        factoryOptions.inSampleSize = scaleFactor;
        factoryOptions.inPurgeable = true;

        is = getActivity().getContentResolver().openInputStream(imageUri);
        unRotatedbitmapIn = BitmapFactory.decodeStream(is, null, factoryOptions);
        is.close();

        // Matrix.preRotate takes degrees, so the angle from Rotator is applied as degrees; with
        // filter set to true the rotated copy is smoothed.
        float rotation = Rotator.rotationForImage(getActivity(), imageUri);
        Matrix matrix = new Matrix();
        matrix.preRotate(rotation);


        bitmapIn = Bitmap.createBitmap(unRotatedbitmapIn, 0, 0, unRotatedbitmapIn.getWidth(), unRotatedbitmapIn.getHeight(), matrix, true);

        NLog.d(TAG, "Matrix " + matrix.toString());
        NLog.d(TAG, "Rotation " + rotation);

        int bitmapInHeight = bitmapIn.getHeight();
        int bitmapInWidth = bitmapIn.getWidth();

        /**
         * Scale image if its size is not already at preferred size
         */
        if (bitmapInHeight != preferredImgHeigth || bitmapInWidth != preferredImgWidth) {
            int hNew = bitmapIn.getHeight();
            int wNew = bitmapIn.getWidth();

            // Scale the image according to the aspect ratio of the view.
            float aspectNew = ((float) wNew) / hNew;
            float aspectPreferred = ((float) preferredImgWidth) / preferredImgHeigth;

            // E.g. 2000 × 1500 (aspect 1.33) against 1080 × 330 (aspect 3.27): the image is
            // narrower, so width becomes 1080 and height 810; a 4000 × 1000 panorama (aspect 4)
            // becomes 1320 × 330 instead. Either way the target is fully covered.
            if (aspectNew > aspectPreferred) {
                wNew = (int) (preferredImgHeigth * aspectNew);
                hNew = preferredImgHeigth;
            } else {
                wNew = preferredImgWidth;
                hNew = (int) (preferredImgWidth / aspectNew);
            }

            // createScaledBitmap may hand back the same object when the size is unchanged, so the
            // input is recycled only when a new bitmap came back.
            Bitmap bitmap = Bitmap.createScaledBitmap(bitmapIn, wNew, hNew, true);

            if (bitmap != bitmapIn && !bitmapIn.isRecycled()) {
                bitmapIn.recycle();
                NLog.d(TAG, "Bitmap IN is being recycled");
            } else {
                NLog.d(TAG, "Bitmap IN already recycled");
            }


            // Crop from middle
            int offsetX = (wNew - preferredImgWidth) / 2;
            // The 1080 × 810 example gives offsetX 0 and offsetY 240, so the 330-pixel-high window
            // is cut from the vertical middle.
            int offsetY = (hNew - preferredImgHeigth) / 2;

            //If image is the exact size we want, there is no need to crop it
            if (offsetX == 0 && offsetY == 0) {
                bitmapOut = bitmap;
            } else {
                // The crop is a new bitmap, so the scaled intermediate is recycled once it has
                // been cut.
                bitmapOut = Bitmap.createBitmap(bitmap, offsetX, offsetY, preferredImgWidth, preferredImgHeigth);

                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }

            }
        } else {
            // Already at the exact target size, so the rotated bitmap is returned as it is.
            bitmapOut = bitmapIn;
        }

        return bitmapOut;
    }


    /**
     * Reads a stored boolean, returning defValue when the key is absent.
     */
    public boolean checkDatafield(String key, boolean defValue) {
        return App.sharePreferences.getBoolean(key, defValue);
    }

    /**
     * commit writes synchronously on the calling thread; every string field saved by this fragment
     * goes through here.
     */
    private void updateDataField(String KEY, String VALUE) {
        SharedPreferences.Editor editSharedPreferences = App.sharePreferences.edit();
        editSharedPreferences.putString(KEY, VALUE);
        editSharedPreferences.commit();
    }

    /**
     * Boolean overload, used for the contact consent flag.
     */
    private void updateDataField(String KEY, boolean VALUE) {
        SharedPreferences.Editor editSharedPreferences = App.sharePreferences.edit();
        editSharedPreferences.putBoolean(KEY, VALUE);
        editSharedPreferences.commit();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_my_data;
    }

    /**
     * The car number (1 or 2) goes to the dialog through its arguments.
     */
    public void showYearPickerDialog(int carNo) {
        DialogFragment yearPicker = new YearPickerFragment(carNo);
        yearPicker.show(getActivity().getSupportFragmentManager(), "yearPicker");
    }

    /**
     * ValidFragment is suppressed for the carNo constructor; carNo is also put into the arguments
     * so a restored instance can read it back in onCreate.
     */
    @SuppressLint("ValidFragment")
    public static class YearPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        int carNo = 0;


        public YearPickerFragment() {
        }

        public YearPickerFragment(int carNo) {
            this.carNo = carNo;
            Bundle args = new Bundle();
            args.putInt("carNo", carNo);
            setArguments(args);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Needs the "carNo" argument, so the dialog must be built through the carNo
            // constructor; the no-argument constructor sets no arguments.
            carNo = getArguments().getInt("carNo");
        }

        @SuppressLint("NewApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);

            // Opens on January 1 of the current year (month 0); only the year matters, as
            // onDateSet stores nothing else.
            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), this, year, 0, 1);
            datePicker.setTitle("");

            // From Honeycomb on, dates after now are blocked, so no future year can be picked.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                datePicker.getDatePicker().setMaxDate(new Date().getTime());
            }

            // Hide the day and month pickers so only the year can be chosen
            try {
                // Looks up the dialog's mDatePicker or mYearSpinner field by reflection, then
                // hides any day or month picker or spinner field declared on that field's type; a
                // failure is logged and the dialog is returned with whatever was already hidden.
                Field[] datePickerDialogFields = datePicker.getClass().getDeclaredFields();

                for (Field datePickerDialogField : datePickerDialogFields) {
                    if (datePickerDialogField.getName().equals("mDatePicker") || datePickerDialogField.getName().equals("mYearSpinner")) {
                        datePickerDialogField.setAccessible(true);
                        DatePicker datePickerSuperField = (DatePicker) datePickerDialogField.get(datePicker);

                        Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();

                        for (Field datePickerField : datePickerFields) {
                            if ("mDayPicker".equals(datePickerField.getName()) || "mDaySpinner".equals(datePickerField.getName()) || "mMonthPicker".equals(datePickerField.getName()) || "mMonthSpinner".equals(datePickerField.getName())) {
                                datePickerField.setAccessible(true);
                                Object dayPicker = new Object();
                                dayPicker = datePickerField.get(datePickerSuperField);
                                ((View) dayPicker).setVisibility(View.GONE);
                            }
                        }
                    }
                }

                return datePicker;
            } catch (Exception ex) {
                NLog.e(ex);
            }
            return datePicker;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user

            if (carNo == 1) {
                // Shows and stores the plain year text for car 1; car 2 works the same way, and
                // any other carNo only shows an error toast.
                yearPickerBtn.setText(new StringBuilder().append(year).toString());
                SharedPreferences.Editor editSharedPreferences = App.sharePreferences.edit();
                editSharedPreferences.putString("MY_CAR_YEAR", new StringBuilder().append(year).toString());
                editSharedPreferences.commit();
            } else if (carNo == 2) {
                yearPickerBtn2.setText(new StringBuilder().append(year).toString());
                SharedPreferences.Editor editSharedPreferences = App.sharePreferences.edit();
                editSharedPreferences.putString("MY_CAR_YEAR2", new StringBuilder().append(year).toString());
                editSharedPreferences.commit();
            } else {
                NToast.execute(getActivity(), "Yearpicker error: " + carNo);
            }
        }
    }


    /**
     * Opens the last-inspection date picker; its result goes straight to inspectionPickerBtn and
     * MY_CAR_INSPECTED.
     */
    public void showDatePickerDialog() {
        DialogFragment datePicker = new DatePickerFragment();
        datePicker.show(getActivity().getSupportFragmentManager(), "datePicker");
    }


    /**
     * Date dialog that opens on today and, from Honeycomb on, blocks later dates.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @SuppressLint("NewApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it

            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), this, year, month, day);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                datePicker.getDatePicker().setMaxDate(new Date().getTime());
            }
            return datePicker;
        }

        /**
         * Calendar months are zero-based, so month + 1 is shown, e.g. month index 2 appears as 3;
         * the whole label, including the prefix and trailing ">", is stored and later shown back
         * unchanged by setupEditTexts.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            inspectionPickerBtn.setText(App.data.translation.utilCarLastVehicleInspectionDate + " " + day + "/" + (month + 1) + "/" + year + ">");
            SharedPreferences.Editor editSharedPreferences = App.sharePreferences.edit();
            editSharedPreferences.putString("MY_CAR_INSPECTED", App.data.translation.utilCarLastVehicleInspectionDate + " " + day + "/" + (month + 1) + "/" + year + ">");
            editSharedPreferences.commit();
        }
    }
}
