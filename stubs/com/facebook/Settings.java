// Plain stand-in for the Facebook Android SDK 3.x (a sign-in service that can't be reached here):
// the attribution id is read from the Facebook app's content provider, which is not installed here,
// so it is null unless such a provider is registered.
package com.facebook;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public final class Settings {
    private static final Uri ATTRIBUTION_ID_URI = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");

    private Settings() {
    }

    public static String getAttributionId(ContentResolver contentResolver) {
        try (Cursor cursor = contentResolver.query(ATTRIBUTION_ID_URI, new String[] {"aid"}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
