package dk.taltaren.controllers.analytics;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Sends screen views and errors to Google Analytics through EasyTracker.
 */
public class NGoogleAnalytics {

	public static void trackView(String screenName) {
		EasyTracker.getTracker().sendView(screenName);
	}

	public static void trackError(String description, Exception e, boolean fatal) {
		EasyTracker.getTracker().sendException(description, e, fatal);
	}
}
