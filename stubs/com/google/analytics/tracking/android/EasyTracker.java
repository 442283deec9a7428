/*
 * Plain stand-in for Google Analytics v2's EasyTracker (the analytics service can't be reached here):
 * it logs what would be sent, under the log tag "GAV2".
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {

	private static EasyTracker instance;
	private static Tracker tracker;

	public static EasyTracker getInstance() {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public static Tracker getTracker() {
		if (tracker == null)
			tracker = new Tracker();
		return tracker;
	}

	public void activityStart(Activity activity) {
		Log.i(Tracker.TAG, "activityStart " + activity.getClass().getName());
	}
}
