/*
 * Lets the user set where and when an incident happened and attach pictures of the surroundings. A
 * Google map follows the device location at zoom 14 and fills the address field from
 * App.myLocation until the user touches the map; the update button turns following back on. The
 * picked date and time live in static fields shared with the two static picker dialogs, which run
 * date first, then time. They redraw the label and store the moment as epoch seconds under
 * CRASH_TIMESTAMP in App.sharePreferences. Pictures come from a gallery-or-camera chooser, go into
 * App.data's surroundings list, and show as thumbnails with a tap-to-preview and delete flow.
 */
package dk.veldetec.bilen_privat.reporting;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.controllers.NSpamController;
import dk.taltaren.utils.NLog;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.baseactivities.BaseFragment;
import dk.veldetec.bilen_privat.util.model.AccidentImage;
import dk.veldetec.bilen_privat.util.widgets.TouchableWrapper;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements the location-change callback so setUpMap can register this fragment with the map
 * directly.
 */
public class ReportingStep1MapFragment extends BaseFragment implements GoogleMap.OnMyLocationChangeListener {

    /**
     * The picked date and time parts are static so the static DatePickerFragment and
     * TimePickerFragment can write them. pickedMonth is zero-based as in Calendar, so every label
     * adds 1.
     */
    private static int pickedYear;
    private static int pickedMonth;
    private static int pickedDay;
    private static int pickedHour;
    private static int pickedMinute;
    /**
     * Static label reference reassigned by each onCreateView, so the picker dialogs update
     * whichever label was inflated last.
     */
    private static TextView timeTv;
    /**
     * Cleared when the date dialog opens and set by the first onDateSet, so only one date callback
     * per opening is acted on and the time dialog is shown once.
     */
    private static boolean dateSetOnce;


    private GoogleMap mMap;
    /**
     * Latest known fix, taken from App.myLocation in setFragment or from onMyLocationChange.
     * moveToMyLastLocation does nothing while it is null.
     */
    private Location lastLocation;

    private EditText addressEt;

    private Button takePictureBtn;
    private FrameLayout takePictureOverlayFl;
    private ImageButton updateMyLocationBtn;
    private LinearLayout pickTimeLl, snapshotListLl;
    private ImageView imagePreviewIv;
    private FrameLayout choosePicButtonFl;

    private View view;

    /**
     * Set when the user touches the map wrapper. While true, location updates no longer recenter
     * the map or rewrite the address; the update button clears it.
     */
    private boolean lastMapMoveWasManual = false;

    private static String TAG = ReportingStep1MapFragment.class.getSimpleName();


    public static ReportingStep1MapFragment newInstance() {

        ReportingStep1MapFragment myFragment = new ReportingStep1MapFragment();


        Bundle args = new Bundle();
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // setFragment uses views found in onCreateView, which the fragment lifecycle runs before
        // onResume.
        setFragment();

        setUpMapIfNeeded();
        // Location display is switched on at every resume, also when the map already existed.
        if (mMap != null) mMap.setMyLocationEnabled(true);

        // When no timestamp is stored yet, the default 1 is below 2, so the currently picked
        // moment is written. A stored timestamp above 1 is left as it is.
        if (App.sharePreferences.getLong("CRASH_TIMESTAMP", 1) < 2) {
            SharedPreferences.Editor editor = App.sharePreferences.edit();
            editor.putLong("CRASH_TIMESTAMP", componentTimeToTimestamp());
            editor.commit();
        }
    }

    /**
     * Calls onResume directly, so map setup, listeners and timestamp seeding run again without a
     * lifecycle event.
     */
    public void dispatchResume() {
        onResume();
    }

    /**
     * Root view handed back to the framework. It wraps the inflated layout and reports touches so
     * manual map moves can be told apart from automatic ones.
     */
    public TouchableWrapper mTouchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;

        // A view kept from an earlier call is detached from its old parent before the field is
        // replaced by a fresh inflation.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.include_reporting_step1_map, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }

        mTouchView = new TouchableWrapper(getActivity(), new TouchableWrapper.TouchableWrapperInterface() {
            @Override
            public void onTouchStateChanged(boolean touched) {
                // Only a touch start sets the flag and a release never clears it, so following
                // stays off until the update button is used.
                if (touched) lastMapMoveWasManual = true;
            }
        });

        Button addBtn = (Button) view.findViewById(R.id.step1_add_btn);
        addBtn.setText(App.data.translation.registerDamagePageAddPicture);
        App.setFont('r', addBtn);

        addressEt = (EditText) view.findViewById(R.id.reporting_address_et);
        timeTv = (TextView) view.findViewById(R.id.reporting_date_tv);
        pickTimeLl = (LinearLayout) view.findViewById(R.id.reporting_pick_time_ll);
        takePictureOverlayFl = (FrameLayout) view.findViewById(R.id.step1_add_picture_dialog_fl);
        imagePreviewIv = (ImageView) view.findViewById(R.id.step1_image_preview_iv);
        snapshotListLl = (LinearLayout) view.findViewById(R.id.step1_snapshots_ll);
        takePictureBtn = (Button) view.findViewById(R.id.step1_take_picture_btn);

        choosePicButtonFl = (FrameLayout) view.findViewById(R.id.step1_add_picture_fl);


        // Toggles the picture overlay: shown when it is currently gone, hidden otherwise.
        takePictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (takePictureOverlayFl.getVisibility() == FrameLayout.GONE) {
                    setChoosePicDialogVisible(true);
                } else {
                    setChoosePicDialogVisible(false);
                }

            }
        });
        takePictureOverlayFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChoosePicDialogVisible(false);
            }
        });

        choosePicButtonFl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showChooseSourceDialog();
            }
        });


        // The picked moment is reset to now each time the view is built, which discards any
        // earlier picker choice.
        Calendar c = Calendar.getInstance();
        pickedYear = c.get(Calendar.YEAR);
        pickedMonth = c.get(Calendar.MONTH);
        pickedDay = c.get(Calendar.DAY_OF_MONTH);
        pickedHour = c.get(Calendar.HOUR_OF_DAY);
        pickedMinute = c.get(Calendar.MINUTE);

        // Hours and minutes below 10 get a leading zero, but days and months do not. For example,
        // day 3 of month index 0 at 7:05 reads D. 3-1-year / KL. 07:05.
        String zero_h = "0";
        String zero_m = "0";
        if (pickedHour > 9) zero_h = "";
        if (pickedMinute > 9) zero_m = "";
        String pickedTime = "D. " + pickedDay + "-" + (pickedMonth + 1) + "-" + pickedYear + " / KL. " + zero_h + pickedHour + ":" + zero_m + pickedMinute;
        timeTv.setText(pickedTime);

        // The inflated layout goes inside the touch wrapper, and the wrapper is returned as the
        // fragment's view.
        mTouchView.addView(view);
        return mTouchView;
    }

    /**
     * Fetches the map once from the SupportMapFragment registered under R.id.reporting_map in the
     * activity's fragment manager. setUpMap runs only when a map comes back, so later calls skip
     * both steps.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.reporting_map)).getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * Hides the built-in zoom, location and compass controls and registers this fragment for
     * location changes, which then drive onMyLocationChange.
     */
    private void setUpMap() {
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.setOnMyLocationChangeListener(this);
        mMap.setMyLocationEnabled(true); // False to disable
    }

    @Override
    public void setFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.reporting_map);
        if (fm.findFragmentById(R.id.reporting_map) == null) {
            NLog.d(TAG, "ReportFragger Reporting Step 1 frag");
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragment, "");
            ft.commit();
        }

        setUpMapIfNeeded();

        // Tapping the time row opens the date dialog, which goes on to the time dialog.
        pickTimeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDatePickerDialog();
            }
        });

        updateMyLocationBtn = (ImageButton) view.findViewById(R.id.reporting_update_btn);
        updateMyLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing the flag lets later location updates recenter the map again after this
                // jump.
                lastMapMoveWasManual = false;
                moveToMyLastLocation();
            }
        });

        // With a known location, the camera moves to it at zoom 14. The next block then stores
        // that location and calls moveToMyLastLocation, which animates again and fills the
        // address.
        if (App.myLocation.getLocation() != null && mMap != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new com.google.android.gms.maps.model.LatLng(App.myLocation.getLocation().getLatitude(), App.myLocation.getLocation().getLongitude())).zoom(14f).build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        if (App.myLocation.getLocation() != null) {
            lastLocation = App.myLocation.getLocation();
            moveToMyLastLocation();
        }

        takePictureBtn.setText(App.data.translation.registerDamagePageSurroundingImagesButtonTitle);
        addressEt.setText(App.data.translation.utilAddressNotFoundPlaceholder);

        App.setFont('r', addressEt, timeTv, takePictureBtn);

    }

    /**
     * Animates the camera to lastLocation at zoom 14 and copies the address cached in
     * App.myLocation into the field.
     */
    private void moveToMyLastLocation() {
        if (lastLocation != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new com.google.android.gms.maps.model.LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())).zoom(14f).build();
            if (mMap != null)
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            // The first address line alone is shown when only it exists. When both lines exist,
            // the second assignment replaces it with the two lines joined by a comma.
            if (App.myLocation.getAddress() != null) {
                if (App.myLocation.getAddress().getAddressLine(0) != null) {
                    addressEt.setText(App.myLocation.getAddress().getAddressLine(0));
                }
                if (App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null) {
                    addressEt.setText(App.myLocation.getAddress().getAddressLine(0) + ", " + App.myLocation.getAddress().getAddressLine(1));
                }
            }
        }
    }

    @Override
    public void initResources(View v) {
    }

    @Override
    public int getLayoutResource() {
        return 0;
    }

    @Override
    public void onMyLocationChange(Location location) {

        // The fix is handed to App.myLocation first, and the address below is then read from that
        // shared object.
        lastLocation = location;
        App.myLocation.setMyLocation(getActivity(), location, true);


        if (!lastMapMoveWasManual) {

            if (App.myLocation.getAddress() != null) {
                if (App.myLocation.getAddress().getAddressLine(0) != null) {
                    addressEt.setText(App.myLocation.getAddress().getAddressLine(0));
                }
                if (App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null) {
                    addressEt.setText(App.myLocation.getAddress().getAddressLine(0) + ", " + App.myLocation.getAddress().getAddressLine(1));
                }
            }

            CameraPosition cameraPosition = new CameraPosition.Builder().target(new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude())).zoom(14f).build();
            // mMap is not null here, because setUpMap registers this listener only on a map it
            // received.
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

    }

    /**
     * Persists the address text as shown and the picked moment as epoch seconds, each committed
     * right away.
     */
    public void setAddressDateTime() {

        updateDataField("STEP1_ADDRESS", addressEt.getText().toString());
        updateDataField("CRASH_TIMESTAMP", componentTimeToTimestamp());

        NLog.d("Address: " + addressEt.getText().toString());

    }

    public void showDatePickerDialog() {
        // Reset before showing, so the new dialog's first date callback is handled.
        dateSetOnce = false;
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * Date dialog that defaults to today, has a relabelled positive button and, on Honeycomb and
     * later, allows no future dates. Choosing a date opens the time dialog.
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
            DatePickerDialog picker = new DatePickerDialog(getActivity(), this, year, month, day);
            // The dialog itself is the button's click listener, so the relabelled button still
            // confirms the date.
            picker.setButton(DialogInterface.BUTTON_POSITIVE, App.data.translation.utilNext, picker);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                picker.getDatePicker().setMaxDate(new Date().getTime());
            return picker;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Only the first call after showDatePickerDialog acts. Later calls in the same round
            // leave the picked date and the dialogs untouched.
            if (!dateSetOnce) {

                // Padding uses the current hour and minute, which the time dialog may change next.
                String zero_h = "0";
                String zero_m = "0";
                if (pickedHour > 9) zero_h = "";
                if (pickedMinute > 9) zero_m = "";

                // Do something with the date chosen by the user
                dateSetOnce = true;
                pickedYear = year;
                pickedMonth = month;
                pickedDay = day;

                timeTv.setText("D. " + pickedDay + "-" + (pickedMonth + 1) + "-" + pickedYear + " / KL. " + zero_h + pickedHour + ":" + zero_m + pickedMinute);

                // The timestamp is saved only from onTimeSet, so cancelling the time dialog keeps
                // the new date on screen but not in storage.
                DialogFragment newFragment = new TimePickerFragment();
                newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
            }
        }
    }

    /**
     * 24-hour time dialog that defaults to the current time.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @SuppressLint("NewApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            TimePickerDialog picker = new TimePickerDialog(getActivity(), this, hour, minute, true);
            return picker;
        }

        public void onTimeSet(TimePicker view, int hour, int minute) {
            pickedHour = hour;
            pickedMinute = minute;

            String zero_h = "0";
            String zero_m = "0";
            if (pickedHour > 9) zero_h = "";
            if (pickedMinute > 9) zero_m = "";

            String pickedTime = "D. " + pickedDay + "-" + (pickedMonth + 1) + "-" + pickedYear + " / KL. " + zero_h + pickedHour + ":" + zero_m + pickedMinute;
            timeTv.setText(pickedTime);

            // Stores the full picked moment right away and replaces any earlier CRASH_TIMESTAMP.
            SharedPreferences.Editor editor = App.sharePreferences.edit();
            editor.putLong("CRASH_TIMESTAMP", componentTimeToTimestamp());
            editor.commit();

        }
    }

    /**
     * Builds the picked moment in the default time zone with seconds and milliseconds zeroed, then
     * turns milliseconds into whole seconds. For example, 1,500,000,060,000 ms becomes
     * 1,500,000,060.
     */
    private static long componentTimeToTimestamp() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, pickedYear);
        c.set(Calendar.MONTH, pickedMonth);
        c.set(Calendar.DAY_OF_MONTH, pickedDay);
        c.set(Calendar.HOUR_OF_DAY, pickedHour);
        c.set(Calendar.MINUTE, pickedMinute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }


    /**
     * commit writes synchronously, so the value is stored before this returns.
     */
    private void updateDataField(String KEY, String VALUE) {
        SharedPreferences.Editor editor = App.sharePreferences.edit();
        editor.putString(KEY, VALUE);
        editor.commit();
    }

    private void updateDataField(String KEY, Long VALUE) {
        SharedPreferences.Editor editor = App.sharePreferences.edit();
        editor.putLong(KEY, VALUE);
        editor.commit();
    }

    /**
     * Thumbnail taps and delete taps pass the same isReady check, because they share spamKey and
     * btnSpamDelay.
     */
    private NSpamController spamController = new NSpamController();
    private String spamKey = "spamKey";
    private int btnSpamDelay = 1000; // Adds a delay to a button that can only be pressed once every x seconds.

    /**
     * Opening rebuilds the thumbnails. Closing clears them and also hides the preview.
     */
    private void setChoosePicDialogVisible(boolean show) {
        if (show) {
            showImageSnapshots();
            takePictureOverlayFl.setVisibility(FrameLayout.VISIBLE);
        } else {
            snapshotListLl.removeAllViews();
            takePictureOverlayFl.setVisibility(FrameLayout.GONE);
            imagePreviewIv.setVisibility(FrameLayout.GONE);
        }
    }


    /**
     * Rebuilds one row per stored picture, and each row's click handler captures its index at
     * build time. The add button is hidden when exactly three pictures are stored.
     */
    private void showImageSnapshots() {
        snapshotListLl.removeAllViews();
        for (int i = 0; i < App.data.getSurroundingsImages().size(); i++) {
            final int index = i;
            final View view = inflater.inflate(R.layout.list_item_picked_image, null);
            final ImageView imageIv = (ImageView) view.findViewById(R.id.step4_pic_iv);
            imageIv.setImageBitmap(App.data.getSurroundingsImages().get(index).getMiniThumbnalFromURI(getActivity()));
            imageIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (spamController.isReady(spamKey)) {
                        spamController.spamControll(btnSpamDelay, spamKey);


                        // With no earlier selection, the tap toggles the preview. Tapping another
                        // thumbnail while the delete overlay shows keeps the preview open with the
                        // new picture; any other tap toggles it.
                        if (lastClickedThumbnail == null || lastClickedDeleteFill == null) {
                            showPreview(index, false);
                        } else {
                            if (lastClickedThumbnail != imageIv && lastClickedDeleteFill.getVisibility() == FrameLayout.VISIBLE) {
                                showPreview(index, true);
                            } else {
                                showPreview(index, false);
                            }

                        }

                        // The delete overlay moves from the previously tapped thumbnail to this
                        // one.
                        if (lastClickedThumbnail != imageIv && lastClickedDeleteFill != null) {
                            lastClickedDeleteFill.setVisibility(FrameLayout.GONE);
                        }

                        lastClickedThumbnail = imageIv;
                        final ImageButton deleteBtn = (ImageButton) view.findViewById(R.id.step4_pic_delete_ib);
                        lastClickedDeleteFill = view.findViewById(R.id.step4_pic_delete_fill_fl);

                        // The delete control shows only while a preview is open, so a tap that
                        // closed the preview also hides it.
                        if (imagePreviewIv.getVisibility() == FrameLayout.GONE) {
                            lastClickedDeleteFill.setVisibility(FrameLayout.GONE);
                        } else {
                            lastClickedDeleteFill.setVisibility(FrameLayout.VISIBLE);

                            deleteBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (spamController.isReady(spamKey)) {
                                        spamController.spamControll(btnSpamDelay, spamKey);

                                        // Removing a picture shifts later pictures down, so the
                                        // indexes captured by other rows go stale. showPreview
                                        // with false closes the open preview and schedules a
                                        // rebuild that captures fresh indexes.
                                        App.data.getSurroundingsImages().remove(index);
                                        lastClickedDeleteFill.setVisibility(FrameLayout.GONE);
                                        view.setVisibility(FrameLayout.GONE);
                                        showPreview(index, false);
                                    }

                                }
                            });

                        }
                    }

                }
            });

            snapshotListLl.addView(view);
        }

        if (App.data.getSurroundingsImages().size() == 3) {
            choosePicButtonFl.setVisibility(FrameLayout.GONE);
        } else {
            choosePicButtonFl.setVisibility(FrameLayout.VISIBLE);
        }
    }

    /**
     * Opens the preview for the picture at index when the preview is hidden or keepPreviewView is
     * true. Otherwise it closes the preview and rebuilds the thumbnails one second later.
     */
    @SuppressLint("NewApi")
    private void showPreview(final int index, boolean keepPreviewView) {
        if (imagePreviewIv.getVisibility() == ImageView.GONE || keepPreviewView) {
            // The add button hides while a preview is open and comes back on closing only if fewer
            // than three pictures exist.
            choosePicButtonFl.setVisibility(FrameLayout.GONE);
            imagePreviewIv.setVisibility(ImageView.VISIBLE);
            if (App.data.getSurroundingsImages() != null && App.data.getSurroundingsImages().get(index) != null && App.data.getSurroundingsImages().get(index).getThumbnalFromURI(getActivity()) != null) {
                Bitmap preview = App.data.getSurroundingsImages().get(index).getThumbnalFromURI(getActivity());
                // Portrait pictures get a box 0.75 screen widths tall and three quarters of that
                // wide; other pictures get the two sides swapped. With a screen width of 1080,
                // that is 607 by 810 or 810 by 607, since the cast truncates 607.5.
                if (preview.getHeight() > preview.getWidth()) {
                    imagePreviewIv.getLayoutParams().width = (int) (0.75f * NScreenParameters.screenWidth * 0.75f);
                    imagePreviewIv.getLayoutParams().height = (int) (0.75f * NScreenParameters.screenWidth);
                } else {
                    imagePreviewIv.getLayoutParams().height = (int) (0.75f * NScreenParameters.screenWidth * 0.75f);
                    imagePreviewIv.getLayoutParams().width = (int) (0.75f * NScreenParameters.screenWidth);
                }

                if (imagePreviewIv.getVisibility() == ImageView.VISIBLE) {
                    imagePreviewIv.setVisibility(ImageView.GONE);
                    imagePreviewIv.setImageBitmap(preview);
                    imagePreviewIv.setVisibility(ImageView.VISIBLE);
                } else {
                    imagePreviewIv.setImageBitmap(preview);
                }

                // Tapping the preview closes it together with the delete overlay.
                imagePreviewIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imagePreviewIv.setVisibility(FrameLayout.GONE);

                        if (lastClickedDeleteFill != null) {
                            if (lastClickedDeleteFill.getVisibility() == FrameLayout.VISIBLE)
                                lastClickedDeleteFill.setVisibility(FrameLayout.GONE);
                        }
                        if (App.data.getSurroundingsImages().size() < 3) {
                            choosePicButtonFl.setVisibility(FrameLayout.VISIBLE);
                        }
                    }
                });
            }
        } else {
            imagePreviewIv.setVisibility(ImageView.GONE);
            if (App.data.getSurroundingsImages().size() < 3)
                choosePicButtonFl.setVisibility(FrameLayout.VISIBLE);

            // Rebuild the thumbnail list after a short delay, without animating the rebuild itself
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // LayoutTransition needs Honeycomb or later, hence both version checks around
                    // the rebuild.
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
                        snapshotListLl.setLayoutTransition(null);
                    }
                    showImageSnapshots();
                    if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
                        LayoutTransition lt = new LayoutTransition();
                        snapshotListLl.setLayoutTransition(lt);
                    }

                }
            }, 1000);
        }
    }


    private View lastClickedThumbnail;
    private View lastClickedDeleteFill;

    private static final int SELECT_PICTURE = 1;

    /**
     * Shows a chooser with the gallery picker as its main entry and the camera as an extra entry.
     * The camera writes to one fixed file in the public DCIM folder, which onActivityResult falls
     * back to.
     */
    private void showChooseSourceDialog() {

        Intent pickIntent = new Intent();
        pickIntent.setType("image/*");
        pickIntent.setAction(Intent.ACTION_GET_CONTENT);

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File output = new File(dir, "bilen_billede.jpeg");
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));

        String pickTitle = App.data.translation.registerDamagePageAddPicture;
        Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});

        // The answer arrives in this fragment's onActivityResult with request code SELECT_PICTURE.
        startActivityForResult(chooserIntent, SELECT_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NLog.l();

        // Cancelled results add nothing.
        if (resultCode == Activity.RESULT_OK) {
            Uri imageUri = data != null ? data.getData() : null;
            // The camera answers without a Uri: it wrote the photo to the output file
            if (imageUri == null)
                imageUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "bilen_billede.jpeg"));
            // The new picture is appended and the list is rebuilt so its thumbnail appears at
            // once.
            addImage(imageUri);
            showImageSnapshots();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Gallery Uris carry a numeric id in their last path segment and get their file path from
     * MediaStore. Camera file Uris get no id and reuse their own path. A non-numeric segment or a
     * failed lookup ends in the catch with a toast, and nothing is added.
     */
    private void addImage(Uri uri) {
        try {
            // A photo from the camera is its output file, not a MediaStore entry
            boolean fromCamera = "file".equals(uri.getScheme());
            Long id = fromCamera ? null : Long.parseLong(uri.getLastPathSegment());
            AccidentImage image = new AccidentImage(uri, uri.getPath(), fromCamera ? uri.getPath() : getRealPathFromURI(uri), id, 8);

            App.data.getSurroundingsImages().add(image);

        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "Camera error!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Reads the DATA column of the first row returned for the content Uri. getColumnIndexOrThrow
     * throws when the provider lacks that column, and addImage catches the exception.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }
}
