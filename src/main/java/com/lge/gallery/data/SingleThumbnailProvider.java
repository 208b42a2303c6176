/*
 * Loads one preview bitmap for a media content URI on a background thread and hands it to a
 * listener. requestThumbnail stores the URI and listener and starts a ThumbnailLoader. The loader
 * looks up the file path and orientation in the media provider, using the first shot of a burst
 * instead when that feature is on. It then tries the EXIF-embedded thumbnail and falls back to a
 * subsampled decode of the file when that thumbnail is missing or has a different shape. The
 * result is kept for getData and passed to the listener, and stop cancels the loader by flag and
 * resets the state so a new request can start.
 */
package com.lge.gallery.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.common.BitmapUtils;
import com.lge.gallery.common.Utils;
import com.lge.gallery.instantview.InstantView;
import com.lge.gallery.instantview.SimpleThumbnailData;
import com.lge.gallery.instantview.ThumbnailListener;
import com.lge.gallery.util.ThreadPool;

import java.io.IOException;

public class SingleThumbnailProvider implements InstantView {
    private static final String TAG = "SingleThumbnailProvider";
    /**
     * Column order must match INDEX_ORIENTATION and INDEX_FILEPATH.
     */
    private static final String[] SIMPLE_PROJECTION = {
            "orientation", // 0
            "_data" // 1
    };

    /**
     * Column order must match INDEX_BURST_ID and INDEX_BUCKET_ID.
     */
    private static final String[] BURST_PROJECTION = {
            "burst_id", // 0
            "bucket_id" // 1
    };

    private static final String BURST_WHERE = "burst_id = ? AND bucket_id = ?";
    private static final int INDEX_ORIENTATION = 0;
    private static final int INDEX_FILEPATH = 1;
    private static final int INDEX_BURST_ID = 0;
    private static final int INDEX_BUCKET_ID = 1;
    /**
     * Largest width/height ratio gap at which the EXIF thumbnail is still used; for example,
     * 160x120 against 4000x3000 gives a gap of 0 and passes.
     */
    private static final float MAX_DIFF_RATIO = 0.005f;

    /**
     * Replaced with a fresh empty object by stop and notifyClearRequested, so getData returns no
     * earlier result after either call.
     */
    private SimpleThumbnailData mLastRequestedData = new SimpleThumbnailData();
    private Context mContext;
    private ThumbnailListener mThumbnailListener;
    private ThumbnailLoader mThumbnailTask;
    private Uri mUri;
    /**
     * Set by requestThumbnail and cleared only by stop; while it is set, further requests are
     * ignored, so callers must stop before asking for another URI.
     */
    private boolean mIsStarted;

    public SingleThumbnailProvider(Context context) {
        mContext = context;
    }

    @Override
    public synchronized void requestThumbnail(
            Uri uri, ThumbnailListener listener) {

        if (uri == null || mIsStarted) {
            return;
        }

        mIsStarted = true;

        mUri = uri;
        mThumbnailListener = listener;
        // The URI and listener are stored before start so the new thread reads them in run.
        mThumbnailTask = new ThumbnailLoader();
        mThumbnailTask.start();
    }

    @Override
    public synchronized void stop() {
        if (mThumbnailTask != null) {
            // Cancel only raises a flag; the thread keeps running until its next isCancelled
            // check.
            mThumbnailTask.cancel();
            mThumbnailTask = null;
        }

        mLastRequestedData = new SimpleThumbnailData();
        // A loader that finishes after this point finds no listener to call.
        mThumbnailListener = null;
        mIsStarted = false;
    }

    @Override
    public SimpleThumbnailData getData() {
        return mLastRequestedData;
    }

    private void notifyThumbnailReady(SimpleThumbnailData data) {
        mLastRequestedData = data;

        // Read once into a local so the null check and the call use the same reference even if
        // stop clears the field meanwhile.
        ThumbnailListener listener = mThumbnailListener;
        if (listener != null) {
            listener.onThumbnailReady(data);
        }
    }

    private static byte[] getThumbnailFromExif(String path) {
        byte[] thumbnail = null;

        try {
            // A file that cannot be read throws IOException and yields null, as does a file with
            // no embedded thumbnail.
            ExifInterface exif = new ExifInterface(path);
            thumbnail = exif.getThumbnail();
        } catch (IOException e) {
            Log.d(TAG, "Image doesn't have EXIF.");
        }

        return thumbnail;
    }

    /*
     * Compare two aspect ratio and return whether they are similar or not
     */
    private static boolean isSimilar(
            Bitmap bitmap, String path, BitmapFactory.Options options) {
        // This bounds-only decode also fills options.outWidth and outHeight, which run reuses to
        // pick the sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Guards both divisions; outHeight stays 0 when the bounds decode fails.
        if (bitmap.getHeight() == 0 || options.outHeight == 0) {
            return false;
        }

        float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        float originRatio = (float) options.outWidth / options.outHeight;
        float diff = Math.abs(aspectRatio - originRatio);
        // For example, a 160x120 thumbnail gives 1.333 and a 4160x2340 original gives 1.778, so
        // the gap of 0.444 rejects the thumbnail.
        return Float.compare(diff, MAX_DIFF_RATIO) < 0;
    }

    private class ThumbnailLoader extends Thread implements ThreadPool.JobContext {
        /**
         * Written by cancel on the caller's thread and polled by this thread between steps.
         */
        private boolean mIsCancelRequested;

        @Override
        public void run() {
            // Copied once so the rest of the run works on a single URI.
            Uri uri = mUri;
            SimpleThumbnailData ret = new SimpleThumbnailData();

            long startTime = SystemClock.uptimeMillis();
            FileInfo info = getInformation(uri);
            long endTime = SystemClock.uptimeMillis();
            Log.d(TAG, "It takes " + (endTime - startTime)
                    + " ms to query instant view");

            String data = info.filePath;
            ret.orientation = info.orientation;

            // Without a file path the listener still gets the orientation, but with no bitmap.
            if (data == null || "".equals(data)) {
                notifyThumbnailReady(ret);
                return;
            }

            Bitmap thumbnail = null;
            byte[] thumb = getThumbnailFromExif(data);

            if (thumb != null) {
                thumbnail = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
            }

            // Checked after the EXIF read and decode, before any full-file work.
            if (isCancelled()) {
                return;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();

            // Short-circuit: isSimilar runs only when an EXIF bitmap exists.
            if (thumbnail == null || !isSimilar(thumbnail, data, options)) {
                options.inJustDecodeBounds = false;
                // Picks a power-of-two style shrink factor from the bounds recorded by isSimilar
                // so the decode stays near the target size.
                options.inSampleSize = BitmapUtils.computeSampleSizeLarger(
                        options.outWidth, options.outHeight, MediaItem.getTargetSize(1));
                // Passing the loader as the job context gives the decode access to isCancelled.
                thumbnail = DecodeUtils.requestDecode(this, data, options,
                        MediaItem.getTargetSize(1));

                ret.bitmap = thumbnail;

                // A cancelled run skips the report here, so no stale bitmap is handed out.
                if (!isCancelled()) {
                    notifyThumbnailReady(ret);
                }
            } else {
                ret.bitmap = thumbnail;
                notifyThumbnailReady(ret);
            }
        }

        private FileInfo getInformation(Uri uri) {
            FileInfo data = new FileInfo();
            Cursor cursor = null;

            try {
                // A cancelled loader returns an empty FileInfo, which run treats as having no
                // path.
                if (isCancelled()) {
                    return data;
                }
                
                // Show only the main burstshot item in instant view
                if (LGConfig.Feature.USE_BURSTSHOT) {
                    ContentResolver resolver = mContext.getContentResolver();
                    cursor = resolver.query(uri, BURST_PROJECTION,
                            null, null, null);
                    String burstId = null;
                    int bucketId = -1;
    
                    // No row for the burst columns falls back to the plain lookup of the URI
                    // itself.
                    if ((cursor != null) && cursor.moveToFirst()) {
                        burstId = cursor.getString(INDEX_BURST_ID);
                        bucketId = cursor.getInt(INDEX_BUCKET_ID);
                    } else {
                        data = getSingleInformation(uri);
                        return data;
                    }
    
                    // Closed before the variable is reused for the second query; the finally block
                    // closes that one.
                    Utils.closeSilently(cursor);
    
                    // Items that are not part of a burst use the plain lookup.
                    if (burstId == null || "".equals(burstId)) {
                        data = getSingleInformation(uri);
                        return data;
                    }
    
                    if (isCancelled()) {
                        return data;
                    }
                    // Query only the first item of the burst
                    Uri QUERY_LIMIT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            .buildUpon().appendQueryParameter("limit", "0 , 1").build();
                    // The sort turns each title into a number, so with burst id B a title
                    // "B_Burst03" becomes "003", sorts as 3, and the lowest shot is picked by the
                    // one-row limit.
                    cursor = resolver.query(QUERY_LIMIT_URI, SIMPLE_PROJECTION,
                            BURST_WHERE, new String[] {
                                    burstId, String.valueOf(bucketId)
                            }, "replace(title, '" + burstId
                                    + "_Burst', 0)*1 ASC");
                    if ((cursor != null) && cursor.moveToFirst()) {
                        data.orientation = cursor.getInt(INDEX_ORIENTATION);
                        data.filePath = cursor.getString(INDEX_FILEPATH);
                    }
    
                    // If the burst query finds no row, path and orientation stay at their
                    // defaults.
                    return data;
                } else {
                    data = getSingleInformation(uri);
                    return data;
                }
            } catch (Exception e) {
                // if the item cannot be queried from MediaDB, exception can be
                // thrown
                Log.d(TAG, "The requested item maybe not in MediaDB.");
            } finally {
                // Runs on every return path, including the early returns and the fallbacks to
                // getSingleInformation.
                Utils.closeSilently(cursor);
            }

            return data;
        }

        /**
         * Returns an empty FileInfo when cancelled, when the URI has no row, or when the query
         * throws.
         */
        private FileInfo getSingleInformation(Uri uri) {
            FileInfo data = new FileInfo();
            Cursor cursor = null;

            if (!isCancelled()) {
                try {
                    cursor = mContext.getContentResolver().query(uri,
                            SIMPLE_PROJECTION, null, null, null);

                    if ((cursor != null) && cursor.moveToFirst()) {
                        data.orientation = cursor.getInt(INDEX_ORIENTATION);
                        data.filePath = cursor.getString(INDEX_FILEPATH);
                        return data;
                    }
                } catch (Exception e) {
                    // if the item cannot be queried from MediaDB, exception can be
                    // thrown
                    Log.d(TAG, "The requested item maybe not in MediaDB.");
                } finally {
                    Utils.closeSilently(cursor);
                }
            }

            return data;
        }

        void cancel() {
            this.mIsCancelRequested = true;
        }

        @Override
        public boolean isCancelled() {
            return this.mIsCancelRequested;
        }

        @Override
        public void setCancelListener(ThreadPool.CancelListener listener) {
            // Cancellation is polled through isCancelled().
        }

        @Override
        public boolean setMode(int mode) {
            return false;
        }
    }

    /**
     * filePath stays null and orientation 0 until a cursor row is read.
     */
    private static class FileInfo {
        public String filePath;
        public int orientation;
    }

    @Override
    public void notifyClearRequested() {
        // Clears the cached result before telling the listener, so getData is already empty when
        // onClearRequested runs.
        mLastRequestedData = new SimpleThumbnailData();
        ThumbnailListener listener = mThumbnailListener;
        if (listener != null) {
            listener.onClearRequested();
        }
    }
}
