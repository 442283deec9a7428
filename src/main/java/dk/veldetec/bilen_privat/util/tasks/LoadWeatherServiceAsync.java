/*
 * Calls Webservice.getWeatherService with the mobile number and postcode set at construction,
 * logging before and after the call, and returns the resulting code. The listener is handed to the
 * NAsyncClassic constructor rather than held here.
 */
package dk.veldetec.bilen_privat.util.tasks;

import dk.taltaren.tasks.NAsyncClassic;
import dk.taltaren.utils.NLog;
import dk.taltaren.webservice.models.NApiAsyncListener;
import dk.veldetec.bilen_privat.util.webservice.Webservice;

public class LoadWeatherServiceAsync extends NAsyncClassic {

    private String TAG = LoadWeatherServiceAsync.class.getSimpleName();
    private String mMobileNumber;
    private String mPostcode;


    public LoadWeatherServiceAsync(String mMobile, String mPostcode, NApiAsyncListener mNApiAsyncListener) {
        super(mNApiAsyncListener);
        this.mMobileNumber = mMobile;
        this.mPostcode = mPostcode;
    }


    @Override
    protected Integer doInBackground(String... params) {
        NLog.d(TAG, "LoadWeatherServiceAsync doInBackground ");
        // The code is kept in a local so that it can be logged after the entry log before it is
        // returned, which lets each call be followed in debug output.
        int code = Webservice.getInstance().getWeatherService(mMobileNumber, mPostcode);
        NLog.d(TAG, "LoadWeatherServiceAsync code " + code);
        return code;
    }

}
