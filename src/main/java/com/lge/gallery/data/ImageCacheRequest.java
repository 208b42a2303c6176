package com.lge.gallery.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.common.BitmapUtils;
import com.lge.gallery.util.ThreadPool;

/**
 * Job that gives the bitmap of an item for one type: from the image cache when it is there, else
 * decoded by the subclass from the original, sized for the type and stored in the cache.
 */
public abstract class ImageCacheRequest implements ThreadPool.Job<Bitmap> {
    private static final String TAG = "ImageCacheRequest";

    /**
     * Longer side of the uncropped thumbnail the entering transition starts from.
     */
    private static final int ENTERING_EFFECT_SIZE = 200;

    protected final GalleryApp mApplication;
    protected final Path mPath;
    protected final int mId;
    protected final int mTargetSize;
    protected final int mType;

    /**
     * Key to look the cached bitmap up with instead of the key of mPath and mType, e.g. to share
     * the entries of another path of the same file. Null uses the key of mPath and mType.
     */
    protected byte[] mCachekey;

    public ImageCacheRequest(GalleryApp application, Path path, int id, int targetSize,
            int type) {
        mApplication = application;
        mPath = path;
        mId = id;
        mTargetSize = targetSize;
        mType = type;
    }

    @Override
    public Bitmap run(ThreadPool.JobContext jc) {
        ImageCacheService cacheService = mApplication.getImageCacheService();
        Bitmap bitmap = cacheService.getCachedBitmap(jc, mPath, mType, mTargetSize, mCachekey);
        if (jc.isCancelled()) {
            recycle(bitmap);
            return null;
        }
        if (bitmap != null) {
            return bitmap;
        }

        bitmap = onDecodeOriginal(jc, mType);
        if (jc.isCancelled()) {
            recycle(bitmap);
            return null;
        }
        if (bitmap == null) {
            Log.w(TAG, "decode orig failed " + mPath);
            return null;
        }

        // A micro thumbnail (type 2) fills a square slot, every other type keeps its shape.
        if (mType == 2) {
            bitmap = BitmapUtils.resizeDownAndCropCenter(bitmap, mTargetSize, true);
        } else {
            bitmap = BitmapUtils.resizeDownBySideLength(bitmap, mTargetSize, true);
        }
        if (jc.isCancelled()) {
            recycle(bitmap);
            return null;
        }

        byte[] array = BitmapUtils.compressBitmap(bitmap);
        if (jc.isCancelled()) {
            recycle(bitmap);
            return null;
        }
        cacheService.putImageData(mPath, mType, array);
        return bitmap;
    }

    private static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Decodes the item's bitmap for the type from its original; null when it cannot.
     */
    public abstract Bitmap onDecodeOriginal(ThreadPool.JobContext jc, int type);

    /**
     * Decodes the whole image, its longer side scaled down to 200 px, for the entering transition
     * that grows from the uncropped thumbnail. Null if the file cannot be decoded.
     */
    public static Bitmap extractEnteringTransitionEffectBitmap(ThreadPool.JobContext jc,
            String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return DecodeUtils.requestDecode(jc, filePath, options, ENTERING_EFFECT_SIZE);
    }
}
