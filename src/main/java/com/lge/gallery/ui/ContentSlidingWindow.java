package com.lge.gallery.ui;

import com.lge.gallery.common.Utils;

/**
 * A sliding window over a data model: the content window, as long as the cache, is kept centred
 * on the active (visible) window. Slots are prepared as they enter the content window and freed
 * as they leave it; the model is asked for the content window, and told back about its changes.
 */
abstract class ContentSlidingWindow extends KeepActiveRangeSlidingWindow implements ModelListener {
    private final int mCacheSize;
    private int mSize;

    ContentSlidingWindow(int cacheSize, int size) {
        mCacheSize = cacheSize;
        mSize = size;
    }

    public int size() {
        return mSize;
    }

    public boolean isActiveSlot(int slotIndex) {
        return slotIndex >= mActiveStart && slotIndex < mActiveEnd;
    }

    protected boolean isContentSlot(int slotIndex) {
        return slotIndex >= mContentStart && slotIndex < mContentEnd;
    }

    /**
     * Makes [start, end) the active window; the content window is moved to stay centred on it.
     */
    public void setActiveWindow(int start, int end) {
        end = Math.min(end, mSize);
        start = Math.max(0, Math.min(start, end));
        mActiveStart = start;
        mActiveEnd = end;

        int contentStart = Utils.clamp((start + end) / 2 - mCacheSize / 2, 0,
                Math.max(0, mSize - mCacheSize));
        int contentEnd = Math.min(contentStart + mCacheSize, mSize);
        setContentWindow(contentStart, contentEnd);
        if (mIsActive) {
            updateImageRequests();
        }
    }

    private void setContentWindow(int contentStart, int contentEnd) {
        if (contentStart == mContentStart && contentEnd == mContentEnd) return;

        int oldStart = mContentStart;
        int oldEnd = mContentEnd;
        mContentStart = contentStart;
        mContentEnd = contentEnd;
        setSourceWindow(contentStart, contentEnd);
        if (!mIsActive) return;

        if (contentStart >= oldEnd || oldStart >= contentEnd) {
            for (int i = oldStart; i < oldEnd; ++i) {
                freeSlotContent(i);
            }
            for (int i = contentStart; i < contentEnd; ++i) {
                prepareSlotContent(i);
            }
        } else {
            for (int i = oldStart; i < contentStart; ++i) {
                freeSlotContent(i);
            }
            for (int i = contentEnd; i < oldEnd; ++i) {
                freeSlotContent(i);
            }
            for (int i = contentStart; i < oldStart; ++i) {
                prepareSlotContent(i);
            }
            for (int i = oldEnd; i < contentEnd; ++i) {
                prepareSlotContent(i);
            }
        }
    }

    @Override
    public void onSizeChanged(int size) {
        if (mSize != size) {
            mSize = size;
            mActiveEnd = Math.min(mActiveEnd, size);
            mContentEnd = Math.min(mContentEnd, size);
            onSlotCountChanged(size);
        }
    }

    @Override
    public void onWindowContentChanged(int index) {
        if (!isContentSlot(index) || !mIsActive) return;
        prepareSlotContent(index);
        if (isActiveSlot(index)) {
            updateImageRequests();
        }
    }

    @Override
    public boolean ensureSizeChangedNotified(int size) {
        return mSize == size;
    }

    /** Asks the model for the items of the content window. */
    protected abstract void setSourceWindow(int contentStart, int contentEnd);

    /** Loads the images of the active window first, then those of the content window. */
    protected abstract void updateImageRequests();

    protected abstract void onSlotCountChanged(int size);
}
