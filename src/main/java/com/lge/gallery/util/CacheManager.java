package com.lge.gallery.util;

import android.content.Context;
import android.util.Log;

import com.lge.gallery.common.BlobCache;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Opens each named BlobCache once per process, in the app's external cache directory.
 */
public class CacheManager {
    private static final String TAG = "CacheManager";

    private static final HashMap<String, BlobCache> sCacheMap = new HashMap<String, BlobCache>();

    /**
     * The open cache of the file name, or null when it can't be opened (no external cache
     * directory, I/O error).
     */
    public static BlobCache getCache(Context context, String filename, int maxEntries,
            int maxBytes, int version) {
        synchronized (sCacheMap) {
            BlobCache cache = sCacheMap.get(filename);
            if (cache == null) {
                File cacheDir = context.getExternalCacheDir();
                if (cacheDir == null) {
                    Log.w(TAG, "no external cache directory for " + filename);
                    return null;
                }
                String path = cacheDir.getAbsolutePath() + "/" + filename;
                try {
                    cache = new BlobCache(path, maxEntries, maxBytes, version);
                    sCacheMap.put(filename, cache);
                } catch (IOException e) {
                    Log.e(TAG, "Cannot instantiate cache!", e);
                }
            }
            return cache;
        }
    }

    /**
     * Drops every blob of the named cache: an open cache is emptied in place (and stays usable
     * by those holding it), the files of a cache not open are deleted.
     */
    public static void removeCache(Context context, String filename) {
        synchronized (sCacheMap) {
            BlobCache cache = sCacheMap.get(filename);
            if (cache != null) {
                synchronized (cache) {
                    try {
                        cache.clear();
                    } catch (IOException e) {
                        Log.w(TAG, "Cannot clear cache " + filename, e);
                    }
                }
                return;
            }
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null) {
                BlobCache.deleteFiles(cacheDir.getAbsolutePath() + "/" + filename);
            }
        }
    }
}
