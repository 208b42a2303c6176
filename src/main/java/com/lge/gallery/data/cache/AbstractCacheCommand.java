/*
 * Base for commands that work on a shared list of image cache requests. execute does nothing for a
 * null pool, and only logs when the pool is empty. Otherwise it times the subclass's
 * executeInternal with the uptime clock and logs the elapsed milliseconds under getCommandName.
 */
package com.lge.gallery.data.cache;

import android.os.SystemClock;
import android.util.Log;

import com.lge.gallery.data.ImageCacheRequestInfo;

import java.util.ArrayList;

abstract class AbstractCacheCommand implements Command {
    private static final String TAG = "AbstractCacheCommand";
    private static final int DEBUG_PRINTOUT_LEN = 2;

    private static final boolean DEBUG = false;

    /**
     * Holds the caller's list itself, not a copy, so subclasses see and change the same pool the
     * caller holds.
     */
    protected final ArrayList<ImageCacheRequestInfo> mJobPool;

    public AbstractCacheCommand(ArrayList<ImageCacheRequestInfo> jobPool) {
        mJobPool = jobPool;
    }

    @Override
    public void execute() {
        if (mJobPool == null) {
            return;
        }

        int size = mJobPool.size();
        if (size == 0) {
            Log.d(TAG, "No items in job pool");
            return;
        }

        long st = SystemClock.uptimeMillis();

        executeInternal();

        Log.d(TAG, "Reorder items by " + getCommandName() + ", "
                + (SystemClock.uptimeMillis() - st) + " ms");
    }

    protected abstract void executeInternal();

    protected abstract String getCommandName();
}
