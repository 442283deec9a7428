package dk.taltaren.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a text as a long or a short toast.
 */
public class NToast {

	public static void execute(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void executeShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
