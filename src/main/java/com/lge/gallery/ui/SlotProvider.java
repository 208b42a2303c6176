/*
 * Declares how the slots of a slot view are placed: the caller passes in a layout spec, a slot
 * count and a view size, then asks for slot rects, the content length, the scroll range, the
 * visible slot range and the slot under a point. The interface keeps setter and getter pairs for
 * the scroll position, the start and bottom offsets and the valid state, along with resume and
 * pause hooks.
 */
package com.lge.gallery.ui;

import android.graphics.Rect;

/**
 * Places the slots of a slot view: slot rects for a view size and spec, the scroll range, the
 * range of visible slots and the slot under a point.
 */
public interface SlotProvider {
    void setSlotSpec(SlotLayoutSpec spec);

    boolean setSlotCount(int slotCount);

    int getSlotCount();

    void setSize(int width, int height);

    int getWidth();

    int getHeight();

    Rect getSlotRect(int index);

    Rect getRelativeSlotRect(int index);

    int getSlotWidth(int index);

    int getSlotHeight(int index);

    int getSlotGap();

    int getUnitCount();

    int getContentLength();

    int getVerticalPadding();

    int getHorizontalPadding();

    int getVisibleStart();

    int getVisibleEnd();

    int getVisibleStartInScreen();

    int getVisibleEndInScreen();

    int getScrollPosition();

    void setScrollPosition(int position);

    int getScrollLimit();

    int getScrollPositionToMakeSlotVisible(int index, int height);

    void setScrollPositionProvider(ScrollPositionProvider provider);

    void setStartOffset(int offset);

    int getStartOffset();

    void setBottomOffset(int offset);

    int getBottomOffset();

    void setPreviousTop(int previousTop);

    int getSlotIndexByPosition(float x, float y);

    int getSubSlotIndexByPosition(float x, float y);

    /**
     * Unlike the other lookups by a float position, this one answers with a boolean and passes the
     * index back through the given int array.
     */
    boolean getSlotIndexByPosition(float x, float y, int[] outIndex);

    void updateKeypadIndexByPosition();

    boolean isRestricted();

    int getRestrictedSize();

    void setValidState(boolean isValid);

    boolean isValid();

    boolean updateUnitCount(boolean isNextUnitCount);

    void updateLayout();

    void resume();

    void pause();
}
