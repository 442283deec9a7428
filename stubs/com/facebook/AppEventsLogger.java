// Plain stand-in for the Facebook Android SDK 3.x (a sign-in service that can't be reached here):
// instead of reporting the app's activation to Facebook it remembers and logs the app id.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private static String activatedApplicationId;

    public static void activateApp(Context context, String applicationId) {
        activatedApplicationId = applicationId;
        Log.d("AppEventsLogger", "activateApp " + activatedApplicationId);
    }
}
