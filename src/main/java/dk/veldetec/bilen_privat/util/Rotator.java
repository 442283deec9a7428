/*
 * Works out from an image URI how many degrees the image should be rotated. A content URI is
 * queried for the media store orientation column, which already holds degrees. A file URI has its
 * EXIF orientation tag converted to 0, 90, 180 or 270. Any other scheme, a query with no rows, or
 * an IOException gives 0.
 */
package dk.veldetec.bilen_privat.util;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;

import dk.taltaren.utils.NLog;

import java.io.IOException;

public class Rotator {

	static final String TAG = Rotator.class.getSimpleName();
	
	public static float rotationForImage(Context context, Uri uri) {
		try {
			NLog.d(TAG, "rotationForImage1 " + uri);
			NLog.d(TAG, "rotationForImage2 " + uri.getScheme());
			if (uri.getScheme().equals("content")) {
				String[] projection = { MediaColumns.ORIENTATION };
				Cursor c = context.getContentResolver().query( uri, projection, null, null, null);
				try {
					if (c.moveToFirst()) {
						// Returns the first row's ORIENTATION value unchanged.
						return c.getInt(0);
					}
				} finally {
					// The finally block closes the cursor even when the value is returned early.
					c.close();
				}
			} else if (uri.getScheme().equals("file")) {
				// A missing orientation tag falls back to ORIENTATION_NORMAL, which maps to 0.
				ExifInterface exif = new ExifInterface(uri.getPath());
				int rotation = (int)exifOrientationToDegrees(
						exif.getAttributeInt(
								ExifInterface.TAG_ORIENTATION, 
								ExifInterface.ORIENTATION_NORMAL));
				return rotation;
			}
			return 0;
		} catch (IOException e) {
			NLog.d(TAG, "Error checking exif");
			return 0;
		}
	}

	/**
	 * Maps the EXIF rotate codes to degrees; normal, flipped and transposed orientations all give
	 * 0.
	 */
	private static float exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}
}
