package com.lge.gallery.ui;

import android.graphics.Rect;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;

import java.util.ArrayList;

/**
 * List layout: rows across the view, as high as the spec's slot height, one column (or colsLand
 * columns in landscape when allowed). With an index list (a group number per slot), the first
 * slot of each group in a one-column list is taller by a header band, where its group index is
 * drawn. A pinch on a scalable spec changes the row height, between the spec height and twice
 * that.
 */
public class ScalableListSlotLayout extends ScalableSlotLayout {
    private static final int MAX_ROW_SCALE = 2;

    protected final GLView mRoot;
    private final boolean mUseIndex;
    private final boolean mMultiColumnInLandscape;
    private final int mHeaderHeight;

    private ArrayList<Integer> mIndexList;
    /** Tops of the slots of a one-column list with headers, and the content length after them. */
    private int[] mTops = new int[0];

    public ScalableListSlotLayout(GalleryActivity activity, GLView root) {
        this(activity, root, true, false);
    }

    /**
     * @param useIndex whether slots are grouped by the index list under headers
     * @param multiColumnInLandscape whether landscape shows colsLand columns
     */
    public ScalableListSlotLayout(GalleryActivity activity, GLView root, boolean useIndex,
            boolean multiColumnInLandscape) {
        super(activity.getActivity());
        mRoot = root;
        mUseIndex = useIndex;
        mMultiColumnInLandscape = multiColumnInLandscape;
        mHeaderHeight = activity.getResources().getDimensionPixelSize(
                R.dimen.timestamp_label_height);
    }

    public void setIndexList(ArrayList<Integer> indexList) {
        mIndexList = indexList;
        initLayoutParameters(false);
    }

    @Override
    public void updateLayout() {
        initLayoutParameters(false);
    }

    private boolean hasHeaders() {
        return mUseIndex && mUnitCount == 1 && mIndexList != null
                && mIndexList.size() >= mSlotCount;
    }

    /**
     * Whether slot index starts a group, and so has a header above it.
     */
    public boolean isGroupStart(int index) {
        return hasHeaders() && index < mSlotCount
                && (index == 0 || !mIndexList.get(index).equals(mIndexList.get(index - 1)));
    }

    @Override
    public void setSlotSpec(SlotLayoutSpec spec) {
        super.setSlotSpec(spec);
        mSlotHeight = spec.slotHeight;
    }

    @Override
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = Math.max(1, height);
        initLayoutParameters(true);
    }

    @Override
    protected void initLayoutParameters(boolean force) {
        if (mWidth == 0) return;
        SlotLayoutSpec spec = mSpec;
        mSlotGap = Math.max(0, spec.slotGap);
        mUnitCount = (mMultiColumnInLandscape && isInLandscape()) ? Math.max(1, spec.colsLand)
                : 1;
        if (force || mSlotHeight <= 0) {
            mSlotHeight = spec.slotHeight;
        }
        mSlotWidth = (mWidth - (mUnitCount - 1) * mSlotGap) / mUnitCount;
        mHorizontalPadding = 0;
        mVerticalPadding = 0;
        if (mScaleLayoutListener != null) {
            mScaleLayoutListener.onSlotSizeChanged(mSlotWidth, mSlotHeight);
        }

        if (hasHeaders()) {
            int[] tops = new int[mSlotCount + 1];
            int y = 0;
            for (int i = 0; i < mSlotCount; i++) {
                tops[i] = y;
                y += mSlotHeight + mSlotGap + (isGroupStart(i) ? mHeaderHeight : 0);
            }
            tops[mSlotCount] = y;
            mTops = tops;
            mContentLength = Math.max(0, y - mSlotGap);
        } else {
            int rows = (mSlotCount + mUnitCount - 1) / mUnitCount;
            mContentLength = Math.max(0, rows * (mSlotHeight + mSlotGap) - mSlotGap);
        }
        updateVisibleSlotRange();
    }

    @Override
    public Rect getSlotRect(int index) {
        if (index < 0 || index >= mSlotCount || mUnitCount == 0) {
            return new Rect();
        }
        if (hasHeaders()) {
            int top = mTops[index];
            return new Rect(0, top, mSlotWidth, mTops[index + 1] - mSlotGap);
        }
        int row = index / mUnitCount;
        int col = index - row * mUnitCount;
        int x = (mSlotWidth + mSlotGap) * col;
        int y = (mSlotHeight + mSlotGap) * row;
        return new Rect(x, y, x + mSlotWidth, y + mSlotHeight);
    }

    @Override
    public int getSlotHeight(int index) {
        return getSlotRect(index).height();
    }

    /**
     * Index of the slot at content position y in a list with headers, or INDEX_NONE in a gap.
     */
    private int findSlot(int y) {
        int[] tops = mTops;
        int low = 0;
        int high = mSlotCount - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (y < tops[mid]) {
                high = mid - 1;
            } else if (y >= tops[mid + 1]) {
                low = mid + 1;
            } else {
                return y < tops[mid + 1] - mSlotGap ? mid : INDEX_NONE;
            }
        }
        return INDEX_NONE;
    }

    @Override
    public int getSlotIndexByPosition(float x, float y) {
        if (!hasHeaders()) {
            return super.getSlotIndexByPosition(x, y);
        }
        if (x < 0 || x >= mSlotWidth) return INDEX_NONE;
        return findSlot(Math.round(y) + mScrollPosition);
    }

    @Override
    protected void updateVisibleSlotRange() {
        if (!hasHeaders()) {
            super.updateVisibleSlotRange();
            setVisibleInScreenRange(mVisibleStart, mVisibleEnd);
            return;
        }
        int top = Math.max(0, mScrollPosition);
        int bottom = mScrollPosition + mHeight;
        int start = 0;
        while (start < mSlotCount && mTops[start + 1] <= top) {
            start++;
        }
        int end = start;
        while (end < mSlotCount && mTops[end] < bottom) {
            end++;
        }
        boolean changed = setVisibleRange(start, end);
        changed |= setVisibleInScreenRange(start, end);
        onUpdateVisibleSlotRange(changed);
    }

    @Override
    public int getScrollLimit() {
        if (mScrollPosProvider != null) {
            return mScrollPosProvider.getScrollLimit();
        }
        return Math.max(0, mContentLength - mHeight + mSlotBottomOffset);
    }

    @Override
    public int getScrollPositionToMakeSlotVisible(int index, int height) {
        return getSlotRect(index).centerY() - height / 2;
    }

    /**
     * Rows follow the pinch between the spec height and MAX_ROW_SCALE times that; they stay as
     * they are when the fingers lift.
     */
    @Override
    public void updateScale(float ratio, boolean calculating) {
        if (!calculating || mSlotCount <= 0) return;
        int min = mSpec.slotHeight;
        int height = Math.round(mSlotHeight * ratio);
        height = Math.max(min, Math.min(min * MAX_ROW_SCALE, height));
        if (height == mSlotHeight) return;
        mSlotHeight = height;
        initLayoutParameters(false);
        if (mScaleLayoutListener != null) {
            mScaleLayoutListener.onSlotScaleChanged(mSlotWidth, mSlotHeight);
            int index = getSlotIndexByPosition(mFocusX, mFocusY);
            mScaleLayoutListener.onUpdateSlotLayout(index, mFocusY);
        }
        if (mRoot != null) {
            mRoot.invalidate();
        }
    }

    @Override
    public Rect getSubSlotRect(int index, int subIndex) {
        return getSlotRect(index);
    }

    @Override
    public SlotFinder getFocusedIndex(int keyCode, int focusedIndex) {
        return getFocusedIndexInternal(keyCode, focusedIndex);
    }

    @Override
    public int getFocusedIndex(SlotFinder.Direction direction, Rect focusedRect) {
        return getFocusedIndexInternal(direction, focusedRect);
    }
}
