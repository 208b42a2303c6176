/*
 * Base for a window of slots that loads and frees each slot's content as a content range and a
 * narrower active range move. Subclasses supply the current and cached objects and do the real
 * loading and freeing, while this class decides when each happens. resume prepares every slot in
 * the content range, pause frees only the slots outside the active range so those inside stay
 * loaded, and destroy frees the whole content range. Each of the three then calls its matching
 * subclass hook last.
 */
package com.lge.gallery.ui;

import android.util.Log;

import com.lge.gallery.data.MediaObject;

public abstract class KeepActiveRangeSlidingWindow {
    private static final String TAG = "KeepActiveRangeSlidingWindow";

    /**
     * All ranges are half-open [start, end), and the active range is expected to lie inside the
     * content range. For example, with content 0..20 and active 5..15, pause frees slots 0-4 and
     * 15-19 and keeps 5-14 loaded.
     */
    protected int mContentStart = 0;
    protected int mContentEnd = 0;
    protected int mActiveStart = 0;
    protected int mActiveEnd = 0;

    protected boolean mIsActive;

    public final void resume() {
        // The flag is set before slots are prepared, so subclass loading code already sees the
        // window as active.
        mIsActive = true;
        prepareAllSlotContents();
        onResume();
    }

    public final void prepareAllSlotContents() {
      // Prepare the content window
      for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
          prepareSlotContent(i);
      }
    }

    public final void pause() {
        mIsActive = false;

        // Free resources outside prefetching area
        for (int i = mContentStart, n = mActiveStart; i < n; i++) {
            freeSlotContent(i);
        }
        for (int i = mActiveEnd, n = mContentEnd; i < n; i++) {
            freeSlotContent(i);
        }
        onPause();
    }

    public final void destroy() {
        mIsActive = false;
        clearAllSlotContents();
        onDestroy();
    }

    public final void clearAllSlotContents() {
        // Free all slot contents in the content window
        for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
            freeSlotContent(i);
        }
    }

    /**
     * If looking up the current object throws IllegalArgumentException, the slot is freed and
     * nothing is loaded. Otherwise prepareSlotContentImpl runs only when the cached content is not
     * still valid.
     */
    protected final void prepareSlotContent(int slotIndex) {
        MediaObject currentObject = null;
        try {
            currentObject = getCurrentObject(slotIndex);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Invalid Access. Check wheather if some requests are holding by Framework.");
            // It seems framework doesn't hand back all old requests
            // So, all unfinished request are hold, then freeBitmap will be called.
            // Freeing the slot content is a workaround for this.
            freeSlotContent(slotIndex);
            return;
        }
        if (!isSlotContentLoaded(currentObject, slotIndex)) {
            prepareSlotContentImpl(slotIndex);
        }
    }

    /**
     * A slot counts as loaded only when the cached object is the same instance as the current one,
     * its data version matches, and needToReload is false. On any mismatch the stale content is
     * freed first, so prepareSlotContentImpl starts from an empty slot. A null current object
     * returns false without freeing anything.
     */
    private boolean isSlotContentLoaded(MediaObject currentObject, int slotIndex) {
        if (currentObject == null) {
            return false;
        }
        MediaObject cachedObject = getCachedObject(slotIndex);
        if ((cachedObject == null) || (currentObject != cachedObject)
                || (currentObject.getDataVersion() != getCachedDataVersion(slotIndex))
                || needToReload(slotIndex)) {
            freeSlotContent(slotIndex);
            return false;
        }

        return true;
    }

    protected abstract MediaObject getCurrentObject(int slotIndex);
    protected abstract MediaObject getCachedObject(int slotIndex);
    protected abstract long getCachedDataVersion(int slotIndex);
    protected abstract void prepareSlotContentImpl(int slotIndex);
    protected abstract void freeSlotContent(int slotIndex);
    protected abstract void onResume();
    protected abstract void onPause();
    protected abstract void onDestroy();

    /**
     * Hook that lets a subclass force a reload even when the object and its version match; the
     * default never does.
     */
    protected boolean needToReload(int slotIndex) {
        return false;
    }
}
