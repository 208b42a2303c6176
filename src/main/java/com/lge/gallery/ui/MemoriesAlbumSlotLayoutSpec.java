/*
 * Lays out memory albums as one vertical column of full-width slots and works out which slots, and
 * which grid cells inside them, are in view for a scroll position. Each slot sits under the
 * previous one and is taller by the label height. So setSlotRect has to be called in index order,
 * and getContentLength is the last slot's bottom. While the map manager's view isn't visible, slot
 * positions are shifted by mStartOffset minus mPreviousTop, which callers set. getFullSlotRange
 * fills a MemoriesActiveSlot with an active range and a full range, each as slot index plus
 * sub-item index. It keeps the last start indices in fields so the next scan begins near them.
 */
package com.lge.gallery.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.lge.gallery.R;
import com.lge.gallery.app.GoogleMapAPI2Manager;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.MemoriesConstants;
import com.lge.gallery.util.TimestampConstants;
import com.lge.gallery.util.ViewUtils;

public class MemoriesAlbumSlotLayoutSpec extends TimestampSlotLayoutSpec {
    private static final String TAG = "MemoriesAlbumSlotLayoutSpec";
    private static final boolean DEBUG = false;

    /**
     * Subtracted from mStartOffset to give the vertical shift applied to slot rects while the map
     * is hidden.
     */
    private int mPreviousTop = 0;
    private int mStartOffset;
    /**
     * Slot index of the last active start found; the forward scan restarts one slot before it and
     * calculateActiveEnd scans from it.
     */
    private int mSavedActiveStart = 0;
    /**
     * Slot index of the last full start found; the backward scan restarts one slot after it.
     */
    private int mSavedActiveFullStart = 0;

    private final GoogleMapAPI2Manager mMapManager;

    public MemoriesAlbumSlotLayoutSpec(GalleryActivity activity) {
        super(activity, TimestampConstants.DateFormat.DAY);

        final Resources r = activity.getResources();
        mIsPortrait = !ViewUtils.isLandscape(activity.getActivity());
        mSlotGap = r.getDimensionPixelSize(R.dimen.lgalbumset_slot_gap);
        mMapManager = activity.getGoogleMapManager();
        mMinimumWidth = 0;
    }

    /**
     * Returns true only when the orientation really changes, after recomputing the column count,
     * so callers know a relayout is due.
     */
    @Override
    public boolean setIsPortrait(boolean isPortrait) {
        if (mIsPortrait != isPortrait) {
            mIsPortrait = isPortrait;
            setUnitCount();
            return true;
        }
        return false;
    }

    @Override
    protected void setUnitCount() {
        mUnitCount = MemoriesConstants.getMemoriesAlbumColumnCount(mContext, mIsPortrait);
    }

    /**
     * Going down, scans forward from one slot before index to the first slot whose shifted bottom
     * reaches scrollPosition. Going up, scans back from index to the first slot whose bottom lies
     * above it and returns the slot after that, capped at index. A null slot also ends either
     * scan, and if nothing matches the result stays 0. Example going down from 0 with offset 0,
     * bottoms 100, 200, 300 and scroll 150: slot 0 is skipped and 1 is returned.
     */
    @Override
    public int getVisibleStart(int scrollPosition, int index, boolean down) {
        int start = 0;
        final int topoffset = getBottomOffsetValue(); // previous bottom
        if (down) {
            for (int i = Math.max(0, index - 1); i < mSlotCount; i++) {
                final Slot slot = mSlots.get(i);
                if (slot == null || (slot.rect.bottom + topoffset) >= scrollPosition) {
                    start = i;
                    break;
                }
            }
        } else {
            for (int i = index; i >= 0; --i) {
                final Slot slot = mSlots.get(i);
                if (slot == null || (slot.rect.bottom + topoffset) < scrollPosition) {
                    start = Math.min(i + 1, index);
                    break;
                }
            }
        }
        if (DEBUG) Log.w(TAG, "getVisibleStart(" + scrollPosition + ", " + index + ", " + down + ") : " + start);

        return start;
    }

    /**
     * Gives 0 while the map is visible, otherwise mStartOffset minus mPreviousTop; an offset of
     * 300 with a previous top of 120 gives 180.
     */
    public int getBottomOffsetValue() {
        boolean isMapVisible = (mMapManager != null && mMapManager.getVisibility() == View.VISIBLE);
        return isMapVisible ? 0 : mStartOffset - mPreviousTop;
    }

    /**
     * Looks at no more than mCacheSize slots from index, compares unshifted bottoms, and returns
     * one past the first slot reaching scrollPosition. Otherwise it returns the index of the first
     * null slot or the window end.
     */
    @Override
    public int getVisibleEnd(int scrollPosition, int index, boolean down) {
        final int end = Math.min(index + mCacheSize, mSlotCount);
        int i = index;
        for (; i < end; ++i) {
            final Slot slot = mSlots.get(i);
            if (slot == null) {
                break;
            }
            if (slot.rect.bottom >= scrollPosition) {
                return i + 1;
            }
        }
        return i;
    }

    public void setStartOffset(int offset) {
        mStartOffset = offset;

        if (DEBUG) Log.w(TAG, "setStartOffset() : " + mStartOffset);
    }

    public int getStartOffset() {
        return mStartOffset;
    }

    public void setPreviousTop(int top) {
        mPreviousTop = top;

        if (DEBUG) Log.w(TAG, "setPreviousTop() : " + mPreviousTop);
    }

    public int getPreviousTop() {
        return mPreviousTop;
    }

    /**
     * Yields 0 when there are no slots or the last one is missing.
     */
    @Override
    public int getContentLength() {
        int len = 0;
        if (mSlotCount != 0) {
            final Slot slot = mSlots.get(mSlotCount - 1);
            if (slot != null) {
                len = slot.rect.bottom;
            }
        }

        return len;
    }

    /**
     * The top comes from the previous slot's bottom, so slots must be set in ascending order.
     * Example: previous bottom 500, height 300, label 40 gives top 500 and bottom 840. Returns
     * false and changes nothing when the slot is missing.
     */
    @Override
    public boolean setSlotRect(int index, int groupCount, int width, int height) {
        boolean success = false;
        final Slot slot = mSlots.get(index);
        if (slot != null) {
            success = true;
            Rect rect = slot.rect;
            rect.left = 0;
            int top = (index != 0) ? getSlotRect(index - 1).bottom : 0;
            rect.top = top;
            rect.right = width;
            rect.bottom = rect.top + height + mLabelHeight;

            slot.count = groupCount;
        }

        return success;
    }

    public MemoriesActiveSlot getFullSlotRange(final int position, final boolean down, final int viewSize) {
        MemoriesActiveSlot activeSlot = new MemoriesActiveSlot();

        boolean isMapVisible = (mMapManager != null && mMapManager.getVisibility() == View.VISIBLE);
        // The active line sits one label height below position; the full line sits one row pitch
        // (unit width plus gap) further. Position 1000, label 40, unit 200 and gap 10 give 1040
        // and 1250.
        int activePosition = position + mLabelHeight;
        int fullPosition = position + mLabelHeight + (getUnitWidth() + getSlotGap());

        // Above the shifted start of the first slot nothing is scrolled past, so both starts and
        // their saved copies go back to 0.
        if (!isMapVisible && activePosition < mStartOffset - mPreviousTop) {
            clearAllStartIndex(activeSlot);
        } else {
            if (down) {
                calculateActiveStartForward(activeSlot, isMapVisible, activePosition, fullPosition);
            } else {
                calculateActiveStartBackward(activeSlot, isMapVisible, activePosition, fullPosition);
            }
        }

        // calculate active end
        int endPosition = position + viewSize;
        // The full end is pulled up by one row pitch, so the full range is inset by a row at both
        // ends of the view.
        int endFullPosition = position + viewSize - (getUnitWidth() + getSlotGap());

        calculateActiveEnd(activeSlot, endPosition, endFullPosition);

        if (DEBUG) showDebugLog(activeSlot, activePosition, fullPosition, endPosition, endFullPosition);

        return activeSlot;
    }

    private void showDebugLog(MemoriesActiveSlot activeSlot, int activePosition,
            int fullPosition, int endPosition, int endFullPosition) {
        String log = "";
        log += "ap-" + activePosition;
        log += ",fp-" + fullPosition;
        log += "ep-" + endPosition;
        log += ",efp-" + endFullPosition;

        log += "(as-" + activeSlot.mActive.mStartIndex + "," + activeSlot.mActive.mStartSubIndex + ")";
        log += "(ae:" + activeSlot.mActive.mEndIndex + "," + activeSlot.mActive.mEndSubIndex + ")";
        log += "(fs-" + activeSlot.mActiveFull.mStartIndex + "," + activeSlot.mActiveFull.mStartSubIndex + ")";
        log += "(fe:" + activeSlot.mActiveFull.mEndIndex + "," + activeSlot.mActiveFull.mEndSubIndex + ")";
        Log.w(TAG, log);
    }

    /**
     * Also resets the saved starts, so the next forward scan begins at slot 0.
     */
    private void clearAllStartIndex(MemoriesActiveSlot activeSlot) {
        activeSlot.mActive.mStartIndex = 0;
        activeSlot.mActive.mStartSubIndex = 0;
        activeSlot.mActiveFull.mStartIndex = 0;
        activeSlot.mActiveFull.mStartSubIndex = 0;
        mSavedActiveStart = 0;
        mSavedActiveFullStart = 0;
    }

    private void calculateActiveStartForward(MemoriesActiveSlot activeSlot, boolean isMapVisible,
            int activePosition, int fullPosition) {
        boolean isStartSubIndexSet = false;
        for (int i = Math.max(0, mSavedActiveStart - 1); i < mSlotCount; i++) {
            final Slot headerSlot = mSlots.get(i);
            if (headerSlot == null) {
                if (DEBUG) Log.w(TAG, "end reached at loop 1 with i-" + i);
                clearAllStartIndex(activeSlot);
                break;
            }

            int top = headerSlot.rect.bottom + (isMapVisible ? 0 : mStartOffset - mPreviousTop);
            int bottom = headerSlot.rect.top + mLabelHeight +
                    (isMapVisible ? 0 : mStartOffset - mPreviousTop);
            if (!isStartSubIndexSet && activePosition <= top) {
                activeSlot.mActive.mStartIndex = i;
                int row = Math.max((activePosition - bottom) /
                        (getUnitWidth() + getSlotGap()),
                        0);
                activeSlot.mActive.mStartSubIndex = getUnitCount() * row;
                isStartSubIndexSet = true;
                mSavedActiveStart = activeSlot.mActive.mStartIndex;
            }
            if (fullPosition <= top) {
                activeSlot.mActiveFull.mStartIndex = i;
                int row = Math.max((fullPosition - bottom) /
                        (getUnitWidth() + getSlotGap()),
                        0);
                activeSlot.mActiveFull.mStartSubIndex = getUnitCount() * row;
                mSavedActiveFullStart = activeSlot.mActiveFull.mStartIndex;
                break;
            }
        }
    }

    /**
     * Scans upward from one past the saved full start, clamped to the last slot. The first slot
     * whose shifted top lies above fullPosition gives the full start, and the loop stops at the
     * first whose top lies above activePosition. The extra minus one counts a line exactly on a
     * row boundary as the row above: offset 420 with pitch 210 gives row 1, not 2.
     */
    private void calculateActiveStartBackward(MemoriesActiveSlot activeSlot,
            boolean isMapVisible, int activePosition, int fullPosition) {
        boolean isStartSubIndexSet = false;
        for (int i = Math.min(mSavedActiveFullStart + 1, mSlotCount - 1); i >= 0; i--) {
            final Slot headerSlot = mSlots.get(i);
            if (headerSlot == null) {
                if (DEBUG) Log.w(TAG, "end reached at loop 2 with i-" + i);
                clearAllStartIndex(activeSlot);
                break;
            }
            int top = headerSlot.rect.top +
                    (isMapVisible ? 0 : mStartOffset - mPreviousTop);
            int bottom = headerSlot.rect.top + mLabelHeight +
                    (isMapVisible ? 0 : mStartOffset - mPreviousTop);
            if (!isStartSubIndexSet && fullPosition > top) {
                activeSlot.mActiveFull.mStartIndex = i;
                int row = Math.max((fullPosition - bottom - 1) /
                        (getUnitWidth() + getSlotGap()),
                        0);
                activeSlot.mActiveFull.mStartSubIndex = getUnitCount() * row;
                isStartSubIndexSet = true;
                mSavedActiveFullStart = activeSlot.mActiveFull.mStartIndex;
            }
            if (activePosition > top) {
                activeSlot.mActive.mStartIndex = i;
                int row = Math.max((activePosition - bottom - 1) /
                        (getUnitWidth() + getSlotGap()),
                        0);
                activeSlot.mActive.mStartSubIndex = getUnitCount() * row;
                mSavedActiveStart = activeSlot.mActive.mStartIndex;
                break;
            }
        }
    }

    private void calculateActiveEnd(MemoriesActiveSlot activeSlot, int endPosition,
            int endFullPosition) {
        int end = Math.min(mSavedActiveStart + mCacheSize, mSlotCount);
        boolean isEndSubIndexSet = false;
        final Slot tailerSlot = mSlots.get(end - 1);
        if (tailerSlot == null || endPosition != tailerSlot.rect.bottom) {
            for (int i = mSavedActiveStart; i < end; ++i) {
                final Slot slot = mSlots.get(i);
                if (slot == null) {
                    if (DEBUG) Log.w(TAG, "end reached at loop 3 with i-" + i);
                    activeSlot.mActive.mEndIndex = 0;
                    activeSlot.mActive.mEndSubIndex = 0;
                    activeSlot.mActiveFull.mEndIndex = 0;
                    activeSlot.mActiveFull.mEndSubIndex = 0;
                    break;
                }
                if (!isEndSubIndexSet && endFullPosition <= slot.rect.bottom + mLabelHeight) {
                    activeSlot.mActiveFull.mEndIndex = i;
                    int bottom = slot.rect.bottom;
                    int row = (Math.min(endFullPosition, bottom) -
                            (slot.rect.top + mLabelHeight) - 1)
                            / (getUnitWidth() + getSlotGap());
                    activeSlot.mActiveFull.mEndSubIndex = (row + 1) * getUnitCount() - 1;
                    isEndSubIndexSet = true;
                }
                if (endPosition <= slot.rect.bottom + mLabelHeight) {
                    activeSlot.mActive.mEndIndex = i;
                    int row = (endPosition - (slot.rect.top + mLabelHeight) - 1)
                            / (getUnitWidth() + getSlotGap());
                    activeSlot.mActive.mEndSubIndex = (row + 1) * getUnitCount() - 1;
                    break;
                }
            }
        } else { // Active end is last slot's bottom
            activeSlot.mActive.mEndIndex = end;
            int row = (endPosition - (tailerSlot.rect.top + mLabelHeight) - 1)
                    / (getUnitWidth() + getSlotGap());
            activeSlot.mActive.mEndSubIndex = (row + 1) * getUnitCount() - 1;
            activeSlot.mActiveFull.mEndIndex = activeSlot.mActive.mEndIndex;
            activeSlot.mActiveFull.mEndSubIndex = activeSlot.mActive.mEndSubIndex;
        }
    }
}
