package com.lge.gallery.ui;

/**
 * Told by a scalable slot layout when a pinch changes the slot size or the layout.
 */
public interface ScaleLayoutListener {
    void onUpdateSlotLayout(int focusIndex, int focusOffset);

    void onSlotScaleChanged(int slotWidth, int slotHeight);

    void onUpdateVisibleSlotRange();

    void onSlotSizeChanged(int width, int height);
}
