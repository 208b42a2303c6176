package com.lge.gallery.ui;

/**
 * A sliding window whose covers can play as live thumbnails: a burst shot steps to its next
 * frame on request.
 */
public interface ILiveThumbSlidingWindow {
    void loadNext(int slotIndex, int subIndex);
}
