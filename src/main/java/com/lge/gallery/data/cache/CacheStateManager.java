/*
 * Persists a single timestamp for an image cache service in a text file named after the service in
 * the external cache directory. The constructor hooks the BlobCache reset and delete events and
 * loads any saved value. save overwrites both the file and the in-memory value, and a cache clear
 * writes 0 before telling the registered OnCacheStateChangedListener.
 */
package com.lge.gallery.data.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lge.gallery.common.BlobCache;
import com.lge.gallery.common.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class CacheStateManager {
    private static final String TAG = "CacheStateManager";

    private static final String POSTFIX_CACHE = "_offset";

    private long mLastDateAddedTime;

    private final AbstractImageCacheService mLocalCache;
    private final String mPositionFileName;

    private OnCacheStateChangedListener mCacheListener;

    public interface OnCacheStateChangedListener {
        public void onCacheCleared();
    }

    public CacheStateManager(Context context, AbstractImageCacheService cache) {
        mLocalCache = cache;
        // Region flips are ignored; only a reset or a deletion clears the saved time.
        mLocalCache.setCacheStateChangedListener(new BlobCache.BlobCacheStateChangedListener() {
            @Override
            public void onReset() {
                notifyCacheCleared();
            }

            @Override
            public void onFlipRegion() {
            }

            @Override
            public void onCacheDeleted() {
                notifyCacheCleared();
            }
        });

        File file = context.getExternalCacheDir();
        // Without external storage the path stays null, which turns reads and saves into no-ops
        // and leaves the time at 0.
        if (file != null){
            mPositionFileName = file.getAbsolutePath() + "/" + mLocalCache.getName() + POSTFIX_CACHE;

            file = new File(mPositionFileName);
            if (file.exists() && file.isFile()) {
                mLastDateAddedTime = readLastFinishedTime();
                Log.d(TAG, "Last added time = " + mLastDateAddedTime);
            }
        } else {
            mPositionFileName = null;
        }
    }

    public void setOnCacheStateChangedListener(OnCacheStateChangedListener listener) {
        mCacheListener = listener;
    }

    public synchronized long getLastFinishedTime() {
        return mLastDateAddedTime;
    }

    private long readLastFinishedTime() {
        long time = 0;
        if (TextUtils.isEmpty(mPositionFileName)) {
            return time;
        }

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(mPositionFileName));
            // Only the first line is parsed, as an int; an empty file yields a null line and a
            // NumberFormatException, so the result stays 0.
            time = Integer.parseInt(reader.readLine());
        } catch (NumberFormatException ex) {
            Log.d(TAG, "Invalid time.");
        } catch (FileNotFoundException ex) {
            Log.w(TAG, "No cache file.");
        } catch (IOException ex) {
            Log.w(TAG, "Failed to read cache.");
        } finally {
            Utils.closeSilently(reader);
        }

        return time;
    }

    public synchronized void save(long time) {
        if (TextUtils.isEmpty(mPositionFileName)) {
            return;
        }

        // Skipping an unchanged value avoids rewriting the file, and the in-memory time changes
        // only after the write succeeds.
        if (mLastDateAddedTime == time) {
            return;
        }

        BufferedWriter writer = null;
        try {
            // false truncates the file, so it holds only the latest value.
            writer = new BufferedWriter(new FileWriter(mPositionFileName, false));
            writer.write(String.valueOf(time));

            mLastDateAddedTime = time;
            Log.d(TAG, "cache saved. - " + time);
        } catch (IOException ex) {
            Log.w(TAG, "Failed to write cache file.");
        } finally {
            Utils.closeSilently(writer);
        }
    }

    /**
     * Runs from the BlobCache callbacks and saves 0 before notifying, so once that write succeeds,
     * getLastFinishedTime already returns 0 inside onCacheCleared.
     */
    private void notifyCacheCleared() {
        // post processing
        save(0);

        // notify cache delete
        if (mCacheListener != null) {
            mCacheListener.onCacheCleared();
        }
    }
}
