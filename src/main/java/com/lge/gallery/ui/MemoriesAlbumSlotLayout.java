/*
 * Timestamp slot layout that, besides the visible slot range, keeps an active range and a full
 * active range down to sub-slot positions, both taken from MemoriesAlbumSlotLayoutSpec.
 * updateVisibleSlotRange asks the spec for them on each scroll and stores them when anything
 * differs; isInScreen and isFullInScreen then test a slot and sub-slot pair against them. Offsets
 * set on the layout are also forwarded to the spec, and hit tests map touch coordinates to a slot
 * and a sub-slot.
 */
package com.lge.gallery.ui;

import android.app.Activity;

public class MemoriesAlbumSlotLayout extends TimestampSlotLayout {

    private MemoriesActiveSlot mActiveSlot = new MemoriesActiveSlot();

    public MemoriesAlbumSlotLayout(Activity activity) {
        super(activity);
    }

    @Override
    public boolean updateVisibleSlotRange(boolean isScrollDown) {
        int scrollPos = mScrollPosition;
        int start = mSpec.getVisibleStart(scrollPos, mVisibleStart, isScrollDown);
        int end = mSpec.getVisibleEnd(scrollPos + mHeight, start, true);
        MemoriesActiveSlot active = ((MemoriesAlbumSlotLayoutSpec)mSpec).getFullSlotRange(
                scrollPos, isScrollDown, mHeight);
        boolean changed = setVisibleRange(start, end, active);
        // Called on every update, with the flag telling whether anything changed.
        onUpdateVisibleSlotRange(changed);
        return changed;
    }

    private boolean setVisibleRange(int start, int end, MemoriesActiveSlot active) {
        boolean changed = false;
        MemoriesActiveSlot prev = mActiveSlot;
        // A change in either visible bound or in any of the eight fields of the two ranges counts
        // as a change.
        if (start != mVisibleStart || end != mVisibleEnd
                || active.mActive.mStartIndex != prev.mActive.mStartIndex
                || active.mActive.mStartSubIndex != prev.mActive.mStartSubIndex
                || active.mActive.mEndIndex != prev.mActive.mEndIndex
                || active.mActive.mEndSubIndex != prev.mActive.mEndSubIndex
                || active.mActiveFull.mStartIndex != prev.mActiveFull.mStartIndex
                || active.mActiveFull.mStartSubIndex != prev.mActiveFull.mStartSubIndex
                || active.mActiveFull.mEndIndex != prev.mActiveFull.mEndIndex
                || active.mActiveFull.mEndSubIndex != prev.mActiveFull.mEndSubIndex) {
            changed = true;
            // An empty or inverted start and end collapses the visible range to 0..0, yet the new
            // active ranges are still stored.
            if (start < end) {
                mVisibleStart = start;
                mVisibleEnd = end;
            } else {
                mVisibleEnd = mVisibleStart = 0;
            }
            // Keeps the spec's object itself, and the next comparison is made against it.
            mActiveSlot = active;
        }
        return changed;
    }

    @Override
    public void setStartOffset(int offset) {
        if (mSpec instanceof MemoriesAlbumSlotLayoutSpec) {
            MemoriesAlbumSlotLayoutSpec spec = (MemoriesAlbumSlotLayoutSpec)mSpec;
            spec.setStartOffset(offset);
        }
        super.setStartOffset(offset);
    }

    @Override
    public void setPreviousTop(int offset) {
        if (mSpec instanceof MemoriesAlbumSlotLayoutSpec) {
            MemoriesAlbumSlotLayoutSpec spec = (MemoriesAlbumSlotLayoutSpec)mSpec;
            spec.setPreviousTop(offset);
        }
        super.setPreviousTop(offset);
    }

    /**
     * Bounds are inclusive on both slot and sub-slot. For a range from (3, 2) to (5, 1): (4, any)
     * is true, (3, 1) false, (3, 2) true, (5, 1) true and (5, 2) false; when start and end slot
     * are equal the sub-index must lie between both sub-bounds.
     */
    public boolean isInScreen(int index, int subIndex) {
        MemoriesActiveSlot activeSlot = mActiveSlot;
        return (activeSlot.mActive.mStartIndex < index && activeSlot.mActive.mEndIndex > index)
                || ((activeSlot.mActive.mStartIndex == index) ? ((activeSlot.mActive.mEndIndex == index) ?
                        (activeSlot.mActive.mStartSubIndex <= subIndex && activeSlot.mActive.mEndSubIndex >= subIndex)
                        : (activeSlot.mActive.mStartSubIndex <= subIndex) )
                        : (activeSlot.mActive.mEndIndex == index
                        && activeSlot.mActive.mEndSubIndex >= subIndex));
    }

    public boolean isFullInScreen(int index, int subIndex) {
        MemoriesActiveSlot activeSlot = mActiveSlot;
        // A start slot after the end slot means nothing is fully on screen.
        if (activeSlot.mActiveFull.mStartIndex <= activeSlot.mActiveFull.mEndIndex) {
            return (activeSlot.mActiveFull.mStartIndex < index && activeSlot.mActiveFull.mEndIndex > index)
                    || ((activeSlot.mActiveFull.mStartIndex == index) ? ((activeSlot.mActiveFull.mEndIndex == index) ?
                            (activeSlot.mActiveFull.mStartSubIndex <= subIndex && activeSlot.mActiveFull.mEndSubIndex >= subIndex)
                            : (activeSlot.mActiveFull.mStartSubIndex <= subIndex) )
                            : (activeSlot.mActiveFull.mEndIndex == index
                            && activeSlot.mActiveFull.mEndSubIndex >= subIndex));
        } else {
            return false;
        }
    }

    @Override
    public int getSlotIndexByPosition(float x, float y) {
        // y is relative to the view; adding mScrollPosition turns it into content coordinates, and
        // the search is limited to the visible slots.
        return mSpec.getSlotIndexByPosition(x, mScrollPosition + y, mVisibleStart, mVisibleEnd);
    }

    @Override
    public int getSubSlotIndexByPosition(float x, float y) {
        if (mSpec instanceof MemoriesAlbumSlotLayoutSpec) {
            MemoriesAlbumSlotLayoutSpec spec = (MemoriesAlbumSlotLayoutSpec)mSpec;
            // A touch whose y plus the bottom offset falls inside the label height hits no
            // sub-slot and yields -1.
            if (spec.getBottomOffsetValue() + y < spec.getLabelHeight()) {
                return -1;
            }
        }
        return mSpec.getSubSlotIndexByPosition(x, mScrollPosition + y, mVisibleStart, mVisibleEnd);
    }

    @Override
    public boolean getSlotIndexByPosition(float x, float y, int[] outSlotIndex) {
        // The array needs at least two elements; the sub-slot is written only when a slot was
        // found, and may itself be -1 while the method still returns true.
        if (outSlotIndex == null || outSlotIndex.length < 2) return false;
        outSlotIndex[0] = getSlotIndexByPosition(x, y);
        if (outSlotIndex[0] != -1) {
            outSlotIndex[1] = getSubSlotIndexByPosition(x, y);
            return true;
        }

        return false;
    }

}
