/*
 * Maps bitmap sizes to pools of reusable bitmaps for 200, 400 and 640 pixel sizes, but
 * getBitmapPool returns the shared stub pool, built with all-zero sizes, for every size, so
 * recycle hands each bitmap to the stub. The three sized pools are still built, to derive their
 * byte counts, and clear and printStatus act on them.
 */
package com.lge.gallery.data;

import android.graphics.Bitmap;
import android.util.Log;

public class BitmapPoolSelector {
    private static final String TAG = "BitmapPoolSelector";

    private static final ByteCountBitmapPool POOL_STUB = new ByteCountBitmapPool(0, 0, Bitmap.Config.ARGB_8888, 0);

    private static final boolean USE_BITMAP_POOL = false;

    private static final ByteCountBitmapPool sThumbnailBitmapPool = new ByteCountBitmapPool(
            200, 200, Bitmap.Config.ARGB_8888, 64);

    private static final ByteCountBitmapPool sLargeThumbnailBitmapPool = new ByteCountBitmapPool(
            400, 400, Bitmap.Config.ARGB_8888, 16);

    private static final ByteCountBitmapPool sScreennailBitmapPool = new ByteCountBitmapPool(
            640, 640,
            Bitmap.Config.ARGB_8888, 3);

    /**
     * Per-bitmap byte counts of the three sized pools, computed once at class load and used to
     * recognise a bitmap's size from its allocation alone.
     */
    private static final int THUMB_BYTE_COUNT = sThumbnailBitmapPool.getAllocatedByteCount();
    private static final int LARGE_THUMB_BYTE_COUNT = sLargeThumbnailBitmapPool.getAllocatedByteCount();
    private static final int SCREENNAIL_BYTE_COUNT = sScreennailBitmapPool.getAllocatedByteCount();

    // Pooling is disabled: every size maps to the stub pool.
    public static ByteCountBitmapPool getBitmapPool(int targetSize) {
        return POOL_STUB;
    }

    /*
     * for recycle activity, the target size is not clear. if byteCount is not exactly same as pre-allocated, make it
     * gone.
     */
    public static ByteCountBitmapPool getBitmapPoolByByteCount(int targetByteCount) {
        // An exact byte-count match picks 200, 400 or 640; any other count leaves 0, which still
        // resolves to the stub.
        int targetSize = 0;
        if (THUMB_BYTE_COUNT == targetByteCount) {
            targetSize = 200;
        } else if (LARGE_THUMB_BYTE_COUNT == targetByteCount) {
            targetSize = 400;
        } else if (SCREENNAIL_BYTE_COUNT == targetByteCount) {
            targetSize = 640;
        }
        return getBitmapPool(targetSize);
    }

    public static void recycle(Bitmap bitmap) {
        // Null bitmaps and already recycled bitmaps are ignored.
        if (bitmap != null && !bitmap.isRecycled()) {
            BitmapPoolSelector.getBitmapPoolByByteCount(bitmap.getAllocationByteCount()).put(bitmap);
        }
    }

    public static void clear() {
        sThumbnailBitmapPool.clear();
        sLargeThumbnailBitmapPool.clear();
        sScreennailBitmapPool.clear();
    }

    public static void printStatus() {
        Log.d(TAG, sThumbnailBitmapPool.toString());
        Log.d(TAG, sLargeThumbnailBitmapPool.toString());
        Log.d(TAG, sScreennailBitmapPool.toString());
    }

}
