/*
 * Lazily creates one process-wide BackgroundCacheManager, choosing either the working
 * ImageCacheManager or the do-nothing stub from a build configuration flag.
 */
package com.lge.gallery.data.cache;

import android.content.Context;
import android.util.Log;

import com.lge.gallery.LGConfig;

public class BackgroundCacheManagerFactory {
    private static final String TAG = "BackgroundCacheManagerFactory";
    private static final boolean USE = LGConfig.Feature.USE_BG_CACHE_MANAGER;

    private static BackgroundCacheManager sInstance;

    /**
     * Synchronized so that only one instance is ever built; the flag is read only on the first
     * call, and later calls return the same object.
     */
    public static synchronized BackgroundCacheManager getInstance(Context context) {
        if (sInstance == null) {
            if (USE) {
                Log.i(TAG, "CacheManager is enabled.");
                sInstance = new ImageCacheManager(context.getApplicationContext());
            } else {
                Log.i(TAG, "CacheManager is not enabled.");
                sInstance = new BackgroundCacheManagerStub();
            }
        }

        return sInstance;
    }
}
