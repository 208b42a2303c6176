package com.lge.gallery.data.cache;

import android.content.Context;

import com.lge.gallery.util.GalleryUtils;

/**
 * Cache of the small (96 px) thumbnails the timestamp views draw their group thumbnails from,
 * keyed by file path and modification time.
 */
public class SmallCacheService extends AbstractImageCacheService {
    private static final String IMAGE_CACHE_FILE = "smallimgcache";
    private static final int IMAGE_CACHE_MAX_ENTRIES = 10000;
    private static final int IMAGE_CACHE_MAX_BYTES = 30 * 1024 * 1024;
    private static final int IMAGE_CACHE_VERSION = 1;

    private static SmallCacheService sInstance;

    private SmallCacheService(Context context) {
        super(context, IMAGE_CACHE_FILE, IMAGE_CACHE_MAX_ENTRIES, IMAGE_CACHE_MAX_BYTES,
                IMAGE_CACHE_VERSION);
    }

    public static synchronized SmallCacheService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SmallCacheService(context);
        }
        return sInstance;
    }

    /**
     * A changed file (new modification time) gets a new key, so its old thumbnail is not found.
     */
    public static byte[] makeSmallThumbKey(String path, long timestamp) {
        return GalleryUtils.getBytes(path + "+" + timestamp);
    }

    @Override
    public String getName() {
        return IMAGE_CACHE_FILE;
    }
}
