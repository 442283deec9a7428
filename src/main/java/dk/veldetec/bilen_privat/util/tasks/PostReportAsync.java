/*
 * Calls Webservice.postReport with the activity, progress callback and car number given at
 * construction, and returns its integer result. The listener goes to the NAsyncWithAuthendication
 * constructor.
 */
package dk.veldetec.bilen_privat.util.tasks;

import android.app.Activity;

import dk.taltaren.tasks.NAsyncWithAuthendication;
import dk.veldetec.bilen_privat.util.interfaces.UploadDataProgress;
import dk.veldetec.bilen_privat.util.webservice.Webservice;

public class PostReportAsync extends NAsyncWithAuthendication {

    private boolean allow = false;
    private UploadDataProgress mUploadDataProgress;
    /**
     * This field holds a reference to the Activity for as long as the task exists, because
     * postReport receives it later in doInBackground.
     */
    private Activity activity;
    private int car;

    public PostReportAsync(Activity activity, int car, boolean allow, UploadDataProgress mUploadDataProgress, NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener) {
        super(mNAsyncWithAuthendicationListener);
        this.allow = allow;
        this.mUploadDataProgress = mUploadDataProgress;
        this.activity = activity;
        this.car = car;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return Webservice.getInstance().postReport(activity, mUploadDataProgress, car);
    }
}
