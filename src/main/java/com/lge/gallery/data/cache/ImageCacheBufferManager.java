/*
 * Process-wide holder of two reusable byte-buffer pools, one for thumbnail-sized data and one for
 * screennail-sized data, created on the first getInstance call.
 */
package com.lge.gallery.data.cache;

import com.lge.gallery.data.ImageDataPool;

public class ImageCacheBufferManager {
    private static final boolean USE_DATA_POOL = true;

    private static final int SMALL_POOL_SIZE = 8;
    private static final int LARGE_POOL_SIZE = 2;

    private static final int SMALL_DATA_SIZE = 200 * 1024;
    private static final int LARGE_DATA_SIZE = 600 * 1024;

    private static ImageCacheBufferManager sInstance;

    private final ImageDataPool thumbnailImageDataPool;
    private final ImageDataPool screennailImageDataPool;

    private ImageCacheBufferManager() {
        // The thumbnail pool is built from 8 and 200 KiB (204800 bytes), the screennail pool from
        // 2 and 600 KiB (614400 bytes).
        thumbnailImageDataPool = new ImageDataPool(SMALL_POOL_SIZE, SMALL_DATA_SIZE);
        screennailImageDataPool = new ImageDataPool(LARGE_POOL_SIZE, LARGE_DATA_SIZE);
    }

    public static synchronized ImageCacheBufferManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageCacheBufferManager();
        }
        return sInstance;
    }

    /**
     * Routes a buffer by its exact array length: 204800 bytes goes to the thumbnail pool and
     * 614400 to the screennail pool, while any other length, or null data, is dropped.
     */
    public synchronized void recycle(ImageDataPool.ImageData data) {
        if (!USE_DATA_POOL || data == null || data.mData == null) {
            return;
        }

        if (data.mData.length == SMALL_DATA_SIZE) {
            thumbnailImageDataPool.recycle(data);
        } else if (data.mData.length == LARGE_DATA_SIZE) {
            screennailImageDataPool.recycle(data);
        }
    }

    public synchronized void clear() {
        if (thumbnailImageDataPool != null) {
            thumbnailImageDataPool.clear();
        }
        if (screennailImageDataPool != null) {
            screennailImageDataPool.clear();
        }
    }

    public ImageDataPool getThumbnailPool() {
        return thumbnailImageDataPool;
    }

    public ImageDataPool getScreennailPool() {
        return screennailImageDataPool;
    }
}
