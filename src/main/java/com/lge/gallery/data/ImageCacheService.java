/*
 * The image cache that ImageCacheRequest reads before it decodes an original and writes to after
 * it does. Entries are found by path and type; each Ex variant adds a key string. Cloud images,
 * small thumbnails by file path and timestamp, and timestamp group thumbnails each have their own
 * get and put methods.
 */
package com.lge.gallery.data;

import android.graphics.Bitmap;

import com.lge.gallery.util.ThreadPool;

/**
 * The app's image cache: thumbnails and screennails of local items keyed by path and type, cloud
 * images, small thumbnails keyed by file and time, and timestamp group thumbnails.
 */
public interface ImageCacheService {
    Bitmap getCachedBitmap(ThreadPool.JobContext jc, Path path, int type, int targetSize);

    /**
     * ImageCacheRequest passes its mCachekey here, which is null when the key of path and type
     * should be used.
     */
    Bitmap getCachedBitmap(ThreadPool.JobContext jc, Path path, int type, int targetSize,
            byte[] actualHashKey);

    ImageDataPool.ImageData getImageData(Path path, int type);

    ImageDataPool.ImageData getImageDataEx(Path path, int type, String extKey);

    ImageDataPool.ImageData getImageData(Path path, MediaItemInfo mediaItemInfo, int type);

    void storeCachedBitmap(Bitmap bitmap, Path path, int type);

    /**
     * ImageCacheRequest puts here the compressed, resized bitmap under the path and type it looked
     * up.
     */
    void putImageData(Path path, int type, byte[] value);

    void putImageDataEx(Path path, int type, byte[] value, String extKey);

    ImageDataPool.ImageData getCloudImageData(Path path, int type);

    ImageDataPool.ImageData getCloudImageDataEx(Path path, int type, String extKey);

    void putCloudImageData(Path path, int type, byte[] value);

    void putCloudImageDataEx(Path path, int type, byte[] value, String extKey);

    ImageDataPool.ImageData getSmallThumbImageData(String path, long timestamp);

    void putSmallThumbImageData(String path, long timestamp, byte[] value);

    ImageDataPool.ImageData getTimestampImageData(Path path, int mediaType, int bucketId,
            long groupTakenTime);

    void putTimestampImageData(Path path, int mediaType, int bucketId, long groupTakenTime,
            byte[] value);
}
