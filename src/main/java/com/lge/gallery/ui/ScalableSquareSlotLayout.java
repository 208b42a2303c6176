/*
 * Lays out gallery thumbnails as a grid of equal slots that a pinch gesture can resize, moving one
 * column count at a time. initLayoutParameters derives slot size, column count, padding and
 * content length from the spec and view size; getSlotRect maps an index to its rectangle and
 * updateVisibleSlotRange turns the scroll position into index ranges. A scale starts in
 * beginScale, which records the focus slot and touch point; updateScale or advanceAnimation then
 * feed new slot sizes into update, which reruns the layout and refreshes the level progress. The
 * inner fade provider reads that shared scale state to supply next-level rectangles, fade alphas
 * and adjusted scroll values.
 */
package com.lge.gallery.ui;

import android.graphics.Rect;

import com.android.gallery3d.app.GalleryActionBar;
import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.util.GalleryUtils;

public class ScalableSquareSlotLayout extends ScalableSlotLayout {
    private static final boolean USING_SCALE_FADE_EFFECT = true;
    /**
     * Invalidated after each computed scale step in updateScale so the new layout gets drawn.
     */
    protected GLView mRoot;
    /**
     * Set only in split mode by setStartOffset; getVisibleOffset measures the start offset against
     * it.
     */
    protected int mOffsetWithIndicatorAndActionbar = 0;
    /**
     * Slot under the pinch focus, set in beginScale; -1 makes update fall back to the middle of
     * the in-screen range.
     */
    private int mScaleFocusIndex = -1;
    /**
     * Progress between column counts: 1 when the slot width matches the current column count, 0
     * when it reaches the width of one fewer column; always kept within [0, 1].
     */
    private float mScaleOnCurrentLevel = 1.0f;
    /**
     * Touch point inside the focus slot as a fraction of its width and height; 0.5 is the centre.
     */
    private float mTouchInRectX = 0.5f;
    private float mTouchInRectY = 0.5f;
    /**
     * Row shift added to next-level rectangles, computed by setNextLevelRowOffset from how the
     * focus row moves when a column is dropped.
     */
    private int mNextLevelRowOffset = 0;
    /**
     * Scroll position and slot width snapshot, taken at beginScale and again whenever update sees
     * the column count change.
     */
    private int mPrevScrollPos = 0;
    private int mPrevSlotWidth = 0;
    /**
     * True after update sees the column count grow; cleared by beginScale.
     */
    private boolean mIsZoomOut = false;
    private boolean mIsSplitMode = false;
    /**
     * Scroll position at beginScale, reused when the focus slot is moved to a stable index.
     */
    private int mScrollPositionInBeginScale = 0;
    /**
     * Set by forceSetStableFocusIndexIfNeeded; while true, adjustScrollPosition always takes its
     * interpolating branch.
     */
    private boolean mNeedStableIndex = false;
    /**
     * Exposes the scale state to the fade drawing through getScaleFadeProvider; every method reads
     * or writes fields of the enclosing layout.
     */
    private ScalableSlotProvider.ScalableSlotFadeProvider mScaleFadeProvider =
            new ScalableSlotProvider.ScalableSlotFadeProvider() {
                // Height reported by the caller; while it is 0 the stable-focus search never runs.
                private int mPreviousViewHeight = 0;

                @Override
                public boolean isZoomOut() {
                    return mIsZoomOut;
                }

                @Override
                public boolean isUsingScaleFadeEffect() {
                    return USING_SCALE_FADE_EFFECT;
                }

                @Override
                public Rect getSlotRectNextLevel(int index) {
                    Rect r;
                    int unitCount = (mUnitCount - 1);
                    if (index < 0 || index >= getSlotCount() || unitCount < getMinColumns()) {
                        r = EMPTY_RECT;
                    } else {
                        int col, row;
                        if (mIsWide) {
                            col = index / unitCount;
                            row = index - col * unitCount;
                        } else {
                            row = index / unitCount;
                            col = index - row * unitCount;
                        }

                        row = row + mNextLevelRowOffset;

                        int x = mHorizontalPadding + (mSlotWidth + mSlotGap) * col;
                        int y = mVerticalPadding + (mSlotHeight + mSlotGap) * row;
                        r = new Rect(x, y, x + mSlotWidth, y + mSlotHeight);
                    }
                    return r;
                }

                @Override
                public Rect getSlotRectAdjustTouchOffset(int index) {
                    forceSetStableFocusIndexIfNeeded(index);
                    Rect r = getSlotRect(index);
                    r.right = (int) ((float) r.left + mTouchInRectX * r.width() * 2);
                    r.bottom = (int) ((float) r.top + mTouchInRectY * r.height() * 2);
                    return r;
                }

                @Override
                public float getScaleOnCurrentLevel() {
                    return mScaleOnCurrentLevel;
                }

                @Override
                public void setPreviousViewHeight(int viewHeight) {
                    mPreviousViewHeight = viewHeight;
                }

                @Override
                public void adjustScrollPosition(int scrollPos, int scrollLimit, int[] result) {
                    // Must run before getSlotRectNextLevel below, which reads the row offset it
                    // sets.
                    setNextLevelRowOffset(scrollPos);

                    // Writes result[0] as the scroll position and result[1] as the scroll limit;
                    // the scrollLimit argument is replaced by getScrollLimitScale.
                    int adjustedScrollPos = scrollPos;
                    scrollLimit = getScrollLimitScale();
                    int maxScrollPos = scrollLimit;

                    // Based on last position to compare how much slot layout changed,
                    // then adjust to certain position
                    float scalefactor = (float) (1 - getScaleOnCurrentLevel());
                    final int lastPosition = getSlotCount() - 1;
                    final int lastRow = getSlotRect(lastPosition).bottom;
                    int lastRowNextLevel = getSlotRectNextLevel(lastPosition).bottom;
                    final int firstRow = getSlotRect(0).bottom;
                    int firstRowNextLevel = getSlotRectNextLevel(0).bottom;

                    final int nextCount = Math.max((mUnitCount - 1), getMinColumns());
                    final int contentlength = getContentLength(mUnitCount);
                    final int nextContentlength = getContentLength(nextCount);
                    if (mUnitCount <= getMinColumns()) {
                        // No next level exists, so the current layout is used for both
                        firstRowNextLevel = firstRow;
                        lastRowNextLevel = lastRow;
                    }
                    int firstRowValue = Math.max(firstRow, firstRowNextLevel);
                    // Adjusts when the first row has scrolled above the top, when rows shift
                    // between levels, or when a stable focus index was forced.
                    if (firstRowValue - scrollPos < 0 || mNextLevelRowOffset != 0 || mNeedStableIndex) {
                        // Content fits now but the next level overflows: the limit grows from 0 in
                        // step with scalefactor. Example: lastRowNextLevel 2300, mHeight 2000,
                        // scalefactor 0.5 gives a limit of 150.
                        if (contentlength < mHeight && nextContentlength > mHeight) {
                            if(lastRowNextLevel < mHeight) {
                                maxScrollPos = 0;
                            }else {
                                maxScrollPos = (int) (scalefactor * (lastRowNextLevel - mHeight));
                                if (mPrevScrollPos == 0) {
                                    adjustedScrollPos = (int) (scalefactor * scrollPos);
                                } else {
                                    adjustedScrollPos = (int) (scalefactor * mPrevScrollPos);
                                }
                            }
                        } else {
                            // Otherwise the limit moves linearly between both levels' limits.
                            // Example: curlimit 1000, nextlimit 1600, scalefactor 0.25 gives 1000
                            // + 150 = 1150.
                            int curlimit = Math.max(lastRow - mHeight, 0);
                            int nextlimit = Math.max(lastRowNextLevel - mHeight, 0);
                            maxScrollPos = curlimit + (int) (scalefactor * (nextlimit - curlimit));
                            if (mPrevScrollPos == 0) {
                                adjustedScrollPos = (int) (scalefactor * scrollPos);
                            }
                        }
                    } else if (mScaleFocusIndex > mUnitCount || scrollPos < 0) {
                        adjustedScrollPos = (int) (scalefactor * mPrevScrollPos);
                        maxScrollPos = adjustedScrollPos;
                    }
                    result[0] = adjustedScrollPos;
                    result[1] = maxScrollPos;
                }

                @Override
                public float calculateFadeAlpha(boolean isNext) {
                    float r = getScaleOnCurrentLevel();
                    if (isNext) {
                        return (float) (1 - Math.pow(r, 2));
                    } else {
                        return (float) (1 - Math.pow(1 - r, 3));
                    }
                }

                // When the reported height plus the focus slot's height exceeds the snapshot
                // scroll, searches back from the focused index for one whose row is the same in
                // both layouts. If it differs from the focus, the focus moves there, mFocusY
                // shifts by the difference in slot tops, and the touch fraction and row offset are
                // recomputed.
                private void forceSetStableFocusIndexIfNeeded(int currentFocusedIndex) {
                    int viewHeight = mPreviousViewHeight + getSlotRect(currentFocusedIndex).height();
                    boolean currentViewHeight = viewHeight > mPrevScrollPos;
                    mNeedStableIndex = currentViewHeight && (mPreviousViewHeight > 0);
                    if (mNeedStableIndex) {
                        int scrollPos = getScrollPosition();
                        int adjustPos = scrollPos - mPreviousViewHeight;
                        // Lower bound of the backward search, from the adjusted scroll divided by
                        // slot height, never below 0.
                        int start_index = Math.max((adjustPos) / mSlotHeight, 0);
                        for (int i = currentFocusedIndex; i >= start_index; i--) {
                            if (isStableIndex(i, mUnitCount)) {
                                if (mScaleFocusIndex != i) {
                                    // Recalculate mFocusY and mTouchInRectY for the new focus index
                                    int prevScrollFocusIndex = mScaleFocusIndex;
                                    mScaleFocusIndex = i;
                                    final int scrollFocus = getSlotRect(prevScrollFocusIndex).top;
                                    final int currentFocus = getSlotRect(mScaleFocusIndex).top;
                                    mFocusY -= (scrollFocus - currentFocus);
                                    final Rect r = getSlotRect(mScaleFocusIndex);
                                    mTouchInRectY = (float) (mScrollPositionInBeginScale +
                                            mFocusY - r.top) / r.height();
                                    setNextLevelRowOffset(getScrollPosition());
                                }
                                break;
                            }
                        }
                    }
                }

                // True when the row of index is the same with unitCount and unitCount - 1 columns,
                // or when no such transition applies. Example, unitCount 4: index 4 gives rows 1
                // and 1 (stable), index 3 gives rows 0 and 1 (not stable).
                private boolean isStableIndex(int index, int unitCount) {
                    return unitCount < 2
                            || unitCount <= getMinColumns()
                            || unitCount > getMaxColumns()
                            || index / unitCount == index / (unitCount - 1);
                }
            };

    public ScalableSquareSlotLayout(GalleryActivity activity, GLView root) {
        // The base class receives the platform activity behind the gallery interface.
        super(activity.getActivity());
        mRoot = root;
    }

    @Override
    public Rect getSlotRect(int index) {
        Rect r;
        if (index < 0 || index >= getSlotCount() || mUnitCount == 0) {
            r = EMPTY_RECT;
        } else {
            int col, row;
            if (mIsWide) {
                col = index / mUnitCount;
                row = index - mUnitCount * col;
            } else {
                row = index / mUnitCount;
                col = index - mUnitCount * row;
            }

            int x = mHorizontalPadding + (mSlotWidth + mSlotGap) * col;
            int y = mVerticalPadding + (mSlotHeight + mSlotGap) * row;
            r = new Rect(x, y, x + mSlotWidth, y + mSlotHeight);
        }
        return r;
    }

    /**
     * Sets mUnitCount (voffset overrides it when non-zero), v[0] as a centring pad, v[1] as the
     * gap, and mContentLength. The non-wide caller passes height, width, slot height, slot width,
     * so sizeV is the row width.
     */
    protected void initLayoutParameters(int wid, int len, int x, int y, int[] v, int voffset) {
        if (voffset != 0)
            mUnitCount = voffset;
        else
            mUnitCount = calculateUnitCount(wid, len, x, y, LGConfig.Feature.SCALABLE_SLOT_LAYOUT);

        int sizeV = mUnitCount * y + (mUnitCount - 1) * mSlotGap;
        int maxclos = getMaxColumns();
        boolean bFirstRowReposition = (maxclos <= mUnitCount && mWidth >= sizeV);
        v[0] = bFirstRowReposition ? (mWidth - sizeV) / 2 : 0;
        // Outside scaling, a centred row gets slots 2 pixels wider and each side's pad shrinks by
        // one pixel per column. Example: width 1080, 4 columns of 260, gap 4: sizeV 1052, pad 14;
        // slots become 262 and the pad 10, giving 10 + 1060 + 10.
        if (v[0] > 0 && !isScaleState()) {
            mSlotWidth += 2;
            mSlotHeight = mSlotWidth;
            x += 2;
            v[0] -= mUnitCount;
        }
        // Ceiling division gives the row count. Example: 10 slots in 4 columns need 3 rows.
        int c = (mSlotCount + mUnitCount - 1) / mUnitCount;
        int count = (mWidth == 0 && mHeight == 0) ? 0 : c;
        mContentLength = count * x + (count - 1) * mSlotGap;
        v[1] = mSlotGap;
    }

    @Override
    protected synchronized void initLayoutParameters(boolean bReload) {
        boolean bNeedFitSlotSize = false;
        int colsMax = 0;
        if (mWidth == 0 || mHeight == 0)
            return;
        if (bReload) {
            if (mSpec.slotWidth != -1) {
                if (-1 != mSpec.slotGap) {
                    mSlotGap = mSpec.slotGap;
                } else {
                    mSlotGap = 0;
                }
                mSlotWidth = mSpec.slotWidth;
                mSlotHeight = mSpec.slotHeight;
            } else {
                bNeedFitSlotSize = true;
            }
        }

        if (bNeedFitSlotSize) {
            // Find appropriate slot size
            boolean isInLandscape = isInLandscape();
            int thumbnail_size_limit;

            // The minimum thumbnail width is the dimension resource in split landscape, otherwise
            // the width that fills the row at the maximum column count.
            if (mIsSplitMode && isInLandscape) {
                thumbnail_size_limit = mActivity.getResources().getDimensionPixelSize(R.dimen.lg_min_thumbnail_size);
            } else {
                thumbnail_size_limit = Math.round((mWidth - (getMaxColumns() - 1) * mSpec.slotGap) / getMaxColumns());
            }
            mSlotGap = mSpec.slotGap;
            int slotWidth = mSlotWidth;
            if (bReload || (thumbnail_size_limit > slotWidth)) {
                // Tries column counts downward from the spec until the fitted width reaches the
                // limit. Example: width 1080, gap 4, max 6 gives a limit of 176; starting at 4
                // columns, (1080 - 12) / 4 = 267 stops at once.
                colsMax = isInLandscape ? mSpec.colsLand : mSpec.colsPort;
                for (int i = colsMax; i >= 1; i--) {
                    colsMax = i;
                    slotWidth = Math.max(1, Math.round((mWidth - (i - 1) * mSlotGap) / i));
                    if ((mWidth == 0) || (colsMax == 1) || (thumbnail_size_limit <= slotWidth)) {
                        break;
                    }
                }

                // Reaching one column keeps the width at least at the limit.
                if (1 >= colsMax) {
                    slotWidth = Math.max(thumbnail_size_limit, slotWidth);
                    colsMax = 1;
                }
            }

            mSlotWidth = slotWidth;
            mSlotHeight = mSlotWidth * mSpec.slotRatioPercent / 100;
        }
        mSlotWidth = getAvailableSlotSize(mSlotWidth);
        mSlotHeight = getAvailableSlotSize(mSlotHeight);
        if (mScaleLayoutListener != null) mScaleLayoutListener.onSlotSizeChanged(mSlotWidth, mSlotHeight);
        int[] mResultValue = new int[2];
        if (mIsWide) {
            // Wide layouts pad horizontally by the gap; non-wide layouts use the centring pad.
            initLayoutParameters(mWidth, mHeight, mSlotWidth, mSlotHeight, mResultValue, colsMax);
            mVerticalPadding = 0;
            mHorizontalPadding = mResultValue[1];
        } else {
            initLayoutParameters(mHeight, mWidth, mSlotHeight, mSlotWidth, mResultValue, colsMax);
            mVerticalPadding = 0;
            mHorizontalPadding = mResultValue[0];
        }
        updateSlotScale(mSlotWidth, mSlotHeight);
        updateVisibleSlotRange();
    }

    @Override
    public synchronized void setSize(int width, int height) {
        setIsSplitMode();
        if (!mIsSplitMode && isInLandscape() && width < height)
            return;
        mWidth = width;
        mHeight = Math.max(1, height);
        initLayoutParameters();
    }

    @Override
    protected void updateVisibleSlotRange() {
        int position = mScrollPosition;
        boolean changed;
        int visibleIndexStart;
        int visibleIndexEnd;
        int visibleInScreenIndexStart;
        int visibleInScreenIndexEnd;
        int internalVisibleOffset = 0;
        int slotGap;

        if (mIsWide) {
            int startCol = position / (mSlotWidth + mSlotGap) - 1;
            visibleIndexStart = Math.max(0, mUnitCount * startCol);
            int endCol = (mWidth + position + mSlotWidth + mSlotGap - 1) / (mSlotWidth + mSlotGap) + 1;
            visibleIndexEnd = Math.min(mSlotCount, mUnitCount * endCol);
            visibleInScreenIndexEnd = Math.min(mSlotCount, mUnitCount * (endCol - 1));
            changed = setVisibleRange(visibleIndexStart, visibleIndexEnd);
            // Here slotGap holds the slot extent along the scroll axis, not the gap.
            slotGap = mSlotWidth;
        } else {
            int scrolllen = position - mStartOffset;
            scrolllen = (scrolllen < 0) ? 0 : scrolllen;
            int startRow = scrolllen / (mSlotHeight + mSlotGap) - 1;
            visibleIndexStart = Math.max(0, mUnitCount * startRow);
            int endRow = (mHeight + position + mSlotHeight + mSlotGap - 1) / (mSlotHeight + mSlotGap) + 1;
            visibleIndexEnd = Math.min(mSlotCount, mUnitCount * endRow);
            visibleInScreenIndexEnd = Math.min(mSlotCount, mUnitCount * (endRow - 1));
            changed = setVisibleRange(visibleIndexStart, visibleIndexEnd);
            internalVisibleOffset = getVisibleOffset();
            slotGap = mSlotHeight;
        }
        position = (position < 0) ? 0 : (position - internalVisibleOffset);
        int startRow = Math.round((float) position / (mSlotGap + slotGap));
        visibleInScreenIndexStart = Math.max(0, mUnitCount * startRow);

        changed |= setVisibleInScreenRange(visibleInScreenIndexStart, visibleInScreenIndexEnd);
        onUpdateVisibleSlotRange(changed);
    }

    protected int getVisibleOffset() {
        // The part of the start offset beyond the action bar and indicator height, or 0 when it
        // does not exceed it.
        return (mOffsetWithIndicatorAndActionbar < mStartOffset)
                ? (mStartOffset - mOffsetWithIndicatorAndActionbar) : 0;
    }

    @Override
    public void updateScale(float ratio, boolean calculating) {
        if (mSlotCount > 0) {    //There's no scale effect if no photo in screen.
            if (!calculating) {
                startAnimation();
            } else {
                int nextSlotWidth = (int) (mSlotWidth * ratio);
                int nextSlotHeight = (int) (mSlotHeight * ratio);
                int nextUnitCount;
                if (mIsWide) {
                    nextUnitCount = calculateUnitCount(mWidth, mHeight, nextSlotWidth, nextSlotHeight,
                            LGConfig.Feature.SCALABLE_SLOT_LAYOUT);
                } else {
                    nextUnitCount = calculateUnitCount(mHeight, mWidth, nextSlotHeight, nextSlotWidth,
                            LGConfig.Feature.SCALABLE_SLOT_LAYOUT);
                }
                int left = mWidth - (nextUnitCount * nextSlotWidth + (nextUnitCount - 1) * mSlotGap);
                boolean isInLandscape = isInLandscape();
                int minColumn = getMinColumns();
                int maxColumn = getMaxColumns();
                int leftInMinColumn = mWidth - (minColumn * nextSlotWidth + (minColumn - 1) * mSlotGap);
                int leftInMaxColumn = mWidth - (maxColumn * nextSlotWidth + (maxColumn - 1) * mSlotGap);
                int leftLimit = Math.max(mWidth, mHeight) / 20;
                if (minColumn >= nextUnitCount && left < -leftLimit * 2) {
                    //Prevent over scale down
                    ratio = 1;
                } else if (maxColumn <= nextUnitCount && left > leftLimit) {
                    //Prevent over scale up
                    ratio = 1;
                } else if (leftInMinColumn < -leftLimit * 2) {
                    //Prevent scale down more than min column
                    ratio = 1;
                } else if (leftInMaxColumn > leftLimit) {
                    //Prevent scale up more than max column
                    ratio = 1;
                }

                int slotWidth = getAvailableSlotSize((int) (mSlotWidth * ratio));
                int slotHeight = getAvailableSlotSize((int) (mSlotHeight * ratio));
                if (mIsSplitMode && isInLandscape) {
                    // Split landscape clamps the width and keeps slots square.
                    slotWidth = getSplitSlotWidth(slotWidth, minColumn, maxColumn);
                    slotHeight = slotWidth;
                }
                updateSlotScale(slotWidth, slotHeight);
                update(slotWidth, slotHeight);

                if (mRoot != null) {
                    mRoot.invalidate();
                }
            }
        }
    }

    @Override
    protected void beginScale(float focusX, float focusY) {
        super.beginScale(focusX, focusY);

        mScaleFocusIndex = getSlotIndexByPosition(mFocusX, mFocusY);
        mIsZoomOut = false;

        //store mTouchInRectX and mTouchInRectY
        mScrollPositionInBeginScale = mScrollPosition;
        if (mScaleFocusIndex != -1) {
            final Rect r = getSlotRect(mScaleFocusIndex);
            if (!r.isEmpty()) {
                // For zoom in/out argument
                mTouchInRectX = (float) (mScrollPosition + mFocusX - r.left) / r.width();
                mTouchInRectY = (float) (mScrollPosition + mFocusY - r.top) / r.height();
            } else {
                // Use center of slot for empty area
                mTouchInRectX = mTouchInRectY = 0.5f;
            }
        } else {
            mScaleFocusIndex = (getVisibleStartInScreen() + getVisibleEndInScreen()) / 2;
            final Rect r = getSlotRect(mScaleFocusIndex);
            mFocusX = r.centerX() - mScrollPosition;
            mFocusY = r.centerY() - mScrollPosition;
            mTouchInRectX = mTouchInRectY = 0.5f;
        }
        mPrevScrollPos = getScrollPosition();
        mPrevSlotWidth = mSlotWidth;
    }

    /**
     * Clamps to the minimum thumbnail resource and the landscape maximum; with both column limits
     * at 1, the full width is used.
     */
    private int getSplitSlotWidth(int slotWidth, int minColumn, int maxColumn) {
        int RealSlotWidth;
        int minThumbnailSize = mActivity.getResources().getDimensionPixelSize(R.dimen.lg_min_thumbnail_size);
        int maxInLandscape = getMaxSlotWidthInLandscape();
        if (slotWidth < minThumbnailSize) {
            RealSlotWidth = minThumbnailSize;
        } else if (slotWidth > maxInLandscape) {
            RealSlotWidth = maxInLandscape;
        } else if (minColumn == 1 && maxColumn == 1) {
            RealSlotWidth = mWidth;
        } else {
            RealSlotWidth = slotWidth;
        }
        return RealSlotWidth;
    }

    @Override
    public boolean advanceAnimation(GLCanvas canvas) {
        boolean requestStartAnimation = isAnimationActive();
        if (super.advanceAnimation(canvas)) {
            int nextSlotWidth = getNextSlotWidth();
            int nextSlotHeight = nextSlotWidth;
            updateSlotScale(nextSlotWidth, nextSlotHeight);
            update(nextSlotWidth, nextSlotHeight);
            return true;
        } else {
            return requestStartAnimation;
        }
    }

    protected void updateSlotScale(int slotWidth, int slotHeight) {
        if (null != mScaleLayoutListener)
            mScaleLayoutListener.onSlotScaleChanged(slotWidth, slotHeight);
    }

    /**
     * Computes the widths that fill the row with mUnitCount and with one fewer column, each raised
     * by 2 when integer division leaves space and then made even. Example: width 1080, gap 4, 4
     * columns: 266 and 358; a slot width of 312 gives (358 - 312) / 92 = 0.5.
     */
    private void setScaleOnCurrentLevel(int slotWidth) {
        if (mUnitCount < 2) {
            mScaleOnCurrentLevel = 1;
            return;
        }

        final int slotWidthStart = (mWidth - (mUnitCount - 1) * mSlotGap) / mUnitCount;
        final int slotWidthScaled = (mWidth - (mUnitCount - 2) * mSlotGap) / (mUnitCount - 1);
        int remainingSpace;
        remainingSpace = mUnitCount * slotWidthStart + (mUnitCount - 1) * mSlotGap;
        final int slotWidthStartAdj = (mWidth > remainingSpace) ? (slotWidthStart + 2) : slotWidthStart;
        remainingSpace = (mUnitCount - 1) * slotWidthScaled + (mUnitCount - 2) * mSlotGap;
        final int slotWidthScaledAdj = (mWidth > remainingSpace) ? (slotWidthScaled + 2) : slotWidthScaled;

        int toWidth = getAvailableSlotSize(slotWidthScaledAdj);
        int fromWidth = getAvailableSlotSize(slotWidthStartAdj);
        if (toWidth == fromWidth) {
            mScaleOnCurrentLevel = 1;
        } else {
            float ratio = (float) (toWidth - slotWidth) / (toWidth - fromWidth);
            mScaleOnCurrentLevel = Math.max(0, Math.min(1, ratio));
        }
    }

    /**
     * The listener receives the focus index and its offset along the scroll axis. Height follows
     * the spec's ratio percent.
     */
    protected synchronized void update(int slotWidth, int slotHeight) {

        int focusOffset;
        int slotIndex = mScaleFocusIndex;
        if (slotIndex == -1) {
            slotIndex = (getVisibleStartInScreen() + getVisibleEndInScreen()) / 2;
            focusOffset = mIsWide ? (mWidth / 2) : (mHeight / 2);
        } else {
            focusOffset = (mIsWide ? mFocusX : mFocusY);
        }

        int prevUnitCount = mUnitCount;

        mSlotWidth = slotWidth;
        mSlotHeight = slotHeight * mSpec.slotRatioPercent / 100;

        // The layout must run before setScaleOnCurrentLevel, which reads the new mUnitCount.
        initLayoutParameters(false);
        setScaleOnCurrentLevel(slotWidth);
        // A changed column count records the direction, retakes the snapshot and asks for a spec
        // update.
        if (prevUnitCount != mUnitCount) {
            mIsZoomOut = prevUnitCount < mUnitCount ? true : false;
            mPrevScrollPos = getScrollPosition();
            mPrevSlotWidth = mSlotWidth;
            requestUpdateSlotSpec(isInLandscape(), mUnitCount);
        }
        if (null != mScaleLayoutListener)
            mScaleLayoutListener.onUpdateSlotLayout(slotIndex, focusOffset);
    }

    private int getUnitCountForUnscalable(boolean isInLandscape) {
        return isInLandscape
                ? mSpec.colsLand
                : mSpec.colsPort;
    }

    /**
     * Counts how many slots of size y plus gap fit across minor, at least 1. When scalable, the
     * count is clamped to the orientation's limits, and unless clamped to the maximum it gains one
     * when bCalUnitCnt is set and the spare width beyond the row exceeds the gap. Example: (4 +
     * 1080) / (4 + 260) = 4. Non-wide, non-scalable layouts take the spec's column count.
     */
    protected int calculateUnitCount(int major, int minor, int x, int y, boolean bCalUnitCnt) {
        boolean isInLandscape = isInLandscape();
        int result = Math.max(1, (mSlotGap + minor) / (mSlotGap + y));
        boolean isMinOrMax = false;
        if (LGConfig.Feature.SCALABLE_SLOT_LAYOUT && mSpec.scalableLayout) {
            if (isInLandscape) {
                int minColumn = getMinColumns();
                int maxColumn = getMaxColumns();
                if (result <= minColumn) {
                    result = minColumn;
                } else if (result >= maxColumn) {
                    result = maxColumn;
                    isMinOrMax = true;
                }
            } else {
                if (result <= mSpec.colsPortMin) {
                    result = mSpec.colsPortMin;
                } else if (result >= mSpec.colsPortMax) {
                    result = mSpec.colsPortMax;
                    isMinOrMax = true;
                }
            }

            if (!isMinOrMax) {
                int left = mWidth - (result * mSlotWidth + (result - 1) * mSlotGap);
                if (bCalUnitCnt && (left > mSlotGap)) {
                    result++;
                }
            }
        } else {
            result = mIsWide ? result : getUnitCountForUnscalable(isInLandscape);
        }
        return result;
    }

    /**
     * Targets whichever fill width is closer to the current slot: the one for the current column
     * count or the one for one fewer. Example: width 1080, gap 4, 4 columns, slot 300: 266 versus
     * 357, so 266 wins; the row then leaves space, so the animation runs to 268.
     */
    private void startAnimation() {
        if (mUnitCount == 0) return;
        int nextLevelFinalUnitCount = Math.max((mUnitCount - 1), getMinColumns());
        int nextLevelFinalSlotWidth = (mWidth - (mUnitCount - 1) * mSlotGap) / mUnitCount;
        nextLevelFinalSlotWidth = getAvailableSlotSize(nextLevelFinalSlotWidth);
        int nextLevelFinalSlotWidthKeepUnitCount = (mWidth - (nextLevelFinalUnitCount - 1) * mSlotGap) / nextLevelFinalUnitCount;
        int remainingSpace = mUnitCount * nextLevelFinalSlotWidth + (mUnitCount - 1) * mSlotGap;
        if (Math.abs(mSlotWidth - nextLevelFinalSlotWidth) > Math.abs(mSlotWidth - nextLevelFinalSlotWidthKeepUnitCount)) {
            nextLevelFinalSlotWidth = nextLevelFinalSlotWidthKeepUnitCount;
            remainingSpace = nextLevelFinalUnitCount * nextLevelFinalSlotWidth + (nextLevelFinalUnitCount - 1) * mSlotGap;
        }

        int toSlotWidth = (mWidth > remainingSpace) ? (nextLevelFinalSlotWidth + 2) : nextLevelFinalSlotWidth;

        startAnimation(mSlotWidth, toSlotWidth);
    }

    /**
     * Odd sizes drop to the even value below, never under 2. Example: 267 gives 266, 1 gives 2.
     */
    protected int getAvailableSlotSize(int size) {
        return ((size % 2) != 0) ? Math.max(2, size - 1) : size;
    }


    @Override
    public SlotLayoutSpec getSlotSpec() {
        return mSpec;
    }

    @Override
    public void resume() {
        // Runs only with the scalable feature; split mode decides whether the slot size is
        // reloaded from the spec.
        if (LGConfig.Feature.SCALABLE_SLOT_LAYOUT) {
            super.resume();
            if (mWidth == 0 || mHeight == 0)
                return;
            initLayoutParameters(mIsSplitMode);
            updateVisibleSlotRange();
        }
    }

    @Override
    public void pause() {
        if (LGConfig.Feature.SCALABLE_SLOT_LAYOUT) {
            super.pause();
        }
    }

    @Override
    public int getSlotWidth() {
        return getSlotWidth(0);
    }

    @Override
    public int getScrollLimit() {
        int limit;
        if (mScrollPosProvider != null)
            limit = mScrollPosProvider.getScrollLimit();
        else {
            int scrollLimit = mIsWide
                    ? mContentLength - mWidth : mContentLength - mHeight;
            scrollLimit += mSlotBottomOffset;
            scrollLimit += (mSlotGap * 2);
            limit = scrollLimit <= 0 ? 0 : scrollLimit;
        }
        return limit;
    }

    @Override
    public void setStartOffset(int StartOffset) {
        // In split mode, records the status bar plus action bar height for getVisibleOffset.
        super.setStartOffset(StartOffset);
        if (mIsSplitMode) {
            //For actionbar background and indicator
            mOffsetWithIndicatorAndActionbar = GalleryUtils.getRealStatusBarHeight(LGConfig.Feature.ENABLE_STATUS_BAR)
                    + GalleryActionBar.getRealHeight(mActivity.getApplicationContext());
        }
    }

    @Override
    public boolean isRestricted() {
        return false;
    }

    @Override
    public void setCoverCount(int count) {

    }

    @Override
    public int getRestrictedSize() {
        return 0;
    }

    @Override
    public SlotFinder getFocusedIndex(int direction, int focus) {
        return getFocusedIndexInternal(direction, focus);
    }

    @Override
    public int getScrollPositionToMakeSlotVisible(int pos, int offset) {
        Rect r = getSlotRect(pos);
        return (getStartOffset() >> 1) + r.centerY() - (offset >> 1);
    }

    @Override
    public int getFocusedIndex(SlotFinder.Direction dir, Rect current) {
        return getFocusedIndexInternal(dir, current);
    }

    @Override
    public Rect getSubSlotRect(int i, int j) {
        //Slots have no sub-slots, so the rect of the slot itself is returned.
        return getSlotRect(i);
    }

    @Override
    public int getMinColumns() {
        SlotLayoutSpec slotSpec = getSlotSpec();
        boolean isInLandscape = isInLandscape();
        return isInLandscape ? (mIsSplitMode ? getMinColumnsInLandscapeSplit() : slotSpec.colsLandMin)
                : slotSpec.colsPortMin;
    }

    @Override
    public int getMaxColumns() {
        SlotLayoutSpec slotSpec = getSlotSpec();
        boolean isInLandscape = isInLandscape();
        return isInLandscape ? (mIsSplitMode ? getMaxColumnsInLandscapeSplit() : slotSpec.colsLandMax)
                : slotSpec.colsPortMax;
    }

    public void setIsSplitMode() {
        // Stays false without a split window adapter.
        mIsSplitMode = mZdiSplitWindowManagerAdapter != null
                ? mZdiSplitWindowManagerAdapter.isSplitMode()
                : false;
    }

    @Override
    public int getContentLength() {
        int result;
        if (isScaleState()) {
            int contentCol = Math.max((mUnitCount - 1), getMinColumns());
            int width = mSlotWidth;
            int sizeV = contentCol * mSlotWidth + (contentCol - 1) * mSlotGap;
            width = (mWidth > sizeV) ? mSlotWidth + 2 : mSlotWidth;
            int c = (mSlotCount + contentCol - 1) / contentCol;
            result = c * width + (c - 1) * mSlotGap;
        } else {
            result = super.getContentLength();
        }
        return result;
    }

    /**
     * Content length if count columns, at least the minimum, filled the width. Example: count 3,
     * width 1080, gap 4, 10 slots: width 359, 4 rows, 1448.
     */
    private int getContentLength(int count) {
        int unitcount = Math.max(getMinColumns(), count);
        int width = (mWidth - (unitcount - 1) * mSlotGap) / unitcount;
        int sizeV = unitcount * width + (unitcount - 1) * mSlotGap;
        width = (mWidth > sizeV) ? width + 2 : width;
        int c = (mSlotCount + unitcount - 1) / unitcount;
        return c * width + (c - 1) * mSlotGap;
    }

    /**
     * Unlike getScrollLimit, ignores the provider, the bottom offset and the extra gaps.
     */
    public int getScrollLimitScale() {
        int limit;
        limit = mIsWide
                ? mContentLength - mWidth : mContentLength - mHeight;
        return limit <= 0 ? 0 : limit;
    }

    /**
     * The offset is the focus row with mUnitCount columns minus its row with one fewer. Example:
     * focus 10, 4 columns: 2 - 3 = -1. It stays 0 when the content is shorter than the view, or,
     * in the fallback, when scroll is not positive or the focus is slot 0.
     */
    private void setNextLevelRowOffset(float scrollPos) {
        if (mUnitCount < 2) {
            mNextLevelRowOffset = 0;
        } else {
            int prevrow = mScaleFocusIndex / mUnitCount;
            int currow = mScaleFocusIndex / (mUnitCount - 1);
            int contentLen = getContentLength(mUnitCount);
            if (contentLen < mHeight) {
                mNextLevelRowOffset = 0;
            } else {
                if (mIsZoomOut && mPrevScrollPos < (mPrevSlotWidth * 2) && mPrevScrollPos > mPrevSlotWidth) {
                    mNextLevelRowOffset = (prevrow - currow);
                } else if (!mIsZoomOut && mPrevScrollPos == 0) {
                    mNextLevelRowOffset = (prevrow - currow);
                } else {
                    if (scrollPos <= 0) {
                        mNextLevelRowOffset = 0;
                    } else if (mScaleFocusIndex > 0) {
                        mNextLevelRowOffset = (prevrow - currow);
                    } else {
                        mNextLevelRowOffset = 0;
                    }
                }
            }
        }
    }

    @Override
    public ScalableSlotProvider.ScalableSlotFadeProvider getScaleFadeProvider() {
        return mScaleFadeProvider;
    }

    @Override
    public boolean updateUnitCount(final boolean isNextUnitCount) {
        SlotLayoutSpec slotSpec = getSlotSpec();
        int prevCol = slotSpec.colsPort;
        int col = isNextUnitCount ? slotSpec.colsPort + 1 : slotSpec.colsPort - 1;
        boolean result;
        requestUpdateSlotSpec(false, col);
        if (getSlotSpec().colsPort != prevCol) {
            initLayoutParameters(true);
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
