/*
 * Represents one video from the memories event provider as a LocalVideo. Fields load from
 * EventMediaView rows by fixed column position, plus the item's event id and activity string, and
 * thumbnails reuse the local video request. Constructing by id queries the row at once and throws
 * if none exists; update re-queries by media id and refreshes fields in place. delete and remove
 * both report the path to MemoriesOperations under the item's event, but only delete then runs the
 * local delete; favorite changes go to both the superclass and the MediaInfo URI before a re-read.
 */
package com.lge.gallery.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.contentmanager.BulkDeleteListener;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.util.UpdateHelper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class MemoriesVideo extends LocalVideo implements IMultiDeleteSupportable, IMemoriesMediaItem {
    private static final String TAG = "MemoriesVideo";
    /**
     * Returned by MemoriesSource as the video item path.
     */
    public static final Path ITEM_PATH = Path.fromString("/memories/video/item");

    protected final Uri mBaseUri = Uri.parse("content://com.lge.cic.eden.provider/v8/EventMediaView");
    private final Uri mMediaInfoUri = Uri.parse("content://com.lge.cic.eden.provider/v8/MediaInfo");

    private String mActivityStr;
    private int mEventId;

    public MemoriesVideo(Path path, GalleryApp application, Cursor cursor) {
        // The superclass reads the cursor with a null index map; event id and activity string are
        // then read from the same row.
        super(path, application, cursor, null);
        loadLocalDataFromCursor(cursor);
    }

    public MemoriesVideo(Path path, GalleryApp application, int id) {
        super(path, application);

        ContentResolver resolver = application.getContentResolver();
        Cursor cursor = MemoriesDBUtil.getItemCursorById(
                resolver, MemoriesConstants.EventMediaView.PROJECTION, id);
        // A null cursor and an empty result both throw, so a constructed item always has its row
        // loaded.
        if (cursor == null) {
            throw new RuntimeException("cannot get cursor for: " + path);
        }
        try {
            // Only the first row is used, and the finally block closes the cursor on every path,
            // including the throw.
            if (cursor.moveToNext()) {
                loadFromCursor(cursor, LocalVideo.CURSOR_INDEX_MAP);
                loadLocalDataFromCursor(cursor);
            } else {
                throw new RuntimeException("cannot find data for: " + path);
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void loadFromCursor(Cursor cursor, HashMap<String, Integer> indexMap) {
        // Columns are read by position, so they follow the order of EventMediaView.PROJECTION and
        // indexMap is ignored. id comes from the path suffix, e.g. ".../item/17" gives 17.
        if (cursor != null) {
            id = Integer.parseInt(mPath.getSuffix());
            filePath = cursor.getString(1);
            dateTakenInMs = cursor.getLong(2);
            dateModifiedInSec = cursor.getLong(3);
            mimeType = cursor.getString(4);
            caption = cursor.getString(5);
            latitude = cursor.getDouble(6);
            longitude = cursor.getDouble(7);
            // If either coordinate equals -999, both are reset to 0.
            if (Double.compare(latitude, -999) == 0 || Double.compare(longitude, -999) == 0) {
                latitude = 0;
                longitude = 0;
            }

            mIsfavorite = cursor.getInt(16);

            // The camera-mode column is read only when that feature flag is on.
            if (LGConfig.Feature.CAMERA_MODE) {
                mCameraMode = cursor.getInt(17);
            }
        }
    }

    private void loadLocalDataFromCursor(Cursor cursor) {
        if (cursor != null) {
            // Event id is column 22 and activity string column 20; the same positions are used in
            // updateFromCursor.
            mEventId = cursor.getInt(22);
            mActivityStr = cursor.getString(20);
        }
    }

    @Override
    protected boolean updateFromCursor(Cursor cursor, HashMap<String, Integer> indexMap) {
        if (cursor != null) {
            UpdateHelper uh = new UpdateHelper();
            id = Integer.parseInt(mPath.getSuffix());
            filePath = uh.update(filePath, cursor.getString(1));
            dateTakenInMs = uh.update(dateTakenInMs, cursor.getLong(2));
            dateModifiedInSec = uh.update(dateModifiedInSec, cursor.getLong(3));
            mimeType = uh.update(mimeType, cursor.getString(4));
            caption = uh.update(caption, cursor.getString(5));
            double latitudeTmp = cursor.getDouble(6);
            double longitudeTmp = cursor.getDouble(7);
            // The -999 rule is applied before comparing, so such a row compares against 0, not
            // -999.
            if (Double.compare(latitudeTmp, -999) == 0 || Double.compare(longitudeTmp, -999) == 0) {
                latitudeTmp = 0;
                longitudeTmp = 0;
            }
            latitude = uh.update(latitude, latitudeTmp);
            longitude = uh.update(longitude, longitudeTmp);
            mIsfavorite = uh.update(mIsfavorite, cursor.getInt(16));
            if (LGConfig.Feature.CAMERA_MODE) {
                mCameraMode = uh.update(mCameraMode, cursor.getInt(17));
            }
            mEventId = uh.update(mEventId, cursor.getInt(22));
            mActivityStr = uh.update(mActivityStr, cursor.getString(20));
            clearCachedOperation();
            return uh.isUpdated();
        }
        return false;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        return new LocalVideo.LocalVideoRequest(mApplication, mPath, type, filePath, false, id);
    }

    @Override
    public String getActivityStr() {
        return mActivityStr;
    }

    @Override
    public int getSupportedOperations() {
        // Starts from the LocalVideo operations, sets bit 0x4000000 and clears the bits in 0x2001;
        // e.g. 0x2003 becomes 0x4000002.
        int operation = 0;
        operation = super.getSupportedOperations();
        operation |= 0x4000000;
        operation &= ~0x2001;

        return operation;
    }

    private void clearCachedOperation() {
        mCachedOperation = -1;
    }

    @Override
    public MediaObject update() {
        GalleryUtils.assertNotInRenderThread();
        ContentResolver resolver = mApplication.getContentResolver();
        // Looks up the row whose MEDIA_ID equals this item's id, with the same projection the
        // constructor uses.
        Cursor cursor = resolver.query(mBaseUri, MemoriesConstants.EventMediaView.PROJECTION,
                MemoriesConstants.EventMediaView.TableInfo.MEDIA_ID + "=?",
                new String[] {String.valueOf(id)}, null);
        if (cursor != null) {
            try {
                // A missing row returns null. Exceptions while loading are only logged, and the
                // method still returns this with whatever fields were set.
                if (!cursor.moveToNext()) {
                    return null;
                }
                loadFromCursor(cursor, null);
                loadLocalDataFromCursor(cursor);
            } catch (Exception e) {
                Log.i(TAG, "fail in update(), uri-" + mBaseUri.toString() + ", " + e.toString());
            } finally {
                cursor.close();
            }
            clearCachedOperation();
            return this;
        }
        // A null cursor also returns null.
        return null;
    }

    @Override
    public void delete() throws NotEnoughSpaceException, FileNotFoundException {
        // MemoriesOperations is told about the removal under this item's event id before the local
        // delete runs.
        ArrayList<Path> pathsToDelete = new ArrayList<>();
        pathsToDelete.add(mPath);
        MemoriesOperations.delete(mContext, mEventId, pathsToDelete);
        super.delete();
    }

    @Override
    public ArrayList<Path> getSubItemPaths() {
        // A new empty list on each call.
        return new ArrayList<>();
    }

    @Override
    public void remove() {
        ArrayList<Path> pathsToDelete = new ArrayList<>();
        pathsToDelete.add(mPath);
        MemoriesOperations.delete(mContext, mEventId, pathsToDelete);
    }

    @Override
    public void doMultiDeletePostProcess(ArrayList<Path> paths) {
    }

    @Override
    public void bulkDelete(BulkDeleteListener listener) throws FileNotFoundException,
            NotEnoughSpaceException {
        delete();
    }

    @Override
    public void updateFavorite(boolean favorite) {
        GalleryUtils.assertNotInRenderThread();
        super.updateFavorite(favorite);
        MemoriesOperations.updateFavorite(mApplication.getContentResolver(),
                mMediaInfoUri, id, favorite);
        update();
    }
}
