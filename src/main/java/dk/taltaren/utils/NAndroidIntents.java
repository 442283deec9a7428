package dk.taltaren.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the common system intents.
 */
public class NAndroidIntents {

	/** Opens the dialer with the number filled in. */
	public static void dialNumber(Activity activity, String phoneNumber) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
	}
}
