/*
 * Holds the shared geometry of a grid of equal-size slots that scrolls along one axis, vertically
 * by default or horizontally when the spec is wide. From that geometry it answers hit tests,
 * visible ranges and D-pad focus moves. Sizes, paddings and unit count are set by
 * initLayoutParameters, which setSlotCount calls and which is empty here. setScrollPosition
 * recomputes the visible range and then notifies onUpdateVisibleSlotRange, and slot rects from
 * getSlotRect feed the relative rects and the focus hints. Divisions by slot size plus gap are
 * guarded, so an unmeasured layout gives empty results instead of failing.
 */
package com.lge.gallery.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;

import com.lge.gallery.util.ViewUtils;

public abstract class AbstractSlotLayout implements SlotProvider {
    protected static final int INDEX_NONE = -1;
    protected static final Rect EMPTY_RECT = new Rect();

    protected Activity mActivity;
    protected SlotLayoutSpec mSpec;
    protected ScrollPositionProvider mScrollPosProvider;
    /**
     * Offset before the first slot row when scrolling vertically. It is subtracted from the scroll
     * position when finding the top visible row and added back in getRelativeSlotRect.
     */
    protected int mStartOffset;

    protected int mSlotCount;
    protected int mWidth;
    protected int mHeight;
    protected int mSlotWidth;
    protected int mSlotHeight;
    protected int mSlotGap;
    protected int mUnitCount;  // Number of slots on the opposite side non-sliding direction.
                               // For example, when scrolling vertically, this will be the number of
                               // columns.  This abuse of names should be reduced by renaming API to
                               // support both vertical / horizontal layouts.
    protected int mContentLength;

    protected int mHorizontalPadding;
    protected int mVerticalPadding;

    /**
     * Scroll along the sliding axis in pixels: x when wide, y otherwise.
     */
    protected int mScrollPosition;
    protected int mSlotBottomOffset;

    // Range of slots being seen including half-seen slots.
    protected int mVisibleStart;
    /**
     * End is exclusive and capped at mSlotCount.
     */
    protected int mVisibleEnd;
    /**
     * A separate range set through setVisibleInScreenRange, which stores its start without pulling
     * it back a row.
     */
    protected int mVisibleStartInScreen;
    protected int mVisibleEndInScreen;
    /**
     * Only stored and reported here; nothing in this class reads it.
     */
    protected boolean mIsValid;
    protected boolean mIsWide;

    public AbstractSlotLayout(Activity activity){
        mActivity = activity;
    }

    @Override
    public void setSlotSpec(SlotLayoutSpec spec) {
        mSpec = spec;
        mIsWide = spec.wide;
    }

    /**
     * Sets the slot count and returns true if the padding is different from the past slot
     * layout.
     */
    @Override
    public boolean setSlotCount(int slotCount) {
        mSlotCount = slotCount;

        boolean paddingChanged = false;

        // The paddings are captured before re-initializing so the return value can show whether
        // initLayoutParameters changed either of them. With the empty base version nothing
        // changes, so the result is false.
        int padding = mHorizontalPadding;
        int vPadding = mVerticalPadding;

        // Zero slots forces a full re-initialization.
        boolean force = (slotCount == 0);
        initLayoutParameters(force);

        if (vPadding != mVerticalPadding) {
            paddingChanged = true;
        }
        if (padding != mHorizontalPadding) {
            paddingChanged = true;
        }
        return paddingChanged;
    }

    protected void initLayoutParameters() {
        // The no-argument form always forces re-initialization.
        initLayoutParameters(true);
    }

    protected void initLayoutParameters(boolean force) {
    }

    @Override
    public int getVisibleStart() {
        return mVisibleStart;
    }

    @Override
    public int getVisibleEnd() {
        return mVisibleEnd;
    }

    @Override
    public int getVisibleStartInScreen() {
        return mVisibleStartInScreen;
    }

    @Override
    public int getVisibleEndInScreen() {
        return mVisibleEndInScreen;
    }

    @Override
    public int getSlotGap() {
        return mSlotGap;
    }

    @Override
    public int getSlotWidth(int index) {
        return mSlotWidth;
    }

    @Override
    public int getSlotHeight(int index) {
        return mSlotHeight;
    }

    @Override
    public int getContentLength() {
        return mContentLength;
    }

    @Override
    public int getUnitCount() {
        return mUnitCount;
    }

    @Override
    public int getSlotCount() {
        return mSlotCount;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getVerticalPadding() {
        return mVerticalPadding;
    }

    @Override
    public int getHorizontalPadding() {
        return mHorizontalPadding;
    }

    @Override
    public int getScrollPosition() {
        return mScrollPosition;
    }

    @Override
    public void setBottomOffset(int offset) {
        mSlotBottomOffset = offset;
    }

    @Override
    public int getBottomOffset() {
        return mSlotBottomOffset;
    }

    @Override
    public void setScrollPositionProvider(ScrollPositionProvider posProvider) {
        mScrollPosProvider = posProvider;
    }

    @Override
    public void setScrollPosition(int position) {
        if (mScrollPosition != position) {
            mScrollPosition = position;
            updateVisibleSlotRange();
        }
    }

    protected void updateVisibleSlotRange() {
        // Skips while slot size and gap are both zero, which avoids dividing by zero. The previous
        // range is kept and onUpdateVisibleSlotRange is not called.
        if (mSlotWidth + mSlotGap == 0 || mSlotHeight + mSlotGap == 0) {
            return;
        }

        int position = mScrollPosition;
        boolean changed = false;

        if (mIsWide) {
            // Scroll from left to right. The rows is 'mUnitCount'.
            int left = position / (mSlotWidth + mSlotGap);
            int start = Math.max(0, mUnitCount * left);
            // The right column is rounded up so a half-seen column counts. Start and end are whole
            // columns multiplied by mUnitCount rows.
            int right = (mWidth + position + mSlotWidth + mSlotGap - 1)
                    / (mSlotWidth + mSlotGap);
            int end = Math.min(mSlotCount, mUnitCount * right);
            changed = setVisibleRange(start, end);
        } else {
            // Scroll from top to bottom. The columns is 'mUnitCount'.
            int slotRegionTop = Math.max(0, (position - mStartOffset));
            int top = slotRegionTop / (mSlotHeight + mSlotGap);
            int start = Math.max(0, mUnitCount * top);
            int bottom = (mHeight + position + mSlotHeight + mSlotGap - 1)
                    / (mSlotHeight + mSlotGap);
            int end = Math.min(mSlotCount, mUnitCount * bottom);
            changed = setVisibleRange(start, end);
        }

        // Called whether or not the range changed, with the change flag passed in.
        onUpdateVisibleSlotRange(changed);
    }

    protected void onUpdateVisibleSlotRange(boolean isChanged) {
    }

    // To find the slot at the position (x, y). The position is relative to
    // the left-top corner of the SlotView and may scroll.
    @Override
    public int getSlotIndexByPosition(float x, float y) {
        int slotWidth = mSlotWidth;
        int slotHeight = mSlotHeight;
        int slotGap = mSlotGap;
        if (slotWidth + slotGap == 0 || slotHeight + slotGap == 0) {
            return INDEX_NONE;
        }

        // Only the sliding axis gets the scroll added. The paddings are then removed so (0, 0) is
        // the first slot's corner, and points left of it or above it miss.
        int scrollX = mIsWide ? mScrollPosition : 0;
        int x2 = Math.round(x) + scrollX;

        int scrollY = mIsWide ? 0 : mScrollPosition;
        int y2 = Math.round(y) + scrollY;

        x2 -= mHorizontalPadding;
        y2 -= mVerticalPadding;

        if (x2 < 0 || y2 < 0) {
            return INDEX_NONE;
        }

        int column, row;
        column = x2 / (slotWidth + slotGap);
        row = y2 / (slotHeight + slotGap);

        // A column, or a row when wide, at or past the unit count lies beyond the grid's edge.
        if (!mIsWide && column >= mUnitCount) {
            return INDEX_NONE;
        }
        if (mIsWide && row >= mUnitCount) {
            return INDEX_NONE;
        }

        // Make sure the coordinate is inside the slot, not inside the gap
        // between slots.
        if (x2 % (slotWidth + slotGap) >= slotWidth
                || y2 % (slotHeight + slotGap) >= slotHeight) {
            return INDEX_NONE;
        }

        // Indices run along the unit axis first. Example, vertical: width 100, gap 10, paddings
        // 20/0, scroll 300, 3 columns. A touch at (250, 50) gives x2 230 and y2 350, so column 2
        // and row 3, and both remainders fall inside the slot. The index is 3*3+2 = 11, which is
        // rejected if 11 >= mSlotCount.
        int index = mIsWide
                ? (column * mUnitCount + row)
                : (row * mUnitCount + column);
        return index >= mSlotCount ? INDEX_NONE : index;
    }

    @Override
    public int getSubSlotIndexByPosition(float x, float y) {
        return INDEX_NONE;
    }

    /**
     * return false if no slot is at the position
     */
    @Override
    public boolean getSlotIndexByPosition(float x, float y, int[] outIndex) {
        // Needs room for a slot index and a sub-slot index. This class has no sub-slots, so on
        // success the second entry is INDEX_NONE.
        if (outIndex == null || outIndex.length < 2) {
            return false;
        }
        outIndex[0] = getSlotIndexByPosition(x, y);
        if (outIndex[0] == INDEX_NONE) {
            return false;
        }
        outIndex[1] = INDEX_NONE;
        return true;
    }

    // Sets the range of visible slots.
    protected boolean setVisibleRange(int start, int end) {
        // Returns false when the range is unchanged, so callers can skip work.
        if (start == mVisibleStart && end == mVisibleEnd) {
            return false;
        }
        if (start < end) {
            // For a non-empty range, start is pulled back one unit row when possible, which keeps
            // one extra row before the first visible one. An empty or inverted range collapses to
            // 0..0.
            mVisibleStart = start >= mUnitCount ? start - mUnitCount : start;
            mVisibleEnd = end;
        } else {
            mVisibleEnd = mVisibleStart = 0;
        }
        return true;
    }

    /**
     * Uses the same change test as setVisibleRange but stores start exactly as given.
     */
    protected final boolean setVisibleInScreenRange(int start, int end) {
        if (start == mVisibleStartInScreen && end == mVisibleEndInScreen) {
            return false;
        }
        if (start < end) {
            mVisibleStartInScreen = start;
            mVisibleEndInScreen = end;
        } else {
            mVisibleEndInScreen = mVisibleStartInScreen = 0;
        }
        return true;
    }

    /**
     * @return Slot rect relative to SlotView(0, 0)
     */
    @Override
    public Rect getRelativeSlotRect(int index) {
        // Converts from content coordinates by adding mStartOffset and subtracting the scroll on
        // the vertical axis only. Left and right are left unchanged, in wide mode too.
        Rect rect = getSlotRect(index);
        int top = rect.top + mStartOffset - mScrollPosition;
        return new Rect(rect.left, top, rect.right, top + rect.height());
    }

    @Override
    public void setStartOffset(int offset) {
        mStartOffset = offset;
    }

    @Override
    public int getStartOffset() {
        return mStartOffset;
    }

    @Override
    public void setValidState(boolean isValid) {
        mIsValid = isValid;
    }

    @Override
    public boolean isValid() {
        return mIsValid;
    }

    @Override
    public void setPreviousTop(int previousTop) {
    }

    @Override
    public void updateKeypadIndexByPosition() {
    }

    @Override
    public void updateLayout() {
    }

    protected boolean isInLandscape() {
        return ViewUtils.isLandscape(mActivity);
    }

    /**
     * Maps a D-pad key to a target one row (mUnitCount) or one slot away. If the target falls
     * outside 0..size-1, the result carries a direction hint and the focused slot's rect instead
     * of an index. A key that is not an arrow gives hint NONE.
     */
    protected SlotFinder getFocusedIndexInternal(int keyCode, int focusedIndex) {
        SlotFinder.Direction hintDir = SlotFinder.Direction.NONE;
        int size = getSlotCount();
        int index = INDEX_NONE;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                index = getValidSlotIndex((focusedIndex - mUnitCount), 0, size);
                hintDir = SlotFinder.Direction.FIND_FROM_BOTTOM;
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                index = getValidSlotIndex((focusedIndex + mUnitCount), 0, size);
                hintDir = SlotFinder.Direction.FIND_FROM_TOP;
                // Moving down from the second-to-last row, in a column the shorter last row does
                // not reach, lands on the last slot. Example: 4 columns, 10 slots, focus 6. The
                // target 10 is invalid, but the check passes, so focus moves to 9.
                if (needTobeFocusedatLastIndex(focusedIndex, size)) {
                    index = size - 1;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                index = getValidSlotIndex((focusedIndex - 1), 0, size);
                hintDir = SlotFinder.Direction.FIND_FROM_LAST;
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                index = getValidSlotIndex((focusedIndex + 1), 0, size);
                hintDir = SlotFinder.Direction.FIND_FROM_FIRST;
                break;
        }

        return (index == INDEX_NONE)
                ? new SlotFinder(hintDir, getSlotRect(focusedIndex))
                : new SlotFinder(index);
    }

    /**
     * The valid range includes begin and excludes end; any other index becomes INDEX_NONE.
     */
    protected int getValidSlotIndex(int index, int begin, int end) {
        if (index >= end || index < begin) {
            index = INDEX_NONE;
        }
        return index;
    }

    @Override
    public boolean updateUnitCount(boolean isBifocal) {
        return false;
    }

    private boolean needTobeFocusedatLastIndex(int focusedIndex, int size) {
        // True when the focused row is one above the last row and its column lies right of the
        // last slot's column. Zero units returns false before any division.
        return mUnitCount != 0
                && (focusedIndex / mUnitCount) + 2 == ((size - 1) / mUnitCount) + 1
                && (size - 1) % mUnitCount < focusedIndex % mUnitCount;
    }

    protected int getFocusedIndexInternal(SlotFinder.Direction direction, Rect slotRect) {
        // Top and first hints pick slot 0; bottom and last hints pick the last slot. With zero
        // slots the last slot is -1, the same as INDEX_NONE. Any other direction gives INDEX_NONE.
        if (direction == SlotFinder.Direction.FIND_FROM_TOP
                || direction == SlotFinder.Direction.FIND_FROM_FIRST) {
            return 0;
        } else if (direction == SlotFinder.Direction.FIND_FROM_BOTTOM
                || direction == SlotFinder.Direction.FIND_FROM_LAST) {
            return getSlotCount() - 1;
        }

        return INDEX_NONE;
    }
}
