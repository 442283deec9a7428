/*
 * Plain stand-in for the HockeyApp SDK's UpdateManager (HockeyApp's service can't be reached here):
 * registering logs the app id under the log tag "HockeyApp"; no newer version is ever offered.
 */
package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

public class UpdateManager {

	public static void register(Activity activity, String appIdentifier) {
		Log.i("HockeyApp", "UpdateManager.register " + appIdentifier);
	}
}
