/*
 * Lays out equal-size slots in a grid. The slot size comes from the spec, or is derived from the
 * view or the visible window frame, keeping a 9:16 side ratio when one spec dimension is zero.
 * setSize stores the view size, measures when the spec gives no slot size, then re-initialises the
 * layout. initLayoutParameters picks the slot size, notifies the scale listener, maps width and
 * height onto major and minor axes by mIsWide, and computes unit count, padding and content
 * length. getSlotRect and getScrollLimit read those shared fields, so they are meaningful only
 * after setSize; scaling, touch and keypad sub-slot hooks are inert.
 */
package com.lge.gallery.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.lge.gallery.LGConfig;

public class FitToSideSlotLayout extends AbstractSlotLayout implements ScalableSlotProvider {

    private static final String TAG = "FixedSlotLayout";

    /**
     * Multiplies the known side to get the other one, for example a 1080 pixel slot width gives
     * (int) (1080 * 0.5625) = 607 height.
     */
    private static final float CAMERA_VIEW_RATE = 9f / 16f;

    /**
     * Zero means not yet measured; getRestrictedSize uses a zero width as the signal to call
     * measureSize.
     */
    protected int mMeasuredWidth = 0;
    protected int mMeasuredHeight = 0;

    protected ScaleLayoutListener mScaleLayoutListener;

    public FitToSideSlotLayout(Activity activity) {
        super(activity);
    }

    @Override
    public void setSlotSpec(SlotLayoutSpec spec) {
        super.setSlotSpec(spec);

        mSlotWidth = spec.slotWidth;
        mSlotHeight = spec.slotHeight;
    }

    @Override
    public void setCoverCount(int coverCount) {
        // noop
    }

    @Override
    public Rect getSlotRect(int slotIndex) {
        // Out-of-range indexes and a layout whose unit count is still zero both yield the shared
        // empty rect instead of dividing by zero below.
        if (slotIndex < 0 || slotIndex >= getSlotCount() || mUnitCount == 0)
            return EMPTY_RECT;
        int col, row, x, y;
        // Wide layouts fill columns first and portrait layouts fill rows first; with three units,
        // index 7 is column 2, row 1 when wide and row 2, column 1 otherwise.
        if (mIsWide) {
            col = slotIndex / mUnitCount;
            row = slotIndex - mUnitCount * col;
        } else {
            row = slotIndex / mUnitCount;
            col = slotIndex - mUnitCount * row;
        }

        x = mHorizontalPadding + (mSlotWidth + mSlotGap) * col;
        y = mVerticalPadding + (mSlotHeight + mSlotGap) * row;

        return new Rect(x, y, x + mSlotWidth, y + mSlotHeight);
    }

    @Override
    public int getScrollPositionToMakeSlotVisible(int slotIndex, int height) {
        return 0;
    }

    private void initLayoutParameters(int majorLength, int minorLength,
            int majorUnitSize, int minorUnitSize, int paddings[], int unitCount) {
        // A non-zero count (colsPort from the spec) forces the number of slots per line; zero lets
        // it be fitted to the available minor length.
        if (unitCount != 0) {
            mUnitCount = unitCount;
        } else {
            mUnitCount = calculateUnitCount(majorLength, minorLength,
                    majorUnitSize, minorUnitSize,
                    LGConfig.Feature.SCALABLE_SLOT_LAYOUT);
        }
        // Compute the content length, the width/height of this SlotView, and
        // the padding of top/left. (We want the items to be centered in this
        // SlotView.)
        int unitMinorLength = mUnitCount * minorUnitSize
                + (mUnitCount - 1) * mSlotGap;
        // Centres the line across the minor axis: three 356 pixel slots with 4 pixel gaps take
        // 1076 pixels, so a 1080 pixel view gets 2 pixels on each side.
        paddings[0] = (minorLength - unitMinorLength) / 2;

        // Ceiling division: 10 slots at 3 per line need 4 lines; with no view size yet the line
        // count is forced to zero.
        int rowCount = (mWidth == 0 && mHeight == 0) ? 0
                : (mSlotCount + (mUnitCount - 1)) / mUnitCount;
        mContentLength = rowCount * majorUnitSize
                + (rowCount - 1) * mSlotGap;
        paddings[1] = mSlotGap;
    }

    @Override
    protected void initLayoutParameters(boolean updateContentLength) {

        int slotSpecVersion = 0;

        mSlotGap = mSpec.slotGap;

        // Both zero means slots fill the measured view. One zero means the other side follows from
        // the view size and the 9:16 rate, and the unit count is pinned to colsPort. Both set
        // keeps the size stored by setSlotSpec.
        if (mSpec.slotWidth == 0 && mSpec.slotHeight == 0) {
            mSlotWidth = mMeasuredWidth;
            mSlotHeight = mMeasuredHeight;
        } else if (mSpec.slotWidth == 0) {
            mSlotWidth = getAvailableSlotSize(Math.max(1, Math.round(mWidth)));
            mSlotHeight = (int) (mSlotWidth * getViewRate());
            slotSpecVersion = mSpec.colsPort;
        } else if (mSpec.slotHeight == 0) {
            mSlotHeight = getAvailableSlotSize(mHeight);
            mSlotWidth = (int) (mSlotHeight * getViewRate());
            slotSpecVersion = mSpec.colsPort;
        }

        if (mScaleLayoutListener != null) {
            mScaleLayoutListener.onSlotSizeChanged(mSlotWidth, mSlotHeight);
        }

        // Compute mContentLength and mHorizontalPadding.
        int paddings[] = new int[2];
        // Wide layouts scroll horizontally, so width is the major axis and the left padding is
        // just one gap; portrait scrolls vertically and uses the centring padding.
        if (mIsWide) {
            initLayoutParameters(
                    mWidth, mHeight, mSlotWidth, mSlotHeight, paddings, slotSpecVersion);
            mVerticalPadding = 0;
            mHorizontalPadding = paddings[1];
        } else {
            initLayoutParameters(
                    mHeight, mWidth, mSlotHeight, mSlotWidth, paddings, slotSpecVersion);
            mVerticalPadding = 0;
            mHorizontalPadding = paddings[0];
        }

        updateVisibleSlotRange();
    }

    @Override
    public void setSize(int width, int height) {
        Log.d(TAG, "setSize() : w=" + width + ", height=" + height);
        mWidth = width;
        mHeight = Math.max(1, height); // Prevent invisible case

        // Only a spec without any slot size depends on the view size, so the other cases reset the
        // measured size to zero.
        if (mSpec.slotWidth == 0 && mSpec.slotHeight == 0) {
            measureSize();
        } else {
            mMeasuredHeight = 0;
            mMeasuredWidth = 0;
        }

        initLayoutParameters();
    }
    @Override
    public boolean advanceAnimation(GLCanvas canvas) {
        return false;
    }

    private int calculateUnitCount(int majorLength, int minorLength,
            int majorUnitSize, int minorUnitSize, boolean applyUnitCount) {
        // Counts how many slots plus trailing gaps fit, e.g. (1080 + 4) / (356 + 4) = 3, and never
        // returns less than one slot.
        int unit = (minorLength + mSlotGap) / (minorUnitSize + mSlotGap);
        if (unit == 0)
            unit = 1;

        return unit;
    }

    /**
     * Odd sizes are raised to the next even value (1079 becomes 1080) with a floor of 2; even
     * values, zero included, pass unchanged.
     */
    protected int getAvailableSlotSize(int slotSize) {
        if (slotSize % 2 != 0) { // round odd sizes up to an even size
            slotSize = Math.max(2, slotSize + 1);
        }
        return slotSize;
    }

    @Override
    public void resume() {
        // Before the first setSize the size is zero, so there is nothing to lay out.
        if (mWidth != 0 && mHeight != 0) {
            initLayoutParameters(false);
            updateVisibleSlotRange();
        }
    }

    @Override
    public void pause() {
        /* do nothing */
    }

    @Override
    public int getScrollLimit() {
        int limit;

        // An external provider overrides the computed limit entirely.
        if (mScrollPosProvider != null) {
            limit = mScrollPosProvider.getScrollLimit();
        } else {
            // Overflow on the scrolling axis plus bottom offset, with two gaps of margin when
            // positive, e.g. content 2000 in a 1800 high view with 4 pixel gaps gives 208.
            limit = mIsWide ? mContentLength - mWidth : mContentLength - mHeight;
            limit += mSlotBottomOffset;
            if (limit > 0) limit += mSlotGap * 2;
            if (limit <= 0) limit = 0;
        }

        return limit;
    }

    @Override
    public void setScaleLayoutListener(ScaleLayoutListener listener) {
        mScaleLayoutListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean isScaleState() {
        return false;
    }

    @Override
    public void setScrollPositionProvider(ScrollPositionProvider provider) {
        mScrollPosProvider = provider;
    }

    @Override
    public boolean isRestricted() {
        return true;
    }

    @Override
    public int getRestrictedSize() {
        if (mMeasuredWidth == 0)
            measureSize();

        return mIsWide ? mMeasuredWidth : mMeasuredHeight;
    }

    protected void measureSize() {
        Activity activity = mActivity;

        Rect frame = new Rect();
        Window window = activity.getWindow();
        View decorView = window.getDecorView();

        // The visible display frame is only consulted when exactly one spec dimension is zero.
        decorView.getWindowVisibleDisplayFrame(frame);

        if (mSpec.slotWidth == 0 && mSpec.slotHeight == 0) {
            mMeasuredWidth = getAvailableSlotSize(Math.round(mWidth));
            mMeasuredHeight = getAvailableSlotSize(Math.round(mHeight));
        } else if (mSpec.slotWidth == 0) {
            mMeasuredWidth = getAvailableSlotSize(Math.max(1, Math.round(frame.width())));
            mMeasuredHeight = (int) (mMeasuredWidth * getViewRate());
        } else if (mSpec.slotHeight == 0) {
            mMeasuredHeight = getAvailableSlotSize(Math.max(1, Math.round(frame.height())));
            mMeasuredWidth = (int) (mMeasuredHeight * getViewRate());
        } else {
            mMeasuredWidth = getAvailableSlotSize(mSpec.slotWidth);
            mMeasuredHeight = getAvailableSlotSize(mSpec.slotHeight);
        }
    }

    protected float getViewRate() {
        return CAMERA_VIEW_RATE;
    }

    @Override
    public SlotFinder getFocusedIndex(int keyCode, int curIndex) {
        return getFocusedIndexInternal(keyCode, curIndex);
    }

    @Override
    public int getFocusedIndex(SlotFinder.Direction d, Rect focusedRect) {
        return getFocusedIndexInternal(d, focusedRect);
    }

    /**
     * The layout has no sub-slots, so a sub-slot maps to its whole slot and sub-indexes report -1.
     */
    @Override
    public Rect getSubSlotRect(int index, int keypadIndex) {
        return getSlotRect(index);
    }

    @Override
    public int getKeypadSubIndex() {
        return -1;
    }

    @Override
    public int getSubSlotIndex() {
        return -1;
    }

    @Override
    public int getSubSlotIndexByPosition(float x, float y) {
        return -1;
    }

    @Override
    public void updateKeypadIndexByPosition() {
    }

    @Override
    public int getHoverSubIndex() {
        return -1;
    }

    @Override
    public void setHoverSubIndex(int keypadIndex) {
    }

    @Override
    public ScalableSlotFadeProvider getScaleFadeProvider() {
        return null;
    }
}
