package dk.taltaren.facebook;

import android.content.Context;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.Settings;

public class NFacebookAds {

    private static String TAG = NFacebookAds.class.getSimpleName();
    /**
     * This method needs to be called, when you want to get Facebook Analytics in your app. This call
     * needs to be on Lifecycle.onResume()!
     * 
     * @param mContext
     *            Context for the getContentResolver method
     * @param APPID
     *            Your facebook app id
     */
    public static void execute(Context mContext, String APPID) {
        // The app is activated only when an attribution id is available. An IllegalStateException
        // from this is logged and ignored, so the caller continues.
        try {
            String attributionId = Settings.getAttributionId(mContext.getContentResolver());
            if (attributionId != null) {
                AppEventsLogger.activateApp(mContext, APPID);
            }
        } catch (IllegalStateException mIllegalStateException) {
            Log.d(TAG, "Facebook Setting Exception again!");
        }
    }
}
