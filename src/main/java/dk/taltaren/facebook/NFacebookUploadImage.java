package dk.taltaren.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Session;

import java.io.File;

/**
 * Builds photo upload requests on the active session and runs them asynchronously; results reach
 * the caller only through the callback.
 */
public class NFacebookUploadImage
{
	private static String TAG = NFacebookUploadImage.class.getName();

	/**
	 * 
	 * Creates a bundle with a photo message for Facebook API
	 * 
	 * @param name
	 * @return
	 */
	public static Bundle bundleBuilder(String name)
	{
		// The "name" key is set only for a non-null name; otherwise the bundle is empty and
		// merging it adds nothing.
		Bundle mBundle = new Bundle();
		if (name != null)
			mBundle.putString("name", name);
		return mBundle;
	}

	/**
	 * 
	 * Executes a Facebook album photo upload request.
	 * 
	 * @param file
	 * @param params (Extra parameters added to the request)
	 * @param callback
	 */
	public static void execute(File file, Bundle params, Request.Callback callback)
	{
		try
		{
			Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), file, callback);
			Bundle data = request.getParameters();
			// params is merged after the request is built, so a key in params replaces a
			// same-named parameter the request already holds.
			if (params != null)
				data.putAll(params);
			request.executeAsync();
		}
		catch (Exception e)
		{
			// A failure while building or starting the request is only logged; the caller gets no
			// return value or exception.
			Log.e(TAG+" execute", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Executes a Facebook album photo upload request.
	 * 
	 * @param bitmap
	 * @param params
	 * @param callback
	 */
	public static void execute(Bitmap bitmap, Bundle params, Request.Callback callback)
	{
		try
		{
			Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), bitmap, callback);
			Bundle data = request.getParameters();
			if (params != null)
				data.putAll(params);
			request.executeAsync();
		}
		catch (Exception e)
		{
			Log.e(TAG+" execute", e.toString());
			e.printStackTrace();
		}
	}
}
