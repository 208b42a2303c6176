package com.lge.gallery.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class MemoriesDBUtil {
    private static final String TAG = "MemoriesDBUtil";

    /**
     * Parsed once and shared by every query in this class.
     */
    private static final Uri EVENT_MEDIA_VIEW_URI = Uri.parse(MemoriesConstants.PROVIDER_EVENT_MEDIA_VIEW_URI);

    /**
     * @param resolver
     * @param columns columns to query, passed to the provider as is
     * @param id
     * @return cursor for single item, or null if the query failed
     */
    public static Cursor getItemCursorById(ContentResolver resolver, String[] columns, int id) {
        // Stays null if the query throws; the exception is logged and not rethrown.
        Cursor cursor = null;
        try {
            // The id is passed as a bound selection argument rather than joined into the selection
            // text. The caller owns the returned cursor and must close it.
            cursor = resolver.query(
                    EVENT_MEDIA_VIEW_URI,
                    columns,
                    (MemoriesConstants.EventMediaView.TableInfo.MEDIA_ID.toString() + "=?"),
                    new String[] { String.valueOf(id) },
                    null);
        } catch (Exception e) {
            Log.w(TAG, "Database query failed for " + e.getMessage());
        }

        return cursor;
    }

}
