package dk.taltaren.controllers.versionsandcrashes;

import android.app.Activity;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

/**
 * Checks HockeyApp for crash reports to send and for a newer version of the app.
 */
public class NVersionAndCrash {

	private static NVersionAndCrash instance;

	public static NVersionAndCrash getInstance() {
		if (instance == null)
			instance = new NVersionAndCrash();
		return instance;
	}

	public void checkForEverything(Activity activity, String hockeyAppId) {
		CrashManager.register(activity, hockeyAppId);
		UpdateManager.register(activity, hockeyAppId);
	}
}
