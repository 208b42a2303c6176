/*
 * Shared base for image cache services backed by a BlobCache file that is opened on first use.
 * Each entry is stored under the CRC-64 of its key and holds the key bytes followed by the image
 * bytes, so every read checks the stored key prefix before returning data. Reads fill buffers
 * borrowed from the thumbnail or screennail pool of the ImageCacheBufferManager singleton, or
 * allocate fresh arrays when that pool is null. Bitmap get and store do nothing here, and
 * subclasses supply getName.
 */
package com.lge.gallery.data.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.lge.gallery.common.BlobCache;
import com.lge.gallery.common.BlobCache.BlobCacheStateChangedListener;
import com.lge.gallery.common.BlobCache.LookupRequest;
import com.lge.gallery.common.Utils;
import com.lge.gallery.data.ImageDataPool;
import com.lge.gallery.data.ImageDataPool.ImageData;
import com.lge.gallery.data.Path;
import com.lge.gallery.util.CacheManager;
import com.lge.gallery.util.ThreadPool.JobContext;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class AbstractImageCacheService implements ImageCacheCoreService {
    private static final String TAG = "AbstractImageCacheService";

    private Context mContext;

    private BlobCache mCache;
    private String mCacheFileName;
    private int mCacheMaxEntries;
    private int mCacheMaxBytes;
    private int mCacheVersion;

    private ImageCacheBufferManager mCacheBuffer;

    public static final String EXTRA_KEY_KAR = "kar";

    public AbstractImageCacheService(Context context, String fileName, int maxEntries,
            int maxBytes, int version) {
        mCacheBuffer = ImageCacheBufferManager.getInstance();

        mContext = context.getApplicationContext();

        mCacheFileName = fileName;
        mCacheMaxEntries = maxEntries;
        mCacheMaxBytes = maxBytes;
        mCacheVersion = version;
    }

    /**
     * Opens the cache on first use with the constructor's file name, entry and byte limits and
     * version. It is synchronized so concurrent callers share one instance, and a null result
     * turns the reads, writes and listener setup below into no-ops.
     */
    private synchronized BlobCache getCache() {
        if (mCache == null) {
            mCache = CacheManager.getCache(mContext, mCacheFileName, mCacheMaxEntries,
                    mCacheMaxBytes, mCacheVersion);
        }

        return mCache;
    }

    public void setCacheStateChangedListener(BlobCacheStateChangedListener listener) {
        BlobCache cache = getCache();

        if (cache != null) {
            cache.setStateChangedListener(listener);
        }
    }

    @Override
    public Bitmap getCachedBitmap(JobContext jc, Path path, int type, int targetSize) {
        // For sub-class to override
        return null;
    }

    @Override
    public void storeCachedBitmap(Bitmap bitmap, Path path, int type) {
        // For sub-class to override
    }

    @Override
    public ImageData getImageData(byte[] key) {
        return getImageDataUsingThumbnailPool(key);
    }

    public ImageData getImageDataUsingThumbnailPool(byte[] key) {
        return getImageDataCached(key, true);
    }

    public ImageData getImageDataUsingScreennailPool(byte[] key) {
        return getImageDataCached(key, false);
    }

    /**
     * Reads key's entry into a pooled buffer. A miss, a key mismatch or an I/O error returns null,
     * and each of those paths hands the borrowed buffer back to its pool first.
     */
    private ImageData getImageDataCached(byte[] key, boolean isThumbnailPool) {
        ImageData data = null;
        BlobCache cache = getCache();

        if (cache != null && key != null) {
            ImageDataPool pool;

            if (isThumbnailPool) {
                pool = mCacheBuffer.getThumbnailPool();
            } else {
                pool = mCacheBuffer.getScreennailPool();
            }

            if (pool == null) {
                // With no pool, fall back to the lookup that allocates a new array for each hit.
                data = getImageDataNotCached(key);
            } else {
                data = pool.get();

                long hashCode = Utils.crc64Long(key);
                LookupRequest request = new LookupRequest();
                request.key = hashCode;
                // The pooled array is offered as the read target, so a hit normally needs no new
                // allocation.
                request.buffer = data.mData;

                try {
                    synchronized (cache) {
                        if (!cache.lookup(request)) {
                            pool.recycle(data);
                            return null;
                        }
                    }

                    // Entries whose keys share a CRC-64 are told apart by the stored key prefix.
                    // For example, a 20-byte key in a 1020-byte entry gives offset 20 and length
                    // 1000.
                    if (isSameKey(key, request.buffer)) {
                        data.mOffset = key.length;
                        data.mLength = request.length - data.mOffset;
                        // The lookup can hand back a different, larger array when the pooled one
                        // is too small, and the pooled data then keeps that array.
                        if (data.mData.length < request.buffer.length) {
                            data.mData = request.buffer;
                            Log.d(TAG, "[Buffer exceeded] new buffer is allocated = "
                                    + data.mLength);
                        }
                    } else {
                        pool.recycle(data);
                        data = null;
                    }

                } catch (IOException ex) {
                    Log.w(TAG, "Something's wrong with getting cache.");
                    pool.recycle(data);
                    data = null;
                }
            }
        } else {
            Log.i(TAG, "Don't use cache data in getImageData().");
        }

        return data;
    }

    private ImageData getImageDataNotCached(byte[] key) {
        ImageData data = null;
        BlobCache cache = getCache();

        if (cache != null && key != null) {
            long crc64 = Utils.crc64Long(key);
            try {
                byte[] array;
                synchronized (cache) {
                    array = cache.lookup(crc64);
                }

                if (array == null) {
                    return data;
                }

                // Same prefix check as the pooled path; here the returned ImageData wraps the
                // whole array that the lookup returned.
                if (isSameKey(key, array)) {
                    int offset = key.length;
                    int length = array.length - offset;
                    data = new ImageData(array, offset, length);
                }
            } catch (IOException ex) {
                // a failed lookup is treated as a cache miss
                Log.w(TAG, "Something's wrong with getting cache.");
            }
        } else {
            Log.i(TAG, "Don't use cache data in getImageData().");
        }

        return data;
    }

    @Override
    public void putImageData(byte[] key, byte[] data) {
        BlobCache cache = getCache();
        if (cache != null && key != null) {
            long hashCode = Utils.crc64Long(key);
            // The layout is key then data, which both readers rely on to verify and skip the key;
            // data must be non-null because its length is read.
            ByteBuffer v = ByteBuffer.allocate(key.length + data.length);
            v.put(key);
            v.put(data);

            // Every lookup and insert in this class locks the cache object, so they never
            // interleave across threads.
            synchronized (cache) {
                try {
                    cache.insert(hashCode, v.array());
                } catch (IOException e) {
                    Log.w(TAG, "Failed to insert cache data.");
                }
            }
        } else {
            Log.i(TAG, "Don't use cache data in putImageData().");
        }
    }

    /**
     * Returns an ImageData from a pooled read to the buffer manager once the caller is done with
     * it.
     */
    public void recycleImageData(ImageData imageData) {
        mCacheBuffer.recycle(imageData);
    }

    @Override
    public void clearCache() {
        CacheManager.removeCache(mContext, mCacheFileName);
    }

    public abstract String getName();

    /**
     * True only when buffer is at least as long as key and begins with exactly key's bytes; an
     * empty key matches any buffer.
     */
    private static boolean isSameKey(byte[] key, byte[] buffer) {
        int len = key.length;
        if (buffer.length >= len) {
            for (int i = 0; i < len; ++i) {
                if (key[i] != buffer[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
