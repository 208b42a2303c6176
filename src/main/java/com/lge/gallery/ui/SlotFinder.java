package com.lge.gallery.ui;

import android.graphics.Rect;

/**
 * Result of a keypad move inside a slot layout: either the index of the slot that takes the
 * focus, or, when the move leaves the layout, the direction and rect to look for it in the next
 * layout.
 */
public class SlotFinder {
    private static final int INDEX_NONE = -1;

    public enum Direction {
        NONE, FIND_FROM_TOP, FIND_FROM_BOTTOM, FIND_FROM_FIRST, FIND_FROM_LAST
    }

    private final int mIndex;
    private final Direction mDir;
    private final Rect mRect;

    public SlotFinder(Direction dir, Rect rect) {
        mIndex = INDEX_NONE;
        mDir = dir;
        mRect = rect;
    }

    public SlotFinder(int index) {
        mIndex = index;
        mDir = Direction.NONE;
        mRect = null;
    }

    public int getIndex() {
        return mIndex;
    }

    public Direction getDir() {
        return mDir;
    }

    public Rect getRect() {
        return mRect;
    }
}
