/*
 * Maps an image URI to a file system path by its scheme and keeps no state; callers must handle
 * null for any URI it cannot resolve.
 */
package org.jallator.android.moapp2.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the file path of a picked image.
 */
public class UriUtils {
    /**
     * A file: URI gives its path, a content: URI the data column of its row; anything else, or a
     * row without a path, gives null.
     */
    public static String getPath(final Context context, final Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            final String[] projection = {MediaStore.Images.Media.DATA};
            // The resolver may return no cursor, in which case the method falls through to null.
            final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Only the first row is read; getColumnIndexOrThrow throws
                        // IllegalArgumentException if the data column is missing.
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    // Runs after the return value is read, so the cursor is closed on every path.
                    cursor.close();
                }
            }
        }
        return null;
    }
}
