package com.lge.gallery.ui;

import android.graphics.Rect;

/**
 * Link of a sliding window to the slot view it feeds: the window tells the view about new sizes
 * and contents, and asks it where its slots are.
 */
public interface SlidingWindowListener {
    void onSizeChanged(int size);

    void onContentInvalidated();

    void onContentsSizeChanged(int slotIndex);

    void onIndexCountChange();

    void onSetCoverCount(int coverCount);

    Rect getVisibleRect();

    Rect getSubSlotRect(int slotIndex, int subSlotIndex);

    int getScrollDirection();
}
