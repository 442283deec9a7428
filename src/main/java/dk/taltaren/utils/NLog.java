package dk.taltaren.utils;

import android.util.Log;

/**
 * Logging helpers: debug and error lines under a tag, and markers for the calling method.
 */
public class NLog {

	private static final String TAG = "NLog";

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String tag, Exception e) {
		Log.e(tag, String.valueOf(e), e);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(Exception e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	/** Logs the class and method that called it. */
	public static void l() {
		Log.d(TAG, caller());
	}

	/** Logs the method that called it as started. */
	public static void s() {
		Log.d(TAG, "start " + caller());
	}

	private static String caller() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		StackTraceElement element = stack.length > 2 ? stack[2] : stack[stack.length - 1];
		return element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber();
	}
}
