/*
 * Plain stand-in for Google Analytics v2's Tracker (the analytics service can't be reached here):
 * it logs each hit under the log tag "GAV2" instead of sending it.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	static final String TAG = "GAV2";

	public void sendView(String screenName) {
		Log.i(TAG, "view " + screenName);
	}

	public void sendException(String description, Throwable throwable, boolean fatal) {
		Log.i(TAG, "exception " + description + " fatal=" + fatal + " " + throwable);
	}
}
