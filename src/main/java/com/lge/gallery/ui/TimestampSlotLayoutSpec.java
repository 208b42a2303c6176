/*
 * Computes the geometry of a vertically scrolling list of date groups, each a label band followed
 * by a grid of square thumbnail cells. The caller sizes the group table with setSlotCount, then
 * places groups in ascending order with setSlotRect, because each group's top is read from the
 * previous group's bottom. Orientation and view width feed setUnitCount and setSize, which fix the
 * column count and the cell edge used by every grid calculation. The stored rectangles then answer
 * visibility-range, content-length and hit-test queries, while sub-slot rectangles are given
 * relative to the group's content area below its label.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.SparseArray;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.util.TimestampConstants;
import com.lge.gallery.util.ViewUtils;

public class TimestampSlotLayoutSpec extends SlotLayoutSpec {

    protected final Context mContext;

    protected int mLabelHeight;
    protected int mSlotGap;

    protected int mSlotCount;
    /**
     * Per-group record: rect is the group's position in content coordinates including its label
     * band, and count is the number of items in its grid.
     */
    class Slot {

        public Rect rect = new Rect();
        public int count = 0;

    };

    /**
     * Keyed by group index; setSlotCount keeps the keys in the range 0 to mSlotCount - 1.
     */
    protected SparseArray<Slot> mSlots = new SparseArray<>();

    protected int mCacheSize;

    /**
     * Columns per grid row; every conversion between item index and cell position divides or
     * multiplies by it.
     */
    protected int mUnitCount;
    private int mUnitWidth;
    protected boolean mIsPortrait;

    private TimestampConstants.DateFormat mDateFormat = TimestampConstants.DateFormat.DAY;

    /**
     * Stays -1 until setSubSlotIndex stores a sub-slot index.
     */
    protected int mSubSlotIndex = -1;

    /**
     * Floor on the layout width: narrower views are laid out as if they were this wide.
     */
    protected int mMinimumWidth;

    public TimestampSlotLayoutSpec(GalleryActivity activity, TimestampConstants.DateFormat dateFormat) {
        super("Timestamp");

        // Every format except DAY reports a scalable layout.
        scalableLayout = (dateFormat != TimestampConstants.DateFormat.DAY);

        mMinimumWidth = TimestampConstants.getDisplayWidth(false) / 2;

        mContext = activity.getAndroidContext();
        Resources r = activity.getResources();

        mLabelHeight = initLabelHeight(r);

        mDateFormat = dateFormat;

        // The label band doubles as a pinned top title overlay of the same height.
        topOverlayTitle = true;
        topOverlayTitleHeight = mLabelHeight;
        topOverlayTitleBackgroundColor = r.getColor(R.color.color_background);
        topOverlayTitleDividerHeight = r.getDimensionPixelSize(R.dimen.timestamp_label_divider_height);
        topOverlayTitleDivideColor = r.getColor(R.color.timestamp_label_divider);
        
        mIsPortrait =  !ViewUtils.isLandscape(activity.getActivity());
        // Runs after mDateFormat and mIsPortrait are set, because the column count depends on
        // both.
        setUnitCount();
    }

    /**
     * Returns true only when the orientation actually flips. The column count is recomputed, but
     * mUnitWidth keeps its old value until setSize runs again.
     */
    public boolean setIsPortrait(boolean isPortrait) {
        boolean changed = false;
        if (mIsPortrait != isPortrait) {
            mIsPortrait = isPortrait;

            setUnitCount();
            changed = true;
        }
        return changed;
    }


    protected void setUnitCount() {
        mUnitCount = TimestampConstants.getTimestampColumnCount(mDateFormat, mIsPortrait);
    }

    @Override
    public void setSize(int viewWidth, int viewHeight) {
        // Removes the gaps between columns, then splits the rest evenly; e.g. view 1080, 4 columns
        // and gap 0 give 1080 / 4 = 270 per cell. Views narrower than mMinimumWidth use
        // mMinimumWidth instead, and the result is clamped at 0.
        int gap = mSlotGap * (mUnitCount - 1);
        int width = Math.max(mMinimumWidth, viewWidth) - gap;
        mUnitWidth = Math.max(width / mUnitCount, 0);
    }

    /**
     * Grows or shrinks the group table to slotCount entries and returns false when the count is
     * unchanged. New groups start with an empty rect and zero items, and need setSlotRect before
     * they are usable.
     */
    public boolean setSlotCount(int slotCount) {
        if (mSlotCount == slotCount) return false;
        for (int i = mSlotCount; i < slotCount; ++i) {
            Slot slot = new Slot();
            mSlots.put(i, slot);
        }
        // Walks down from the old count; e.g. going from 5 to 3 removes keys 5, 4 and 3, where key
        // 5 is absent and its removal does nothing.
        for (int i = mSlotCount; i >= slotCount; --i) {
            mSlots.remove(i);
        }
        mSlotCount = slotCount;
        return true;
    }

    /**
     * Places group index directly under group index - 1 plus mSlotGap, so groups must be set in
     * ascending order once the previous one is final. E.g. with label 100 and slotHeight 540,
     * group 0 spans 0 to 640 and group 1 starts at 640 + gap. Returns false for an index outside
     * the table.
     */
    public boolean setSlotRect(int index, int subCount, int viewWidth, int slotHeight) {
        Slot slot = mSlots.get(index);
        if (slot == null) return false;

        int gap = 0;

        slot.rect.left = 0;
        slot.rect.top = (index == 0) ? gap : getSlotRect(index - 1).bottom + mSlotGap;
        slot.rect.right = Math.max(mMinimumWidth, viewWidth);
        slot.rect.bottom = slot.rect.top + slotHeight + mLabelHeight;
        slot.count = subCount;
        return true;
    }

    public void setCacheSize(int size) {
        mCacheSize = size;
    }

    public int getUnitCount() {
        return mUnitCount;
    }

    public int getUnitWidth() {
        return mUnitWidth;
    }

    /**
     * Cells are square, so the height equals the width.
     */
    public int getUnitHeight() {
        return mUnitWidth;
    }

    public boolean isPortrait() {
        return mIsPortrait;
    }

    public int getSlotGap() {
        return mSlotGap;
    }

    public int getSlotCount() {
        return mSlotCount;
    }

    /**
     * Returns the stored Rect itself, so a caller's edits move the group; unknown indices yield a
     * new empty Rect.
     */
    public Rect getSlotRect(int index) {
        Slot slot = mSlots.get(index);
        return (slot != null) ? slot.rect : new Rect(0, 0, 0, 0);
    }

    /**
     * Grid cell for the subIndex-th item, relative to the group's content origin below the label.
     * E.g. with 4 columns, subIndex 5 is row 1, column 1, at left = top = unit + gap. groupIndex
     * is not used.
     */
    public Rect getHintSlotRect(int groupIndex, int subIndex) {
        int yIndex = subIndex / mUnitCount;
        int xIndex = subIndex % mUnitCount;
        int left = xIndex * (mUnitWidth + mSlotGap);
        int top = yIndex * (mUnitWidth + mSlotGap);
        return new Rect(left, top, left + mUnitWidth, top + mUnitWidth);
    }

    /**
     * In non-DAY formats each sub-slot is a full-width band of getTimestampLimitedRowCount rows,
     * stacked by subIndex and clipped to the content height below the label. E.g. 2 rows of 270
     * give bands starting at 0, 540 and 1080, with the last cut at the content bottom.
     */
    @Override
    public Rect getSubSlotRect(int groupIndex, int subIndex) {
        if (mDateFormat == TimestampConstants.DateFormat.DAY) {
            return getHintSlotRect(groupIndex, subIndex);
        } else {
            Slot slot = mSlots.get(groupIndex);
            if (slot == null) return new Rect(0, 0, 0, 0);

            Rect rect = slot.rect;
            int height = rect.height() - mLabelHeight;

            int rowCount = TimestampConstants.getTimestampLimitedRowCount(mDateFormat, mIsPortrait);

            int subSlotHeight = rowCount * mUnitWidth;
            int left = rect.left;
            int top = subSlotHeight * subIndex;

            return new Rect(left, top, left + rect.width(), Math.min(top + subSlotHeight, height));

        }
    }

    /**
     * With paddingTB, scans forward from one before visibleIndex for the first group whose bottom
     * reaches scrollPosition. Otherwise it scans backward from visibleIndex to the first group
     * ending above scrollPosition and returns the one after it, never past visibleIndex. A missing
     * group stops either scan, and no match yields 0.
     */
    public int getVisibleStart(int scrollPosition, int visibleIndex, boolean paddingTB) {
        if (paddingTB) {
            int i = Math.max(0, visibleIndex - 1);
            for (; i < mSlotCount; i++) {
                Slot slot = mSlots.get(i);
                if (slot == null || slot.rect.bottom >= scrollPosition) {
                    return i;
                }
            }
            return 0;
        } else {
            for (int i = visibleIndex; i >= 0; --i) {
                Slot slot = mSlots.get(i);
                if (slot == null || slot.rect.bottom < scrollPosition) {
                    return Math.min(i + 1, visibleIndex);
                }
            }
            return 0;
        }
    }

    /**
     * Scans at most mCacheSize groups from visibleIndex and ends just after the first one whose
     * bottom reaches scrollPosition, or at the first missing group. Otherwise it returns the scan
     * limit. paddingTB is not used.
     */
    public int getVisibleEnd(int scrollPosition, int visibleIndex, boolean paddingTB) {
        int n = Math.min(mCacheSize + visibleIndex, mSlotCount);
        for (int i = visibleIndex; i < n; ++i) {
            Slot slot = mSlots.get(i);
            if (slot == null) return i;
            if (slot.rect.bottom >= scrollPosition) return i + 1;
        }
        return n;
    }

    public int getLabelHeight() {
        return mLabelHeight;
    }

    private int initLabelHeight(Resources r) {
        return r.getDimensionPixelSize(R.dimen.timestamp_label_height);
    }

    @SuppressWarnings("static-method")
    @Override
    public int getBottomOffset() {
        return 0;
    }

    /**
     * Bottom of the last group, valid only once every group has been placed with setSlotRect.
     */
    public int getContentLength() {
        if (mSlotCount == 0) return 0;
        return mSlots.get(mSlotCount - 1).rect.bottom;
    }

    /**
     * Linear hit test over visibleStart up to but not including visibleEnd, using rounded
     * coordinates; expects every index in that range to be allocated. Returns -1 on no hit.
     */
    public int getSlotIndexByPosition(float x, float y, int visibleStart, int visibleEnd) {
        if (mSlotCount == 0) {
            return -1;
        }

        for (int i = visibleStart; i < visibleEnd; i++) {
            Slot slot = mSlots.get(i);
            if (slot.rect.contains(Math.round(x), Math.round(y))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSubSlotIndexByPosition(float x, float y, int visibleStart, int visibleEnd) {
        if (mSlotCount == 0) return -1;

        for (int i = visibleStart; i < visibleEnd; i++) {
            Slot slot = mSlots.get(i);
            if (slot.rect.contains(Math.round(x), Math.round(y))) {
                return getSubSlotIndexByPosition(i, x, y);
            }
        }
        return -1;
    }

    /**
     * Maps a point in content coordinates to an item index inside group index, and points in the
     * label band give -1. Row and column come from the cell pitch unit + gap, with x measured from
     * 0, the left edge setSlotRect always uses. E.g. unit 270, gap 0 and 4 columns, with x 300 and
     * y 600 below the label, give row 2, column 1, item 9, which is kept only if it is below
     * slot.count.
     */
    @Override
    public int getSubSlotIndexByPosition(int index, float x, float y) {
        Slot slot = mSlots.get(index);
        if (slot == null) return -1;

        int lRow = Math.round(y) - slot.rect.top - mLabelHeight;
        if (lRow < 0) return -1;

        int row = lRow / (mUnitWidth + mSlotGap);
        int col = Math.round(x) / (mUnitWidth + mSlotGap);
        int fullPage = row * mUnitCount + col;
        return (fullPage < slot.count) ? fullPage : -1;
    }

    @Override
    public int getSubSlotIndex() {
        return mSubSlotIndex;
    }

    public void setSubSlotIndex(int subSlotIndex) {
        mSubSlotIndex = subSlotIndex;
    }

    public TimestampConstants.DateFormat getDateFormat() {
        return mDateFormat;
    }

    @Override
    public int getSubCount(int index) {
        Slot slot = mSlots.get(index);
        return (slot == null) ? 0 : (slot.count);
    }

    @Override
    public int getMinimunWidth() {
        return mMinimumWidth;
    }
}
