/*
 * Limits how many live thumbnails may play at once and remembers the slot that was last set.
 * getRight hands out rights up to the maximum. If more than 2000 ms have passed since the last
 * grant, release or update, it first takes back every right, so rights never returned do not block
 * others forever. While paused, no rights are granted.
 */
package com.lge.gallery.ui;

import android.util.Log;

public class LiveThumbHelper {

    private static final String TAG = "LiveThumbHelper";

    private static final long LIVETHUMB_RELEASE_TIMEOUT = 2000;

    public static final int UNUSED_INDEX = -1;

    private int mUsedRights = 0;
    private long mSavedTimestamp = 0;
    private final int mMaxLiveThumbRights;
    private int mSavedIndex = UNUSED_INDEX;
    private int mSavedSubIndex = UNUSED_INDEX;
    private String mSavedPath;
    private boolean mPaused;

    public LiveThumbHelper(int liveThumbCount) {
        mMaxLiveThumbRights = liveThumbCount;
    }

    /**
     * With the saved time at 1000, a call at 3500 is 2500 ms later, so all rights are reclaimed
     * first. With a maximum of 2 and both rights still in use, it returns false and leaves the
     * timestamp alone.
     */
    public boolean getRight(long timestamp) {
        if (mPaused) {
            return false;
        }
        boolean res = false;
        if (timestamp > mSavedTimestamp + LIVETHUMB_RELEASE_TIMEOUT) {
            Log.d(TAG, "[getRight] diff : " + (timestamp - mSavedTimestamp) + "ms. release all rights.");
            releaseAllRights();
        }

        if (mMaxLiveThumbRights > mUsedRights) {
            mUsedRights++;
            mSavedTimestamp = timestamp;
            res = true;
        }
        return res;
    }

    public int getAvailableCount() {
        return mMaxLiveThumbRights - mUsedRights;
    }

    /**
     * Never drops below zero, clears the saved slot and refreshes the timestamp, which keeps the
     * timeout from firing.
     */
    public void releaseRight(long timestamp) {
        if (mUsedRights > 0) {
            mUsedRights--;
        }
        mSavedPath = null;
        mSavedSubIndex = UNUSED_INDEX;
        mSavedIndex = UNUSED_INDEX;
        mSavedTimestamp = timestamp;
    }

    public void releaseAllRights() {
        mUsedRights = 0;
    }

    public void updateTimestamp(long timestamp) {
        mSavedTimestamp = timestamp;
    }

    public boolean isSameSlot(String path, int index, int burstIndex) {
        // Always false while no path is saved, including right after releaseRight.
        return mSavedPath != null && mSavedPath.equals(path) && mSavedIndex == index
                && mSavedSubIndex == burstIndex;
    }

    public String getSavedPath() {
        return mSavedPath;
    }

    public int getSavedIndex() {
        return mSavedIndex;
    }

    public int getSavedSubIndex() {
        return mSavedSubIndex;
    }

    public void setCurrentSlot(String path, int index, int subIndex) {
        mSavedPath = path;
        mSavedIndex = index;
        mSavedSubIndex = subIndex;
    }

    public void restart() {
        mPaused = false;
    }

    public void pause() {
        mPaused = true;
    }

    public boolean isPaused() {
        return mPaused;
    }
}
