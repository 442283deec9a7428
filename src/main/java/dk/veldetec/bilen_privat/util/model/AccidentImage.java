package dk.veldetec.bilen_privat.util.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Base64;

import dk.veldetec.bilen_privat.util.Rotator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * A photo of a damage: its MediaStore Uri, and the area it shows (0-7 on a car, 8 for the surroundings).
 */
public class AccidentImage implements Serializable {

    private static final int MINI_THUMBNAIL_SIZE = 96, THUMBNAIL_SIZE = 512, UPLOAD_SIZE = 1024;

    private String uri, path, realPath;
    private Long mediaId;
    private int areaIndex;
    private boolean isCounterpart;

    public AccidentImage(Uri uri, String path, String realPath, Long mediaId, int areaIndex) {
        this(uri, path, realPath, mediaId, areaIndex, false);
    }

    public AccidentImage(Uri uri, String path, String realPath, Long mediaId, int areaIndex, boolean isCounterpart) {
        this.uri = uri.toString();
        this.path = path;
        this.realPath = realPath;
        this.mediaId = mediaId;
        this.areaIndex = areaIndex;
        this.isCounterpart = isCounterpart;
    }

    public String getPath() {
        return path;
    }

    public int getAreaIndex() {
        return areaIndex;
    }

    /** A small thumbnail for the list of photos, or null when the photo can't be read. */
    public Bitmap getMiniThumbnalFromURI(Activity activity) {
        return decodeOrNull(activity, MINI_THUMBNAIL_SIZE);
    }

    /** A larger thumbnail for the preview, or null when the photo can't be read. */
    public Bitmap getThumbnalFromURI(Activity activity) {
        return decodeOrNull(activity, THUMBNAIL_SIZE);
    }

    /** The photo, turned upright and scaled down, as a Base64 encoded JPEG. */
    public String getResizedBase64JPEGFromURI(Activity activity) throws IOException {
        Bitmap bitmap = decode(activity, UPLOAD_SIZE);
        Matrix matrix = new Matrix();
        matrix.preRotate(Rotator.rotationForImage(activity, Uri.parse(uri)));
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        return Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
    }

    private Bitmap decodeOrNull(Context context, int size) {
        try {
            return decode(context, size);
        } catch (IOException e) {
            return null;
        }
    }

    /** Decodes the photo at the largest power-of-two reduction that keeps both sides at least size pixels. */
    private Bitmap decode(Context context, int size) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(context, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size)
            sampleSize *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decodeStream(context, options);
        if (bitmap == null)
            throw new IOException("Can't decode " + uri);
        return bitmap;
    }

    private Bitmap decodeStream(Context context, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
