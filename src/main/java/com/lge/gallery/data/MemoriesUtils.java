/*
 * Derives a thumbnail cache key for a memories item by rewriting its path into the local namespace
 * and handing it to LocalCacheProvider.
 */
package com.lge.gallery.data;

import android.util.Log;

import com.lge.gallery.data.cache.LocalCacheProvider;

public class MemoriesUtils {
    private static final String TAG = "MemoriesUtils";
    private static final String LOCAL_PREFIX = "local";

    public static byte[] getCacheKey(Path path, int type, String filePath, long timeModified) {
        Path localPath = null;
        try {
            // Replaces every occurrence of "memories" in the path string, e.g.
            // "/memories/video/item/5" becomes "/local/video/item/5".
            localPath = Path.fromString(path.toString().replace("memories",
                    LOCAL_PREFIX));
        } catch (Exception e) {
            Log.i(TAG, "Unknown error occured in requestImage(), e-" + e.getMessage());
        }
        // A path that fails to parse gives a null key.
        return localPath == null ? null : LocalCacheProvider.makeKey(localPath,
                type, filePath, timeModified, false);
    }
}
