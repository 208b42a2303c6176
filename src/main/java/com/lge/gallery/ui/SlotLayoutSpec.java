package com.lge.gallery.ui;

import android.graphics.Rect;

/**
 * Geometry of a slot view: slot size and gap, the column range in each orientation and the top
 * overlay title. A slot size of -1 lets the layout fit the slots to the view width, and 0 takes
 * the size from the view. Subclasses that lay out groups of sub-slots override the sub-slot
 * queries; here every slot is a single slot.
 */
public class SlotLayoutSpec {
    public final String name;

    public boolean wide;
    public boolean scalableLayout;

    public int slotWidth = -1;
    public int slotHeight = -1;
    public int slotGap = -1;
    public int slotRatioPercent = 100;

    public int colsPort;
    public int colsLand;
    public int colsPortMin;
    public int colsPortMax;
    public int colsLandMin;
    public int colsLandMax;

    public boolean topOverlayTitle;
    public int topOverlayTitleHeight;
    public int topOverlayTitleBackgroundColor;
    public int topOverlayTitleDividerHeight;
    public int topOverlayTitleDivideColor;

    public SlotLayoutSpec(String name) {
        this.name = name;
    }

    public void setSize(int viewWidth, int viewHeight) {
    }

    public Rect getSubSlotRect(int index, int subIndex) {
        return new Rect();
    }

    public int getBottomOffset() {
        return 0;
    }

    public int getSubSlotIndexByPosition(float x, float y, int visibleStart, int visibleEnd) {
        return -1;
    }

    public int getSubSlotIndexByPosition(int index, float x, float y) {
        return -1;
    }

    public int getSubSlotIndex() {
        return -1;
    }

    public int getSubCount(int index) {
        return 1;
    }

    public int getMinimunWidth() {
        return 0;
    }
}
