/*
 * Builds a queue of cache requests from the media store for image and video rows whose protection
 * column allows caching. fillQueueWithAllImages takes the last finished time from the
 * CacheStateManager as a lower bound on date_added. It queries the matching rows, wraps each in a
 * CacheRequestInfo and appends it to the caller's list, then records the newest date_added it saw.
 * store hands that recorded time to the state manager, and resetLastRequestedTime clears it. The
 * fill, store and reset methods synchronize on the scheduler, so the recorded time is read and
 * written under one lock.
 */
package com.lge.gallery.data.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;

import com.lge.gallery.LGConfig;
import com.lge.gallery.common.Utils;
import com.lge.gallery.data.ImageCacheRequestInfo;
import com.lge.gallery.data.LocalMediaProjection;
import com.lge.gallery.data.Path;

import java.io.IOException;
import java.util.ArrayList;

public class CachingScheduler {
    private static final String TAG = "CachingScheduler";
    private static final boolean DEBUG = false;

    private static final int INDEX_ID = 0;
    private static final int INDEX_DATA = 1;
    private static final int INDEX_DATE_TAKEN = 2;
    private static final int INDEX_DATE_MODIFIED = 3;
    private static final int INDEX_BUCKET_ID = 4;
    private static final int INDEX_MIME_TYPE = 5;
    private static final int INDEX_FILE_TYPE = 6;

    private static final int PROTECTION_NONE = 0;
    private static final int PROTECTION_DMB = 2;

    /**
     * Rows pass the protection filter when their KEY_PROTECTION value is 0; with
     * PROTECTION_TYPE_IN_MEDIADB enabled, a value of 2 also passes, and the two tests are joined
     * by OR inside one pair of parentheses.
     */
    private static final String WHERE_FOR_DRM_BASIC = LocalMediaProjection.KEY_PROTECTION + " = " + PROTECTION_NONE;
    private static final String WHERE_FOR_DRM = "(" + WHERE_FOR_DRM_BASIC
            + (LGConfig.Feature.PROTECTION_TYPE_IN_MEDIADB ? (" OR " + LocalMediaProjection.KEY_PROTECTION + " = " + PROTECTION_DMB) : "") + ")";

    // media_type 1 = image, 3 = video
    private static final String WHERE_BASIC = "(" + WHERE_FOR_DRM
                + " AND (media_type = 1"
                + " OR media_type = 3))";

    /**
     * Adds a lower bound on date_added through the single ? argument; the test is strict, so rows
     * added exactly at the bound are excluded.
     */
    private static final String WHERE = "(" + WHERE_BASIC + " AND date_added > ?"
            + ")";

    /**
     * Groups rows by album id, highest first, and puts the newest taken time first within each
     * album; the queue keeps this order.
     */
    private static final String ORDER = "bucket_id desc, datetaken desc";

    private static final String[] PROJECTION = {"_id", "_data", "datetaken",
            "date_modified", "bucket_id", "mime_type", "media_type"};

    /**
     * Aggregate projection: the query returns one row whose only column is the largest date_added
     * among rows that pass WHERE_BASIC.
     */
    private static final String[] MAX_ADDED_PROJECTION = {"max(date_added)"};

    private ContentResolver mContentResolver;
    private CacheStateManager mStateManager;

    /**
     * Every query goes to the external volume's Files table, which holds both images and videos.
     */
    private final Uri mBaseUri = MediaStore.Files.getContentUri("external");
    /**
     * Newest date_added seen by the last completed fill; it is 0 before the first fill or after
     * resetLastRequestedTime.
     */
    private long mLastDateAddedTime;

    public CachingScheduler(Context context, CacheStateManager stateManager) {
        mContentResolver = context.getContentResolver();
        mStateManager = stateManager;
    }

    public void addCachingForSpecificBucketId(int groupId) {
    }

    /**
     * Appends rather than replaces, so a caller that wants a fresh list must clear it first.
     */
    public synchronized void fillQueueWithAllImages(ArrayList<ImageCacheRequestInfo> jobQueue) {
        long dateAdded = mStateManager.getLastFinishedTime();

        long start = SystemClock.uptimeMillis();

        long maxDateAdded = getLastAddedTime();
        Log.d(TAG, "Max added time = " + maxDateAdded + ", "
                + (SystemClock.uptimeMillis() - start) + " ms");

        // Skips the query only when the list already holds jobs and nothing new is known: either
        // the stored finish time equals the time this scheduler last recorded, or no row has been
        // added since. For example, with 5 queued jobs, mLastDateAddedTime 1000 and max date_added
        // still 1000, it returns at once; with an empty list it always queries.
        if (!jobQueue.isEmpty()
                && ((dateAdded == mLastDateAddedTime)
                   || (mLastDateAddedTime == maxDateAdded))) {
            Log.d(TAG, "Requested operation is already handled.");
            return;
        }

        start = SystemClock.uptimeMillis();
        // dateAdded is passed as a string argument; if getLastFinishedTime gives 0, every matching
        // row with a date_added above 0 qualifies.
        putCachingJob(WHERE, new String[] {
            String.valueOf(dateAdded)
        }, jobQueue);
        Log.d(TAG, "Filling a list with all images takes "
                + (SystemClock.uptimeMillis() - start) + " ms, " + jobQueue.size());

        // Set after the query whether or not it added any rows.
        mLastDateAddedTime = maxDateAdded;
    }

    /**
     * Query failures, including a missing permission, are logged, not thrown; rows added before a
     * failure stay in the list, and the cursor is closed on every path.
     */
    private void putCachingJob(String where, String[] param, ArrayList<ImageCacheRequestInfo> jobQueue) {
        ContentResolver resolver = mContentResolver;

        Cursor cursor = null;
        try {
            cursor = resolver.query(mBaseUri, PROJECTION, where, param, ORDER);
            if (cursor == null) {
                return;
            }

            loadFromCursorAndAddJob(cursor, jobQueue);

        } catch (SecurityException ex) {
            Log.w(TAG, "fail to query caching job list due to SecurityException");
        } catch (Exception ex) {
            Log.w(TAG, "fail to query caching job list", ex);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Returns the largest date_added among cacheable image and video rows, with no lower bound, or
     * 0 when the query yields no cursor or no row, or throws.
     */
    private long getLastAddedTime() {
        ContentResolver resolver = mContentResolver;

        Cursor cursor = null;
        try {
            cursor = resolver.query(mBaseUri, MAX_ADDED_PROJECTION, WHERE_BASIC, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getLong(0);
        } catch (SecurityException ex) {
            Log.w(TAG, "fail to query max date added due to SecurityException");
        } catch (Exception ex) {
            Log.w(TAG, "fail to query max date added", ex);
        } finally {
            Utils.closeSilently(cursor);
        }
        return 0;
    }

    private void loadFromCursorAndAddJob(Cursor cursor, ArrayList<ImageCacheRequestInfo> jobQueue) {
        // An empty cursor adds nothing; otherwise every row is visited from the first.
        if (!cursor.moveToFirst()) {
            return;
        }
        do {
            int type = cursor.getInt(INDEX_FILE_TYPE);
            // Rechecks the media type read from the row; continue inside the do-while jumps to
            // moveToNext, so a skipped row does not end the loop.
            if (type != 1 && type != 3) {
                continue;
            }

            // The last argument marks images: type 1 yields an image request, type 3 a video
            // request.
            CacheRequestInfo info = new CacheRequestInfo(cursor.getInt(INDEX_ID),
                    cursor.getString(INDEX_DATA),
                    cursor.getLong(INDEX_DATE_TAKEN),
                    cursor.getLong(INDEX_DATE_MODIFIED),
                    cursor.getInt(INDEX_BUCKET_ID),
                    cursor.getString(INDEX_MIME_TYPE),
                    type == 1);
            jobQueue.add(info);
        } while (cursor.moveToNext());
    }

    /**
     * Hands the time recorded by the last fill to the state manager.
     */
    public synchronized void store() {
        mStateManager.save(mLastDateAddedTime);
    }

    /**
     * With 0 recorded, the early-return test in fillQueueWithAllImages holds only if the finish
     * time or the max date_added is also 0, so the next fill normally queries again.
     */
    public synchronized void resetLastRequestedTime() {
        mLastDateAddedTime = 0;
    }

    /**
     * Fixed snapshot of one media-store row; the only exception is the pixel size, which is read
     * from the file on first request and then kept.
     */
    private static class CacheRequestInfo implements ImageCacheRequestInfo {
        private static final String IMAGE_PATH = "/local/image/item/";
        private static final String VIDEO_PATH = "/local/video/item/";
        private static final Size UNKNOWN_SIZE = new Size(0, 0);

        private final int mId;
        private final Path mPath;
        private final String mFilePath;
        private final long mTakenTime;
        private final long mDateModified;
        private final int mBucketId;
        private final String mMimeType;
        private final boolean mIsImage;
        private Size mSize;

        public CacheRequestInfo(int id, String filePath, long takenTime, long dateModifed, int groupId,
                                String mimeType, boolean isImage) {
            mId = id;
            // The path is built once from the id and kind, e.g. image id 42 gives
            // "/local/image/item/42" and video id 42 gives "/local/video/item/42".
            mPath = generatePath(id, isImage);
            mFilePath = filePath;
            mTakenTime = takenTime;
            mDateModified = dateModifed;
            mBucketId = groupId;
            mMimeType = mimeType;
            mIsImage = isImage;
        }

        private Path generatePath(int id, boolean isImage) {
            return Path.fromString((isImage ? IMAGE_PATH : VIDEO_PATH) + String.valueOf(id));
        }

        @Override
        public Path getPath() {
            return mPath;
        }

        @Override
        public String getFilePath() {
            return mFilePath;
        }

        @Override
        public long getDateInMs() {
            return mTakenTime;
        }

        @Override
        public long getDateModifiedInSec() {
            return mDateModified;
        }

        @Override
        public int getBucketId() {
            return mBucketId;
        }

        @Override
        public String getMimeType() {
            return mMimeType;
        }

        @Override
        public boolean isImage() {
            return mIsImage;
        }

        @Override
        public int getId() {
            return mId;
        }

        @Override
        public Size getSize() {
            // A null file path gives 0x0 without caching it, so this check runs on each call.
            if (mFilePath == null) {
                return UNKNOWN_SIZE;
            }

            // The first call reads the size from the file and keeps it in mSize even when reading
            // failed, so the file is not read again.
            if (mSize == null) {
                int width = 0;
                int height = 0;
                if (mIsImage) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(mFilePath, opts);
                    width = opts.outWidth;
                    height = opts.outHeight;
                } else {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(mFilePath);
                        String str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        width = Integer.parseInt(str);
                        str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        height = Integer.parseInt(str);
                    } catch (Throwable throwable) {
                        Log.w(TAG, "fail to get video info : " + mFilePath);
                    } finally {
                        // The retriever is released on every path.
                        try {
                            retriever.release();
                        } catch (IOException e) {
                            Log.w(TAG, "fail to release retriever : " + mFilePath);
                        }
                    }
                }
                mSize = new Size(width, height);
            }

            return mSize;
        }
    }
}
