package com.lge.gallery.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.MapUtils;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.gallery.util.StorageStateManager;
import com.lge.gallery.util.UpdateHelper;

import java.io.FileNotFoundException;

import java.util.Date;
import java.util.HashMap;

/**
 * An item read from a row of a provider: the row's columns are kept in the public fields, which
 * updateContent refreshes from a newer row.
 */
public abstract class LocalMediaItem extends MediaItem {
    private static final String TAG = "LocalMediaItem";

    // database fields
    public int id;
    public String caption;
    public String mimeType;
    public long fileSize;
    public double latitude = MapUtils.INVALID_LATLNG;
    public double longitude = MapUtils.INVALID_LATLNG;
    public long dateTakenInMs;
    public long dateAddedInSec;
    public long dateModifiedInSec;
    public String filePath;
    public int bucketId;
    public int width;
    public int height;
    public int rotation;

    /**
     * 0 for a plain file, 1 for LG DRM content, 2 for DMB content.
     */
    protected int mProtectionType;
    protected int mCameraMode;
    /**
     * 1 when the item is a favourite.
     */
    protected int mIsfavorite;
    /**
     * The supported operations once computed, -1 before.
     */
    protected int mCachedOperation = -1;
    /**
     * Set when the current view uses up the DRM rights of the item.
     */
    protected boolean mIsDrmForceExpired;

    protected final Context mContext;

    public LocalMediaItem(Path path, long version, Context context) {
        super(path, version);
        mContext = context;
    }

    @Override
    public long getDateInMs() {
        return dateTakenInMs;
    }

    @Override
    public String getName() {
        return caption;
    }

    @Override
    public void getLatLong(double[] latLong) {
        latLong[0] = latitude;
        latLong[1] = longitude;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public int getBucketId() {
        return bucketId;
    }

    public long getDateModifiedInSec() {
        return dateModifiedInSec;
    }

    @Override
    public int getCameraMode() {
        return mCameraMode;
    }

    @Override
    public int getProtectionType() {
        return mProtectionType;
    }

    @Override
    public void setDRMForceExpired() {
        mIsDrmForceExpired = true;
    }

    @Override
    public boolean isFavorite() {
        return mIsfavorite == 1;
    }

    /**
     * Reads the fields from a row; returns whether any of them changed.
     */
    protected abstract boolean updateFromCursor(Cursor cursor);

    /**
     * Reads the fields from a row whose columns the map places; a null map means the item's own
     * projection.
     */
    protected boolean updateFromCursor(Cursor cursor, HashMap<String, Integer> indexMap) {
        return updateFromCursor(cursor);
    }

    /**
     * Reads the columns images and videos share from a row whose columns the map places; the
     * helper tells which values changed.
     */
    protected void readFields(UpdateHelper uh, Cursor cursor, HashMap<String, Integer> map) {
        id = uh.update(id, cursor.getInt(map.get("_id")));
        caption = uh.update(caption, cursor.getString(map.get("title")));
        mimeType = uh.update(mimeType, cursor.getString(map.get("mime_type")));
        latitude = uh.update(latitude, cursor.getDouble(map.get("latitude")));
        longitude = uh.update(longitude, cursor.getDouble(map.get("longitude")));
        dateTakenInMs = uh.update(dateTakenInMs, cursor.getLong(map.get("datetaken")));
        dateAddedInSec = uh.update(dateAddedInSec, cursor.getLong(map.get("date_added")));
        dateModifiedInSec = uh.update(dateModifiedInSec, cursor.getLong(map.get("date_modified")));
        filePath = uh.update(filePath, cursor.getString(map.get("_data")));
        bucketId = uh.update(bucketId, cursor.getInt(map.get("bucket_id")));
        fileSize = uh.update(fileSize, cursor.getLong(map.get("_size")));
        width = uh.update(width, cursor.getInt(map.get("width")));
        height = uh.update(height, cursor.getInt(map.get("height")));
        mProtectionType = uh.update(mProtectionType,
                cursor.getInt(map.get(LocalMediaProjection.KEY_PROTECTION)));
        mCameraMode = uh.update(mCameraMode,
                cursor.getInt(map.get(LocalMediaProjection.KEY_CAMERA_MODE)));
        mIsfavorite = uh.update(mIsfavorite,
                cursor.getInt(map.get(LocalMediaProjection.KEY_FAVORITE)));
    }

    /**
     * Reads the fields from a row whose columns the map places; a change drops the cached
     * operations. Returns whether any field changed.
     */
    protected boolean refreshFields(Cursor cursor, HashMap<String, Integer> map) {
        UpdateHelper uh = new UpdateHelper();
        readFields(uh, cursor, map);
        if (uh.isUpdated()) {
            // The operations depend on the MIME type, location and protection.
            mCachedOperation = -1;
        }
        return uh.isUpdated();
    }

    /**
     * Reads the row of the item's id in its table again; null when it is gone.
     */
    protected MediaObject requery(ContentResolver resolver, String[] projection,
            HashMap<String, Integer> map) {
        GalleryUtils.assertNotInRenderThread();
        Cursor cursor = null;
        try {
            cursor = resolver.query(mBaseUri, projection, "_id=?",
                    new String[] {String.valueOf(id)}, null);
            if (cursor == null || !cursor.moveToNext()) {
                return null;
            }
            updateContent(cursor, map);
            return this;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the rows, and with them the files. A failure is reported as NotEnoughSpaceException
     * when the storage is full, else as FileNotFoundException.
     */
    static void deleteRows(Context context, Uri uri, String where, String[] whereArgs)
            throws NotEnoughSpaceException, FileNotFoundException {
        try {
            context.getContentResolver().delete(uri, where, whereArgs);
        } catch (Exception e) {
            Log.w(TAG, "fail to delete from " + uri, e);
            if (StorageStateManager.isMemoryFull(context)) {
                throw new NotEnoughSpaceException("");
            } else {
                throw new FileNotFoundException();
            }
        }
    }

    public void updateContent(Cursor cursor) {
        updateContent(cursor, null);
    }

    /**
     * Takes the fields of a newer row; a change gives the item a new data version.
     */
    public void updateContent(Cursor cursor, HashMap<String, Integer> indexMap) {
        if (updateFromCursor(cursor, indexMap)) {
            mDataVersion = nextVersionNumber();
        }
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        details.addDetail(1, caption);
        Date date = new Date(dateTakenInMs);
        details.addDetail(3, android.text.format.DateFormat.getDateFormat(mContext).format(date)
                + " " + android.text.format.DateFormat.getTimeFormat(mContext).format(date));
        details.addDetail(6, mimeType);
        if (width > 0 && height > 0) {
            details.addDetail(13, MediaDetails.getResolution(width, height));
        }
        if (fileSize > 0) {
            details.addDetail(15, fileSize);
        }
        details.addDetail(18, filePath);
        return details;
    }
}
