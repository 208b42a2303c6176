/*
 * Represents one row of the video table as a LocalVideo, filled either from a cursor the caller
 * already holds or by querying its own id. Both paths go through readFields, which stores each
 * column by name through an index map, so rows of differently ordered projections load the same
 * way. Later changes arrive through update or updateContent: refreshFields compares old and new
 * values, and a change clears mCachedOperation so getSupportedOperations recomputes. Frames come
 * from the nested LocalVideoRequest, and edits are written back with resolver updates keyed by _id
 * on mBaseUri.
 */
package com.lge.gallery.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.decoder.GalleryRegionDecoder;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.MapUtils;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.gallery.util.SortingOrderManager;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.util.UpdateHelper;
import com.lge.gallery.util.VideoIndex;
import com.lge.gallery.webalbum.common.CloudApi;

import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * A video of the media provider's video table. Items of the "locklocal" source live in the table
 * of locked videos.
 */
public class LocalVideo extends LocalMediaItem {

    /**
     * Only the local video item path is held here; rows of the locklocal source still use this
     * class through their own paths.
     */
    public static final Path ITEM_PATH = Path.fromString("/local/video/item");

    /**
     * Column order matters only together with CURSOR_INDEX_MAP, which is built from this array;
     * duration sits at 9 here but at 14 in the merged projection, and lookups by name cover both.
     */
    public static final String[] PROJECTION = {
            "_id",                                  // 0
            "title",                                // 1
            "mime_type",                            // 2
            "latitude",                             // 3
            "longitude",                            // 4
            "datetaken",                            // 5
            "date_added",                           // 6
            "date_modified",                        // 7
            "_data",                                // 8
            "duration",                             // 9
            "bucket_id",                            // 10
            "_size",                                // 11
            "width",                                // 12
            "height",                               // 13
            LocalMediaProjection.KEY_PROTECTION,    // 14
            LocalMediaProjection.KEY_CAMERA_MODE,   // 15
            LocalMediaProjection.KEY_FAVORITE       // 16
    };

    public static final HashMap<String, Integer> CURSOR_INDEX_MAP =
            LocalMediaProjection.createIndexMap(PROJECTION);

    protected final GalleryApp mApplication;

    /**
     * Duration in milliseconds.
     */
    public long duration;

    /**
     * A video whose fields the caller loads.
     */
    protected LocalVideo(Path path, GalleryApp application) {
        // Each new object starts with a fresh data version from nextVersionNumber.
        super(path, nextVersionNumber(), application.getAndroidContext());
        mApplication = application;
        // mBaseUri must be set here, before any query, since the id constructor queries it right
        // after this constructor returns.
        mBaseUri = LocalImage.getBaseUri(path, false);
    }

    public LocalVideo(Path path, GalleryApp application, Cursor cursor,
            HashMap<String, Integer> indexMap) {
        this(path, application);
        // The row has already been positioned by the caller; a null map falls back to this class's
        // own projection.
        loadFromCursor(cursor, indexMap);
    }

    /**
     * Loads the row of the id; throws when there is none.
     */
    public LocalVideo(Path path, GalleryApp application, int id) {
        this(path, application);
        // Queries with PROJECTION so that CURSOR_INDEX_MAP matches the cursor columns used below.
        Cursor cursor = application.getContentResolver().query(mBaseUri, PROJECTION, "_id=?",
                new String[] {String.valueOf(id)}, null);
        try {
            if (cursor == null || !cursor.moveToNext()) {
                // The path must not keep this unloaded object.
                path.forceRemoveObject();
                // Thrown after finally closes the cursor, so a missing id never yields a
                // half-filled item.
                throw new RuntimeException("cannot find data for: " + path);
            }
            loadFromCursor(cursor, CURSOR_INDEX_MAP);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    protected void loadFromCursor(Cursor cursor, HashMap<String, Integer> indexMap) {
        // The helper's change flag is ignored: a newly built item has no earlier values, so the
        // data version is not advanced.
        readFields(new UpdateHelper(), cursor,
                (indexMap != null) ? indexMap : CURSOR_INDEX_MAP);
    }

    @Override
    protected void readFields(UpdateHelper uh, Cursor cursor, HashMap<String, Integer> map) {
        super.readFields(uh, cursor, map);
        // Read through the same helper as the shared columns, so a duration change alone counts as
        // an update, clears the cached operations and bumps the version.
        duration = uh.update(duration, cursor.getLong(map.get("duration")));
    }

    @Override
    protected boolean updateFromCursor(Cursor cursor) {
        return updateFromCursor(cursor, CURSOR_INDEX_MAP);
    }

    @Override
    protected boolean updateFromCursor(Cursor cursor, HashMap<String, Integer> indexMap) {
        // A null map means the row came from this class's own projection.
        return refreshFields(cursor, (indexMap != null) ? indexMap : CURSOR_INDEX_MAP);
    }

    /**
     * Reads the row again; null when it is gone.
     */
    @Override
    public MediaObject update() {
        // Returns this object refreshed, or null when the row has been deleted.
        return requery(mApplication.getContentResolver(), PROJECTION, CURSOR_INDEX_MAP);
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // Any nonzero protection type, LG DRM or DMB, makes the request use the provider thumbnail
        // instead of reading the file.
        return new LocalVideoRequest(mApplication, mPath, type, filePath, mProtectionType != 0,
                id);
    }

    @Override
    public ThreadPool.Job<GalleryRegionDecoder> requestLargeImage() {
        // Callers get an exception rather than null, so the media type must be checked first.
        throw new UnsupportedOperationException("Cannot request a large image of a video");
    }

    /**
     * A frame of the video. A protected video is not decoded: its frame comes from the provider's
     * thumbnail of the id.
     */
    public static class LocalVideoRequest extends ImageCacheRequest {
        private final String mLocalFilePath;
        private final boolean mIsProtected;

        public LocalVideoRequest(GalleryApp application, Path path, int type,
                String localFilePath, boolean isProtected, int id) {
            // The cache key is the row id passed in, not the path suffix.
            super(application, path, id, MediaItem.getTargetSize(type), type);
            mLocalFilePath = localFilePath;
            mIsProtected = isProtected;
        }

        @Override
        public Bitmap onDecodeOriginal(ThreadPool.JobContext jc, int type) {
            Bitmap bitmap;
            if (mIsProtected) {
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(
                        mApplication.getContentResolver(), mId,
                        MediaStore.Video.Thumbnails.MINI_KIND, null);
            } else {
                bitmap = ThumbnailUtils.createVideoThumbnail(mLocalFilePath,
                        MediaStore.Video.Thumbnails.MINI_KIND);
            }
            // The MINI_KIND frame is returned at the size the platform produced, whatever the
            // type; a frame finished after cancellation is dropped.
            if (bitmap == null || jc.isCancelled()) {
                return null;
            }
            return bitmap;
        }
    }

    /**
     * The label of the group the video falls in, by the chosen video order: its age for the date
     * order, the first letter of the title, the size range, or the file type.
     */
    public String getIndexString(Context context) {
        switch (SortingOrderManager.getInstance(context).getSortingVideoOrder()) {
            case SortingOrderManager.VIDEO_SORT_TYPE_TITLE:
                return VideoIndex.getTitleIndex(context, caption);
            case SortingOrderManager.VIDEO_SORT_TYPE_SIZE:
                return VideoIndex.getSizeIndexName(context, VideoIndex.getSizeIndex(fileSize));
            case SortingOrderManager.VIDEO_SORT_TYPE_TYPE:
                // A null MIME type groups under the label "null".
                return String.valueOf(mimeType);
            default:
                // Any order other than title, size or type, the date order included, groups by the
                // age of dateTakenInMs relative to now.
                return VideoIndex.getTimeIndexName(context,
                        VideoIndex.getTimeIndex(System.currentTimeMillis(), dateTakenInMs));
        }
    }

    @Override
    public int getSupportedOperations() {
        // Kept until refreshFields sees a changed column and resets it to -1.
        if (mCachedOperation != -1) {
            return mCachedOperation;
        }

        int operation = SUPPORT_DELETE | SUPPORT_SHARE | SUPPORT_PLAY | SUPPORT_INFO
                | SUPPORT_SLIDESHOW | SUPPORT_COPY | SUPPORT_MOVE | SUPPORT_RENAME
                | SUPPORT_FAVORITE | SUPPORT_TRIM | SUPPORT_PUBLICCLOUD_UPLOAD;
        // Map display is added only when the stored coordinates are a valid location, not the
        // INVALID_LATLNG default.
        if (MapUtils.isValidLocation(latitude, longitude)) {
            operation |= SUPPORT_SHOW_ON_MAP;
        }
        if (LGConfig.Feature.FILE_LOCK) {
            // Items whose source type is 5 offer unlock, all others lock, and only when file
            // locking is enabled.
            operation |= (getSourceType() == 5) ? SUPPORT_UNLOCK : SUPPORT_LOCK;
        }
        if (mProtectionType != 0) {
            operation &= ~SUPPORT_TRIM;
        }
        // ORed after the trim bit is cleared, so the cloud bits stay whatever the protection type.
        operation |= CloudApi.supportedLocalOperations;

        mCachedOperation = operation;
        return operation;
    }

    @Override
    public int getSourceType() {
        return GalleryUtils.getLocalSourceTypeFromPrefix(mPath.getPrefix());
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_VIDEO;
    }

    @Override
    public Uri getContentUri() {
        // For id 42 this is the base URI with "/42" appended.
        return mBaseUri.buildUpon().appendPath(String.valueOf(id)).build();
    }

    @Override
    public Uri getPlayUri() {
        // Playback uses the content URI, so protected videos are opened through the provider
        // rather than by file path.
        return getContentUri();
    }

    /**
     * Deletes the row, and with it the file.
     */
    @Override
    public void delete() throws NotEnoughSpaceException, FileNotFoundException {
        GalleryUtils.assertNotInRenderThread();
        // Failures come back from deleteRows as NotEnoughSpaceException when storage is full, else
        // as FileNotFoundException.
        deleteRows(mContext, mBaseUri, "_id=?", new String[] {String.valueOf(id)});
    }

    @Override
    public void updateFavorite(boolean favorite) {
        GalleryUtils.assertNotInRenderThread();
        ContentValues values = new ContentValues();
        values.put(LocalMediaProjection.KEY_FAVORITE, favorite ? 1 : 0);
        // Only the row changes; mIsfavorite keeps its old value until the row is read again
        // through update or updateContent.
        updateContentValues(values);
    }

    /**
     * Sets the location of the row; NaN values remove it.
     */
    @Override
    public void setLocation(double latitude, double longitude) {
        GalleryUtils.assertNotInRenderThread();
        ContentValues values = new ContentValues();
        // A NaN in either coordinate clears both columns together, so a row never keeps half a
        // location.
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            values.putNull("latitude");
            values.putNull("longitude");
        } else {
            values.put("latitude", latitude);
            values.put("longitude", longitude);
        }
        updateContentValues(values);
    }

    @Override
    public void updateContentValues(ContentValues values) {
        // Writes only the row with this item's id; the fields in memory stay as they are until the
        // row is reread.
        mApplication.getContentResolver().update(mBaseUri, values, "_id=?",
                new String[] {String.valueOf(id)});
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        if (duration > 0) {
            // Milliseconds become whole seconds by truncation: 95500 ms is shown as 95 seconds;
            // zero or negative durations are left out.
            details.addDetail(10, GalleryUtils.formatDuration(mContext, (int) (duration / 1000)));
        }
        return details;
    }
}
