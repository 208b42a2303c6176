/*
 * Operations of one cache backend: decode or store a bitmap by path and type, read or write raw
 * bytes by key, and clear the whole cache.
 */
package com.lge.gallery.data.cache;

import android.graphics.Bitmap;

import com.lge.gallery.data.ImageDataPool;
import com.lge.gallery.data.Path;
import com.lge.gallery.util.ThreadPool;

public interface ImageCacheCoreService {
    Bitmap getCachedBitmap(ThreadPool.JobContext jc, Path path, int type,
            int targetSize);

    void storeCachedBitmap(Bitmap bitmap, Path path, int type);

    ImageDataPool.ImageData getImageData(byte[] key);

    void putImageData(byte[] key, byte[] data);

    void clearCache();
}
