package com.lge.gallery.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;

import com.lge.gallery.util.TimestampConstants;

/**
 * Layout of the timeline: one slot per date group, stacked in content order, each a label band
 * over a grid of sub-slots, one per item. Rects and sub-slots come from the
 * TimestampSlotLayoutSpec; this class keeps the scroll, the visible groups and the keypad and
 * hover sub-slot. Item indexes across all groups ("hint" indexes) let pages hand a position to
 * each other. A pinch in a scalable spec switches the date format instead of scaling.
 */
public class TimestampSlotLayout extends ScalableSlotLayout {

    /** Same spec as the base class field, with its timeline type. */
    protected TimestampSlotLayoutSpec mSpec;

    private int mKeypadSubIndex = INDEX_NONE;
    private float mAccScale;
    private boolean mIsChangedDateFormat;

    public TimestampSlotLayout(Activity activity) {
        super(activity);
    }

    @Override
    public void setSlotSpec(SlotLayoutSpec spec) {
        super.setSlotSpec(spec);
        mSpec = (TimestampSlotLayoutSpec) spec;
    }

    public TimestampConstants.DateFormat getDateFormat() {
        return mSpec.getDateFormat();
    }

    public void setCacheSize(int size) {
        mSpec.setCacheSize(size);
    }

    public boolean isPortrait() {
        return mSpec.isPortrait();
    }

    public int getLabelHeight() {
        return mSpec.getLabelHeight();
    }

    public int getUnitWidth() {
        return mSpec.getUnitWidth();
    }

    @Override
    public int getUnitCount() {
        return mSpec.getUnitCount();
    }

    @Override
    public int getSlotGap() {
        return mSpec.getSlotGap();
    }

    @Override
    public int getSlotWidth(int index) {
        return getSlotRect(index).width();
    }

    @Override
    public int getSlotHeight(int index) {
        return getSlotRect(index).height();
    }

    public int getMinimunWidth() {
        return mSpec.getMinimunWidth();
    }

    @Override
    public int getBottomOffset() {
        return mSpec.getBottomOffset();
    }

    @Override
    public int getContentLength() {
        return mSpec.getContentLength();
    }

    @Override
    public boolean setSlotCount(int slotCount) {
        mSlotCount = slotCount;
        return mSpec.setSlotCount(slotCount);
    }

    /**
     * Groups must be set in ascending order, as each starts below the previous one.
     */
    public boolean setSlotRect(int index, int subCount, int height) {
        return mSpec.setSlotRect(index, subCount, mWidth, height);
    }

    @Override
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = Math.max(1, height);
        mSpec.setSize(width, height);
        updateVisibleSlotRange(true);
    }

    /**
     * Returns a copy, so callers may move it.
     */
    @Override
    public Rect getSlotRect(int index) {
        return new Rect(mSpec.getSlotRect(index));
    }

    @Override
    public Rect getSubSlotRect(int index, int subIndex) {
        return mSpec.getSubSlotRect(index, subIndex);
    }

    @Override
    public void setScrollPosition(int position) {
        if (mScrollPosition != position) {
            boolean isScrollDown = position > mScrollPosition;
            mScrollPosition = position;
            updateVisibleSlotRange(isScrollDown);
        }
    }

    @Override
    protected void updateVisibleSlotRange() {
        updateVisibleSlotRange(true);
    }

    /**
     * The groups are scanned from the current visible start, forward when scrolling down and
     * backward otherwise.
     */
    public boolean updateVisibleSlotRange(boolean isScrollDown) {
        int scrollPos = mScrollPosition;
        int start = mSpec.getVisibleStart(scrollPos, mVisibleStart, isScrollDown);
        int end = mSpec.getVisibleEnd(scrollPos + mHeight, start, true);
        boolean changed = start != mVisibleStart || end != mVisibleEnd;
        if (start < end) {
            mVisibleStart = start;
            mVisibleEnd = end;
        } else {
            mVisibleStart = mVisibleEnd = 0;
        }
        changed |= setVisibleInScreenRange(mVisibleStart, mVisibleEnd);
        onUpdateVisibleSlotRange(changed);
        return changed;
    }

    /**
     * Scrolls to position, finding the visible groups from index.
     */
    public void setVisibleStart(int index, int position, boolean isScrollDown) {
        mVisibleStart = Math.max(0, Math.min(index, mSlotCount - 1));
        mScrollPosition = position;
        updateVisibleSlotRange(isScrollDown);
    }

    @Override
    public int getScrollLimit() {
        if (mScrollPosProvider != null) {
            return mScrollPosProvider.getScrollLimit();
        }
        int limit = getContentLength() - mHeight + mSlotBottomOffset;
        return Math.max(0, limit);
    }

    @Override
    public int getScrollPositionToMakeSlotVisible(int index, int height) {
        return getSlotRect(index).centerY() - height / 2;
    }

    /**
     * Whether a part of group index is in the viewport. With no heights given the part is the
     * sub-slot subIndex; otherwise it is the band subIndex of the group, unitHeight apart and
     * height high.
     */
    public boolean isInScreen(int index, int subIndex, int height, int unitHeight) {
        Rect slot = mSpec.getSlotRect(index);
        int contentTop = slot.top + mSpec.getLabelHeight();
        int top;
        int bottom;
        if (height == 0 && unitHeight == 0) {
            Rect sub = mSpec.getSubSlotRect(index, subIndex);
            top = contentTop + sub.top;
            bottom = contentTop + sub.bottom;
        } else {
            top = contentTop + subIndex * unitHeight;
            bottom = top + height;
        }
        return bottom > mScrollPosition && top < mScrollPosition + mHeight;
    }

    @Override
    public int getSlotIndexByPosition(float x, float y) {
        return mSpec.getSlotIndexByPosition(x, mScrollPosition + y, mVisibleStart, mVisibleEnd);
    }

    @Override
    public int getSubSlotIndexByPosition(float x, float y) {
        return mSpec.getSubSlotIndexByPosition(x, mScrollPosition + y, mVisibleStart,
                mVisibleEnd);
    }

    @Override
    public boolean getSlotIndexByPosition(float x, float y, int[] outIndex) {
        if (outIndex == null || outIndex.length < 2) return false;
        outIndex[0] = getSlotIndexByPosition(x, y);
        if (outIndex[0] == INDEX_NONE) return false;
        outIndex[1] = getSubSlotIndexByPosition(x, y);
        return true;
    }

    @Override
    public int getSubSlotIndex() {
        return mSpec.getSubSlotIndex();
    }

    public void setSubSlotIndex(int subSlotIndex) {
        mSpec.setSubSlotIndex(subSlotIndex);
    }

    /**
     * Item index across all groups of the current sub-slot of group index, or INDEX_NONE for no
     * group.
     */
    public int getHintSlotIndex(int index, int hint) {
        if (index < 0 || index >= mSlotCount) {
            return INDEX_NONE;
        }
        int result = 0;
        for (int i = 0; i < index; i++) {
            result += mSpec.getSubCount(i);
        }
        return result + Math.max(0, mSpec.getSubSlotIndex());
    }

    /**
     * Content rect of the item with index hintIndex across all groups; its group and sub-slot go
     * to output[0] and output[1]. An index past the last item gives the last one.
     */
    public Rect getHintSlotRect(int hintIndex, int[] output) {
        int group = 0;
        int sub = Math.max(0, hintIndex);
        while (group < mSlotCount - 1 && sub >= mSpec.getSubCount(group)) {
            sub -= mSpec.getSubCount(group);
            group++;
        }
        if (mSlotCount > 0) {
            sub = Math.min(sub, Math.max(0, mSpec.getSubCount(group) - 1));
        }
        output[0] = group;
        output[1] = sub;
        return getHintSlotRect(group, sub);
    }

    /**
     * Content rect of sub-slot subIndex of group index.
     */
    public Rect getHintSlotRect(int index, int subIndex) {
        Rect rect = mSpec.getHintSlotRect(index, subIndex);
        rect.offset(0, mSpec.getSlotRect(index).top + mSpec.getLabelHeight());
        return rect;
    }

    public Rect getSlotRectForScrollByKeyEvent(int index) {
        return getHintSlotRect(index, Math.max(0, mKeypadSubIndex));
    }

    @Override
    public int getKeypadSubIndex() {
        return mKeypadSubIndex;
    }

    public void setKeypadSubIndex(int subIndex) {
        mKeypadSubIndex = subIndex;
    }

    /**
     * Puts the keypad on the first sub-slot in the viewport of the first group on screen.
     */
    @Override
    public void updateKeypadIndexByPosition() {
        int index = getVisibleStartInScreen();
        int count = mSpec.getSubCount(index);
        mKeypadSubIndex = 0;
        for (int i = 0; i < count; i++) {
            if (isInScreen(index, i, 0, 0)) {
                mKeypadSubIndex = i;
                break;
            }
        }
    }

    /**
     * Moves the keypad sub-slot within the group grid; a move past the first or last group gives
     * the direction to look in the next view.
     */
    @Override
    public SlotFinder getFocusedIndex(int keyCode, int focusedIndex) {
        int columns = Math.max(1, mSpec.getUnitCount());
        int count = mSpec.getSubCount(focusedIndex);
        int sub = Math.max(0, Math.min(mKeypadSubIndex, count - 1));
        int index = focusedIndex;
        SlotFinder.Direction hint = SlotFinder.Direction.NONE;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (sub > 0) {
                    sub--;
                } else if (index > 0) {
                    index--;
                    sub = mSpec.getSubCount(index) - 1;
                } else {
                    hint = SlotFinder.Direction.FIND_FROM_LAST;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (sub + 1 < count) {
                    sub++;
                } else if (index + 1 < mSlotCount) {
                    index++;
                    sub = 0;
                } else {
                    hint = SlotFinder.Direction.FIND_FROM_FIRST;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (sub >= columns) {
                    sub -= columns;
                } else if (index > 0) {
                    index--;
                    int last = mSpec.getSubCount(index) - 1;
                    // Same column in the last row of the group above, or its last item.
                    sub = Math.min(last, (last / columns) * columns + sub % columns);
                } else {
                    hint = SlotFinder.Direction.FIND_FROM_BOTTOM;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (sub + columns < count) {
                    sub += columns;
                } else if (sub / columns < (count - 1) / columns) {
                    // A short last row below: its last item.
                    sub = count - 1;
                } else if (index + 1 < mSlotCount) {
                    index++;
                    sub = Math.min(mSpec.getSubCount(index) - 1, sub % columns);
                } else {
                    hint = SlotFinder.Direction.FIND_FROM_TOP;
                }
                break;
            default:
                return new SlotFinder(focusedIndex);
        }

        if (hint != SlotFinder.Direction.NONE) {
            return new SlotFinder(hint, getHintSlotRect(focusedIndex, sub));
        }
        mKeypadSubIndex = sub;
        return new SlotFinder(index);
    }

    @Override
    public int getFocusedIndex(SlotFinder.Direction direction, Rect focusedRect) {
        int index = getFocusedIndexInternal(direction, focusedRect);
        if (index != INDEX_NONE) {
            boolean fromEnd = direction == SlotFinder.Direction.FIND_FROM_BOTTOM
                    || direction == SlotFinder.Direction.FIND_FROM_LAST;
            mKeypadSubIndex = fromEnd ? mSpec.getSubCount(index) - 1 : 0;
        }
        return index;
    }

    /**
     * Tracks the total pinch of the gesture; past 5% of the longer side, the timeline asks for
     * the next coarser date format (pinch in) or finer one (pinch out), once per gesture.
     */
    @Override
    public void updateScale(float ratio, boolean calculating) {
        if (!calculating || mIsChangedDateFormat || mSlotCount <= 0) {
            return;
        }
        mAccScale *= ratio;
        int pinchLength = Math.abs(mWidth - (int) (mWidth * mAccScale));
        if (pinchLength <= Math.max(mWidth, mHeight) / 20) {
            return;
        }
        TimestampConstants.DateFormat current = mSpec.getDateFormat();
        TimestampConstants.DateFormat next = mAccScale < 1 ? getCoarserFormat(current)
                : getFinerFormat(current);
        TimestampPinchTransitionManager manager = TimestampPinchTransitionManager.getInstance();
        if (next != null && manager != null) {
            int index = getSlotIndexByPosition(mFocusX, mFocusY);
            setSubSlotIndex(getSubSlotIndexByPosition(mFocusX, mFocusY));
            manager.set(current, next, mSpec.isPortrait(), getHintSlotIndex(index, 0), mFocusY,
                    mFocusX, mFocusY);
            mIsChangedDateFormat = true;
        }
    }

    @Override
    protected void beginScale(float focusX, float focusY) {
        super.beginScale(focusX, focusY);
        mAccScale = 1.0f;
        mIsChangedDateFormat = false;
    }

    private static TimestampConstants.DateFormat getCoarserFormat(
            TimestampConstants.DateFormat format) {
        switch (format) {
            case DAY:
                return TimestampConstants.DateFormat.MONTH;
            case MONTH:
                return TimestampConstants.DateFormat.YEAR;
            default:
                return null;
        }
    }

    private static TimestampConstants.DateFormat getFinerFormat(
            TimestampConstants.DateFormat format) {
        switch (format) {
            case YEAR:
                return TimestampConstants.DateFormat.MONTH;
            case MONTH:
                return TimestampConstants.DateFormat.DAY;
            default:
                return null;
        }
    }
}
