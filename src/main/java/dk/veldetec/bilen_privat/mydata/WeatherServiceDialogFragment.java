/*
 * Shows a dialog where the user enters a mobile number and a postcode and sends them with
 * LoadWeatherServiceAsync. The confirm button checks both fields first and shows a toast for the
 * first problem found; only then does LoadWeatherService run. During a request the button is
 * disabled and a progress dialog is shown until onAlways. On success the dialog closes, and on a
 * connection error a retry dialog offers to resend the fields' current values.
 */
package dk.veldetec.bilen_privat.mydata;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import dk.taltaren.utils.NToast;
import dk.taltaren.webservice.models.NApiAsyncListener;
import dk.taltaren.widgets.dialogs.alert.NBasicAlertDialog;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.util.dialogs.TwoButtonsDialog;
import dk.veldetec.bilen_privat.util.tasks.LoadWeatherServiceAsync;

public class WeatherServiceDialogFragment extends DialogFragment {

    private TextView my_data_weather_header_tv;
    private EditText my_data_weather_mobile_et;
    private EditText my_data_weather_postcode_et;
    private ImageButton my_data_weather_confirm;
    private String TAG = WeatherServiceDialogFragment.class.getSimpleName();

    public WeatherServiceDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the background color of the dialogfragment to transparent:
        setStyle(STYLE_NORMAL, R.style.NDialogNoTitleNoBackgroundFillScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_my_data_weather, null);
        my_data_weather_mobile_et = (EditText) v
                .findViewById(R.id.my_data_weather_mobilefon_et);
        my_data_weather_mobile_et
                .setHint(App.data.translation.utilMobilePhonePlaceHolder);
        my_data_weather_postcode_et = (EditText) v
                .findViewById(R.id.my_data_weather_postcode_et);
        my_data_weather_postcode_et
                .setHint(App.data.translation.utilZipCodePlaceHolder);
        my_data_weather_header_tv = (TextView) v
                .findViewById(R.id.my_data_weather_header_tv);
        my_data_weather_header_tv
                .setText(App.data.translation.weatherServiceNavigationHeader);

        my_data_weather_confirm = (ImageButton) v
                .findViewById(R.id.my_data_weather_confirm_ib);

        my_data_weather_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mMobilenumber = my_data_weather_mobile_et.getText()
                        .toString();
                String mPostcode = my_data_weather_postcode_et.getText()
                        .toString();

                // Empty input passes this check through the equals("") branch but is then caught
                // by the length test. The non-short-circuit | evaluates both sides, which gives
                // the same result as || here because getText().toString() is not null.
                if (isNumeric(mMobilenumber) | mMobilenumber.equals("")) {

                    // Only an 8-digit mobile number passes, since a length of 7 or less or of 9 or
                    // more is rejected. So "12345678" goes on, while "1234567" and "" do not.
                    if (mMobilenumber.length() <= 7 | mMobilenumber.length() >= 9) {
                        // Fejl i mobilnummer
                        Toast.makeText(getActivity(),
                                "Indtast et korrekt mobil nummer",
                                Toast.LENGTH_SHORT).show();
                    } else if (isNumeric(mPostcode) | mPostcode.equals("")) {

                        // Only a 4-digit postcode passes; for example, "1234" is sent, while "123"
                        // or an empty field is rejected.
                        if (mPostcode.length() <= 3 | mPostcode.length() >= 5) {
                            // Fejl i postnummer
                            Toast.makeText(getActivity(),
                                    "Indtast et korrekt postnummer",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Hele er ok, sender til LoadWeatherService
                            LoadWeatherService(mMobilenumber, mPostcode);
                        }
                    } else {
                        // Postnummer er ikke numerisk
                        Toast.makeText(getActivity(),
                                "Indtast kun tal i postnummer feltet",
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Mobilnummer er ikke numerisk
                    Toast.makeText(getActivity(),
                            "Indtast kun tal i mobil feltet",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        return v;
    }

    public void LoadWeatherService(String mMobile, String mPostcode) {

        // The button is disabled before the request starts so that a second tap cannot send
        // another request, and onAlways turns it back on.
        my_data_weather_confirm.setEnabled(false);

        // The progress dialog is final so the listener can close it from onAlways.
        final ProgressDialog prgDia = new ProgressDialog(getActivity());
        prgDia.setMessage("Sender data");
        prgDia.show();

        new LoadWeatherServiceAsync(mMobile, mPostcode, new NApiAsyncListener() {
            @Override
            public void onSuccess(int code) {
                NToast.executeShort(getActivity(),"Besked sendt til vejrtjeneste");
                // Success closes the whole dialog fragment, while the error paths leave it open so
                // the user can correct the input or resend.
                dismiss();
            }

            @Override
            public void onError(int code) {
                // The error toast shows only the numeric code passed back by the task.
                NToast.executeShort(getActivity(),"Fejl " + code);
            }

            @Override
            public void onConnectionError(int code) {
                NToast.executeShort(getActivity(),App.data.translation.utilNoInternetHeader);
                // After the toast, the retry dialog lets the user send again without pressing
                // confirm.
                showRetryDialog();
            }

            @Override
            public void onAlways() {
                // Cleanup for the progress dialog and the confirm button is kept in onAlways
                // rather than repeated in each outcome callback.
                prgDia.dismiss();
                my_data_weather_confirm.setEnabled(true);
            }
        }).execute();
    }

    public boolean isNumeric(String s) {
        // matches needs the whole string to be one or more ASCII digits, so "" and "12 34" give
        // false and "0123" gives true.
        return s.matches("\\d+");
    }

    public void showRetryDialog() {
        // The dialog is skipped when the fragment no longer has an activity to host it.
        if (getActivity() != null)
        {
            new TwoButtonsDialog(getActivity(), App.data.translation.utilNoInternetHeader,
                    App.data.translation.utilNoInternetContent,
                    App.data.translation.utilNoInternetCancelButton,
                    App.data.translation.utilNoInternetTryAgainButton,
                    new NBasicAlertDialog.NBasicAlertDialogListener() {

                        @Override
                        public void onLeftBtnClicked() {
                            // DO NOTHING

                        }

                        // The fields are read at click time, so edits made after the failed
                        // request are what get sent. These values go to LoadWeatherService without
                        // the onClick length checks.
                        @Override
                        public void onRightBtnClicked() {
                            // Resend the values currently entered by the user
                            LoadWeatherService(my_data_weather_mobile_et.getText().toString(),
                                    my_data_weather_postcode_et.getText().toString());
                        }

                    });
        }
    }
}
