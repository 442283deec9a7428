/*
 * Supplies a fake device MediaStore for Robolectric tests: a ContentProvider under the MediaStore
 * authority, plus helpers that act as the gallery picker and the camera. pick writes a JPEG named
 * after its id into the cache directory and makes the content Uri ending in that id readable
 * through the shadow content resolver. query later maps that same Uri back to the same file
 * through file(id), so the id is the only link between the two. takeWithCamera works the other way
 * round: it reads the output Uri from the camera intent the app starts, writes a JPEG there and
 * returns RESULT_OK. call answers with a file Uri for the path it is given.
 */
package dk.veldetec.bilen_privat;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** The device's MediaStore with the photos a test puts in it; the picker hands back their content Uris, the camera its file's. */
public class Photos extends ContentProvider {

    /** A new JPEG photo in the MediaStore; returns the picker's result for it. */
    public static Intent pick(int id, int width, int height) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        File file = file(id);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Only the red channel depends on the id, so different ids give different pixels; id 1
        // gives red 40, and id 7 gives 280 % 256 = 24.
        bitmap.eraseColor(Color.rgb(40 * id % 256, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registered on every pick so that a MediaStore query on the returned Uri reaches query
        // below, even when the test did not register the provider itself.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        Uri uri = Uri.parse("content://media/external/images/media/" + id);
        // Each openInputStream on this Uri opens a new FileInputStream, so every read starts at
        // the first byte of the JPEG.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                // The supplier cannot throw the checked FileNotFoundException, so it is wrapped in
                // an unchecked exception.
                throw new IllegalStateException(e);
            }
        });
        // The intent carries only the data Uri, in the form a picker result takes; its last
        // segment is the id that query parses.
        return new Intent().setData(uri);
    }

    /** The user picks the camera in the chooser the view opens; the camera writes its photo to the file it is given. */
    public static Uri takeWithCamera(Activity activity, View chooserButton) throws IOException {
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY); // scans the camera's file
        Host.click(chooserButton);
        // Takes the chooser that the click started, and removes it from the shadow's queue; if no
        // activity was started for a result, reading .intent throws a NullPointerException.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Only the first initial intent is read and treated as the camera.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull("the camera is told where to save the photo", output);
        // getPath is used as a filesystem path, so this works only when EXTRA_OUTPUT is a file
        // Uri.
        File file = new File(output.getPath());
        // The camera's target directory may not exist yet, and FileOutputStream would fail without
        // it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the code under test has to find the photo in the
        // file it passed as EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        // Runs the result handling that was posted to the main looper, so the photo has been taken
        // in before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
        return output;
    }

    /**
     * Both pick and query use this, so a given id always means the same cache file; for example,
     * id 2 gives photo2.jpg.
     */
    private static File file(long id) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + id + ".jpg");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Always returns exactly one row and ignores selection and sort order. A null projection
        // throws here, and a Uri whose last segment is not a number throws NumberFormatException.
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        // For each requested column, DATA gets the cache file's path, ORIENTATION gets 0 and every
        // other column gets null; for example, .../media/2 with projection {DATA} yields the path
        // of photo2.jpg.
        for (int i = 0; i < projection.length; i++)
            row[i] = MediaStore.MediaColumns.DATA.equals(projection[i]) ? file(Long.parseLong(uri.getLastPathSegment())).getPath()
                    : MediaStore.MediaColumns.ORIENTATION.equals(projection[i]) ? 0 : null;
        cursor.addRow(row);
        return cursor;
    }

    /** The platform has a camera's output file scanned ("scan_file") before the camera starts; it stays that file here. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The method name and the extras are ignored; whatever path comes in as arg goes back
        // unchanged as a file Uri under EXTRA_STREAM.
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public boolean onCreate() {
        // Returning true tells the platform the provider loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri is reported as a JPEG image.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
