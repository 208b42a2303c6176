package com.lge.gallery.ui;

import android.graphics.Rect;

/**
 * Gives slot rects and slot indexes of a slot view to the listeners of its touches, so they can
 * find the touched item and where it is drawn.
 */
public interface SlotRectPositionProvider {
    Rect getSlotRectOnScreen(int slotIndex);

    Rect getHintSlotRectOnScreen(int subIndex, int hint);

    Rect getHintSlotRect(int subIndex, int[] hintTop);

    Rect getHintSlotRect(int index, int subIndex);

    int getHintSlotIndex(int subIndex, int hint);

    int getSubSlotIndex(int index);

    int getSlotIndexByPosition(int x, int y);

    int getSubSlotIndexByPosition(int x, int y);
}
