/*
 * Routes image cache reads and writes, by type, to one of several disk caches: two local caches
 * obtained from LocalCacheProvider with arguments 2 and 3, a small-thumbnail cache and a cloud
 * cache. Each call builds a byte key from the path and type, optionally extended by an extra key
 * string, and forwards it to the chosen cache. getCachedBitmap also decodes the cached bytes into
 * a Bitmap, borrowing a reusable bitmap from a pool picked by target size, and hands the byte
 * buffer back through recycleImageData.
 */
package com.lge.gallery.data.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lge.gallery.common.BitmapUtils;
import com.lge.gallery.data.BitmapPoolSelector;
import com.lge.gallery.data.ByteCountBitmapPool;
import com.lge.gallery.data.DecodeUtils;
import com.lge.gallery.data.ImageCacheService;
import com.lge.gallery.data.ImageDataPool;
import com.lge.gallery.data.MediaItemInfo;
import com.lge.gallery.data.Path;
import com.lge.gallery.util.ThreadPool;

public class FacadeImageCacheService implements ImageCacheService {
    // Use two different thumbnail sizes for decoding local images
    private AbstractImageCacheService mLocalThumbnailCache;
    /**
     * Serves every type that chooseLocalCache does not send to the thumbnail cache, and every
     * timestamp group image.
     */
    private AbstractImageCacheService mLocalScreennailCache;

    private AbstractImageCacheService mSmallCacheService;

    /**
     * Separate store for cloud images, keyed by CloudCacheService.makeKey.
     */
    private AbstractImageCacheService mCloudCache;

    public FacadeImageCacheService(Context context) {
        mLocalThumbnailCache = LocalCacheProvider.getLocalCacheService(context, 2);
        mLocalScreennailCache = LocalCacheProvider.getLocalCacheService(context, 3);
        mSmallCacheService = SmallCacheService.getInstance(context);
        mCloudCache = new CloudCacheService(context);
    }

    @Override
    public Bitmap getCachedBitmap(ThreadPool.JobContext jc, Path path, int type, int targetSize) {
        return decodeUsingPool(jc, path, type, targetSize, null);
    }

    @Override
    public Bitmap getCachedBitmap(ThreadPool.JobContext jc, Path path, int type, int targetSize, byte[] actualHashKey) {
        return decodeUsingPool(jc, path, type, targetSize, actualHashKey);
    }

    /**
     * Uses actualHashKey as the cache key only when it is non-null and non-empty; otherwise the
     * key comes from the path and type. Returns null when the cache has no data for the key.
     */
    private Bitmap decodeUsingPool(ThreadPool.JobContext jc, Path path, int type, int targetSize, byte[] actualHashKey) {
        ImageDataPool.ImageData data = null;
        byte[] key = (actualHashKey == null || actualHashKey.length == 0) ?
                     LocalCacheProvider.makeKey(path, type) : actualHashKey;
        data = getImageDataInternal(path, type, key);

        Bitmap bitmap = null;
        if (data != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            ByteCountBitmapPool pool = BitmapPoolSelector.getBitmapPool(targetSize);

            // The pooled bitmap, if any, is offered for reuse; when the decoder returns a
            // different bitmap, including null, the borrowed one goes back to the pool so it is
            // not lost.
            options.inBitmap = pool.get();
            bitmap = DecodeUtils.requestDecode(jc, data.mData, data.mOffset, data.mLength, options);
            if (options.inBitmap != null && options.inBitmap != bitmap) {
                pool.put(options.inBitmap);
                options.inBitmap = null;
            }
        }
        // The byte buffer is needed only during the decode, so it is handed back at once; this
        // also runs when no data was found.
        chooseLocalCache(type).recycleImageData(data);
        return bitmap;
    }

    /**
     * Types 2 and 4 use the thumbnail cache; every other value, including unknown ones, uses the
     * screennail cache.
     */
    private AbstractImageCacheService chooseLocalCache(int type) {
        switch (type) {
            case 2:
            case 4:
                return mLocalThumbnailCache;
            default:
                return mLocalScreennailCache;
        }
    }

    /**
     * Types 1, 2, 4 and 5 read through the thumbnail-sized buffer pool and all others through the
     * screennail-sized pool, so types 1 and 5 read from the screennail cache into thumbnail-sized
     * buffers.
     */
    private ImageDataPool.ImageData getImageDataInternal(Path path, int type, byte[] key) {
    boolean isSmallData;
        switch (type) {
        case 1:
        case 2:
        case 4:
        case 5:
            isSmallData = true;
            break;
        default:
            isSmallData = false;
        }

        return isSmallData ? chooseLocalCache(type).getImageDataUsingThumbnailPool(key) : chooseLocalCache(type).getImageDataUsingScreennailPool(key);
    }

    @Override
    public ImageDataPool.ImageData getImageData(Path path, int type) {
        return getImageDataEx(path, type, null);
    }

    @Override
    public ImageDataPool.ImageData getImageDataEx(Path path, int type, String extKey) {
        byte[] key = LocalCacheProvider.makeKey(path, type);
        if (extKey != null) {
            key = LocalCacheProvider.appendExtraKey(key, extKey);
        }
        return chooseLocalCache(type).getImageData(key);
    }

    @Override
    public ImageDataPool.ImageData getImageData(Path path, MediaItemInfo mediaItemInfo, int type) {
        return chooseLocalCache(type).getImageData(LocalCacheProvider.makeKeyByMediaInfo(path, mediaItemInfo, type));
    }

    @Override
    public void storeCachedBitmap(Bitmap bitmap, Path path, int type) {
        // Compresses the bitmap to bytes, then stores them under the same key that getImageData
        // would use for this path and type.
        putImageData(path, type, BitmapUtils.compressBitmap(bitmap));
    }

    @Override
    public void putImageData(Path path, int type, byte[] value) {
        chooseLocalCache(type).putImageData(LocalCacheProvider.makeKey(path, type), value);
    }

    @Override
    public void putImageDataEx(Path path, int type, byte[] value, String extKey) {
        byte[] key = LocalCacheProvider.makeKey(path, type);
        if (extKey != null) {
            key = LocalCacheProvider.appendExtraKey(key, extKey);
        }
        chooseLocalCache(type).putImageData(key, value);
    }

    @Override
    public ImageDataPool.ImageData getCloudImageData(Path path, int type) {
        return getCloudImageDataEx(path, type, null);
    }

    @Override
    public ImageDataPool.ImageData getCloudImageDataEx(Path path, int type, String extKey) {
        byte[] key = CloudCacheService.makeKey(path, type);
        if (extKey != null) {
            key = LocalCacheProvider.appendExtraKey(key, extKey);
        }
        return mCloudCache.getImageData(key);
    }

    @Override
    public void putCloudImageData(Path path, int type, byte[] value) {
        putCloudImageDataEx(path, type, value, null);
    }

    @Override
    public void putCloudImageDataEx(Path path, int type, byte[] value, String extKey) {
        byte[] key = CloudCacheService.makeKey(path, type);
        if (extKey != null) {
            key = LocalCacheProvider.appendExtraKey(key, extKey);
        }
        mCloudCache.putImageData(key, value);
    }

    @Override
    public ImageDataPool.ImageData getSmallThumbImageData(String path, long timestamp) {
        return mSmallCacheService.getImageData(SmallCacheService.makeSmallThumbKey(path, timestamp));
    }

    @Override
    public void putSmallThumbImageData(String path, long timestamp, byte[] value) {
        mSmallCacheService.putImageData(SmallCacheService.makeSmallThumbKey(path, timestamp), value);
    }

    @Override
    public ImageDataPool.ImageData getTimestampImageData(Path path, int mediaType, int bucketId,
            long groupTakenTime) {
        return mLocalScreennailCache.getImageData(LocalCacheProvider.makeGroupThumbKey(path,
                mediaType, bucketId, groupTakenTime));
    }

    @Override
    public void putTimestampImageData(Path path, int mediaType, int bucketId,
            long groupTakenTime, byte[] value) {
        mLocalScreennailCache.putImageData(LocalCacheProvider.makeGroupThumbKey(path, mediaType,
                bucketId, groupTakenTime), value);
    }
}
