/*
 * Local album base whose items are chosen by its where clause rather than by a bucket id; it
 * always filters out hidden albums and counts items through the grouped where clause.
 */
package com.lge.gallery.data;

import android.database.Cursor;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryApp;

public abstract class AbstractNonBucketIdBasedLocalAlbum extends AbstractLocalAlbum {
    private static final String TAG = "AbstractNonBucketIdBasedLocalAlbum";
    private static final String[] COUNT_PROJECTION = new String[] { "bucket_id", "burst_id" };

    public AbstractNonBucketIdBasedLocalAlbum(Path path, GalleryApp application, boolean isImage, String name) {
        super(path, application, isImage, name, null, -1);
    }
    @Override
    protected boolean isHiddenAlbumFilteredOut() {
        return true;
    }

    @Override
    protected int queryItemCountIfBurstshotEnabled() {
        Cursor c = null;
        int count = 0;
        try {
            String where = getWhereWithGrouping();
            String[] whereArgs = getWhereArgurments(mIsImage);
            c = mResolver.query(mBaseUri, COUNT_PROJECTION, where, whereArgs, null);
            if (c == null) {
                Log.w(TAG, "query fail");
                return 0;
            }
            // The count is the number of rows the grouped query returns; an empty result, a null
            // cursor or any exception all give 0.
            if (c.moveToNext()) {
                count = c.getCount();
            }
        } catch (Exception e) {
            Log.w(TAG, "queryItemCount is failed.");
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }
}
