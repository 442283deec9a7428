/*
 * Plain stand-in for the HockeyApp SDK's CrashManager (HockeyApp's service can't be reached here):
 * registering logs the app id under the log tag "HockeyApp"; there are no crash reports to send.
 */
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public class CrashManager {

	public static void register(Context context, String appIdentifier) {
		Log.i("HockeyApp", "CrashManager.register " + appIdentifier);
	}
}
