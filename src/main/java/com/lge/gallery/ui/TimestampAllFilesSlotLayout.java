/*
 * Extends the scalable square grid so that a pinch-in on the full-width day grid switches the view
 * to month format instead of shrinking the thumbnails further. beginScale resets the accumulated
 * scale and allows a switch only when the grid is at its maximum column count. updateScale
 * multiplies each step into mAccScale. Once the pinch distance passes a twentieth of the larger
 * screen side, it hands the slot under the fingers and the focus point to the shared
 * TimestampPinchTransitionManager, then ignores further steps until the next gesture.
 */
package com.lge.gallery.ui;

import com.android.gallery3d.app.GalleryActionBar;
import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.TimestampConstants;

public final class TimestampAllFilesSlotLayout extends ScalableSquareSlotLayout {

    /**
     * Set once a format switch has been requested in the current gesture; it blocks further
     * scaling until beginScale clears it.
     */
    private boolean mIsChangedDateFormat;
    private boolean mCanChangeDateFormat;
    /**
     * Product of every scale factor since beginScale; a value below 1 means the fingers have moved
     * together.
     */
    private float mAccScale;

    public TimestampAllFilesSlotLayout(GalleryActivity activity,
            GLView root) {
        super(activity, root);
    }

    @Override
    public void setStartOffset(int startOffset) {
        mStartOffset = startOffset;
        if (!isSplitMode()) {
            // Outside split mode, the offset is rebuilt from the status bar, action bar and
            // overlay title heights.
            mOffsetWithIndicatorAndActionbar = GalleryUtils
                    .getRealStatusBarHeight(LGConfig.Feature.ENABLE_STATUS_BAR)
                    + GalleryActionBar.getRealHeight(mActivity
                            .getBaseContext()) + mSpec.topOverlayTitleHeight;
        }
    }

    @Override
    public void updateScale(float scale, boolean anchor) {
        if (!LGConfig.Feature.FEATURE_TIMESTAMP_YEAR_AND_MONTH) {
            super.updateScale(scale, anchor);
            return;
        }
        if (mIsChangedDateFormat) {
            return;
        }
        if (getSlotCount() <= 0) {
            return;
        }
        // If the column count falls below the maximum during the gesture, the switch stays
        // disabled for the rest of it.
        if (mUnitCount < getMaxColumns()) {
            mCanChangeDateFormat = false;
        }
        mAccScale *= scale;
        if (mCanChangeDateFormat && Float.compare(mAccScale, 1) == -1) {
            // Example: width 1080, height 1920 and mAccScale 0.9 give pinchLength 1080 - 972 =
            // 108, above the limit 1920 / 20 = 96, so the switch fires.
            int pinchLength = Math.abs(mWidth
                    - (int) (mWidth * mAccScale));
            int limitPixel = Math.max(mWidth, mHeight) / 20;
            if (pinchLength > limitPixel) {
                TimestampPinchTransitionManager manager = TimestampPinchTransitionManager
                        .getInstance();
                if (manager != null) {
                    int index = getSlotIndexByPosition(mFocusX, mFocusY);

                    // The focus Y is passed both as the hint offset and as the zoom anchor.
                    manager.set(TimestampConstants.DateFormat.DAY,
                            TimestampConstants.DateFormat.MONTH, !isInLandscape(), index,
                            mFocusY, mFocusX, mFocusY);
                    mIsChangedDateFormat = true;
                }
            }
        } else {
            super.updateScale(scale, anchor);
        }
    }

    @Override
    protected void beginScale(float focusX, float focusY) {
        super.beginScale(focusX, focusY);
        mAccScale = 1.0f;
        mCanChangeDateFormat = (mUnitCount == getMaxColumns());
        mIsChangedDateFormat = false;
    }

    @Override
    public int getSlotIndexByPosition(float x, float y) {
        int slotWidth = mSlotWidth;
        int slotHeight = mSlotHeight;
        int slotGap = mSlotGap;

        // A zero pitch would divide by zero below, so no slot is reported.
        if (slotWidth + slotGap == 0 || slotHeight + slotGap == 0) {
            return -1;
        }

        // Scrolling runs along x in wide layouts and along y otherwise, so the scroll position is
        // added only on that axis.
        int absoluteX = Math.round(x) + (mIsWide ? mScrollPosition : 0);
        int absoluteY = Math.round(y) + (!mIsWide ? mScrollPosition : 0);

        absoluteX -= mHorizontalPadding;
        absoluteY -= mVerticalPadding;
        if (absoluteX < 0 || absoluteY < 0) {
            return -1;
        }

        int columnIdx = absoluteX / (slotWidth + slotGap);
        int rowIdx = absoluteY / (slotHeight + slotGap);

        // mUnitCount is the slot count across the non-scrolling axis, so a point beyond it hits no
        // slot.
        if (!mIsWide && columnIdx >= mUnitCount)
            return -1;
        if (mIsWide && rowIdx >= mUnitCount)
            return -1;

        int slotIndex;
        if (mIsWide) {
            // Wide layouts fill column by column; e.g. mUnitCount 4, column 2, row 1 gives slot 9.
            slotIndex = mUnitCount * columnIdx + rowIdx;
        } else {
            slotIndex = mUnitCount * rowIdx + columnIdx;
        }
        return slotIndex >= mSlotCount ? -1 : slotIndex;
    }
}
