/*
 * Disk cache for cloud images, stored under the name cloudimgcache with limits of 20000 entries
 * and 50 MiB. makeKey builds the byte key that callers use for both lookups and stores.
 */
package com.lge.gallery.data.cache;

import android.content.Context;
import android.util.Log;

import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.Path;
import com.lge.gallery.util.CacheManager;
import com.lge.gallery.util.GalleryUtils;

public class CloudCacheService extends AbstractImageCacheService {
    private static final String TAG = "CloudCacheService";

    private static final String IMAGE_CACHE_FILE = "cloudimgcache";
    private static final int IMAGE_CACHE_MAX_ENTRIES = 20000;
    private static final int IMAGE_CACHE_MAX_BYTES = 50 * 1024 * 1024;
    private static final int IMAGE_CACHE_VERSION = 4;

    public CloudCacheService(Context context) {
        super(context, IMAGE_CACHE_FILE, IMAGE_CACHE_MAX_ENTRIES, IMAGE_CACHE_MAX_BYTES, IMAGE_CACHE_VERSION);
    }

    /**
     * Returns null when the path or its media object is null. Example: path /a/b, type 2, file
     * /x.jpg and date 1000 give "/a/b+2+/x.jpg+1000", so changing the file or its date changes the
     * key.
     */
    public static byte[] makeKey(Path path, int type) {
        if (path == null) {
            return null;
        }

        MediaItem item = (MediaItem) path.getObject();
        if (item == null) {
            return null;
        }

        // path + "+" + type + "+" + filePath + "+" + timestamp
        StringBuffer buf = new StringBuffer();
        buf.append(path).append("+").append(type).append("+")
                .append(item.getFilePath()).append("+").append(item.getDateInMs());
        return GalleryUtils.getBytes(buf.toString());
    }

    public static void clearCloudImageCache(Context context) {
        Log.i(TAG, "Try to delete cloud cache file");
        CacheManager.removeCache(context, IMAGE_CACHE_FILE);
    }

    @Override
    public String getName() {
        return IMAGE_CACHE_FILE;
    }
}
