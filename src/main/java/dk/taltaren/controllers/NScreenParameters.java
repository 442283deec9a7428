package dk.taltaren.controllers;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels and the dp to pixel conversion.
 */
public class NScreenParameters {

	private static final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

	public static int screenWidth = metrics.widthPixels;
	public static int screenHeight = metrics.heightPixels;

	public static int getDP(int dp) {
		return (int) (dp * metrics.density + 0.5f);
	}
}
