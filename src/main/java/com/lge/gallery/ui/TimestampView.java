/*
 * Lays out, scrolls and keeps position in an album grid grouped by time, where each group's slot
 * height comes from the data model for the current width. setModel picks a sliding window by date
 * format, and that window's callbacks call setSlotRect, as do size and layout changes. setSlotRect
 * sizes every slot, may jump to the newest item or to a pending hint index, then refreshes the
 * visible range and records the center index. onScrollFinished stores that center index, and
 * setSize reuses it on the next width change to keep the same item mid-screen. A sort-order
 * observer, registered in the constructor and removed in destroy, raises a flag that forces the
 * next rebuild.
 */
package com.lge.gallery.ui;

import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.common.Utils;
import com.lge.gallery.util.SortingOrderManager;
import com.lge.gallery.util.TimestampConstants;

public class TimestampView extends AlbumSetView {
    private static final String TAG = "TimestampView";
    /**
     * Cache size given to both the sliding window and the slot layout, so the two agree on how
     * many slots are cached.
     */
    private static final int TIMESTAMP_CACHE_SIZE = 20;
    protected TimestampSlotLayout mSlotLayout;
    /**
     * -1 means no pending hint; setSlotRect or setHintIndex consumes a hint and resets this to -1.
     */
    protected int mHintIndex = -1;
    protected int mHintOffset = 0;
    protected boolean mHintFocusToCenterY;
    private boolean mIsMinimumWidth;
    private boolean mIsChangedLayout;
    private SortingOrderManager mSortManager;
    private SortingOrderManager.SortingOrderObserver mSortObserver;
    private boolean mIsChangedSortOrder;
    /**
     * True once slots are sized for the current count, so onLayoutChanged stops re-laying out; a
     * sort change or a slot count change clears it.
     */
    private boolean mIsFinishedSetSlotRect = false;
    private boolean mSkipUpdatingSlotRect;
    private boolean mIsSetLastFocus = false;
    /**
     * Item index at mid-screen when scrolling last finished; stays -1 until the view has a real
     * size.
     */
    private int mCenterIndex = -1;

    public TimestampView(GalleryActivity activity, SlotLayoutSpec slotViewSpec,
            AlbumLabelMaker.LabelSpec labelSpec, TimestampSlotLayout slotLayout,
            TimestampSlotRenderer renderer) {
        super(activity, slotViewSpec, labelSpec, slotLayout, renderer);
        mSlotLayout = slotLayout;

        mSortManager = SortingOrderManager.getInstance(activity.getAndroidContext());
        mSortObserver = new SortingOrderManager.SortingOrderObserver() {
            @Override
            public void sortChanged(SortingOrderManager.SortEvent sortEvent,
                    int prevSortingOrder, int curSortingOrder) {
                // The flag is set only when the order really differs. For formats other than DAY,
                // slot contents are cleared and prepared again at once. For DAY they wait for the
                // next size or load pass.
                mIsChangedSortOrder = (prevSortingOrder) != (curSortingOrder);
                if (mSlotLayout.getDateFormat() != TimestampConstants.DateFormat.DAY) {
                    if (mIsChangedSortOrder) {
                        mDataWindow.clearAllSlotContents();
                        mDataWindow.prepareAllSlotContents();
                    }
                }
            }
        };
        // Paired with the unregister call in destroy; without it the shared manager keeps calling
        // back into this view.
        mSortManager.registerObserver(mSortObserver);
    }

    public TimestampView(GalleryActivity activity, SlotLayoutSpec slotViewSpec,
            AlbumLabelMaker.LabelSpec labelSpec, TimestampSlotLayout slotLayout,
            boolean useDefaultPlaceHolder) {
        this(activity, slotViewSpec, labelSpec, slotLayout,
                new TimestampSlotRenderer(activity.getAndroidContext(),
                        labelSpec, slotLayout, useDefaultPlaceHolder));
    }

    @Override
    public void destroy() {
        super.destroy();
        SortingOrderManager sortingOrderManager = SortingOrderManager.getInstance(mActivity.getAndroidContext());
        sortingOrderManager.unregisterObserver(mSortObserver);
    }

    @Override
    public void setModel(AlbumSetViewModel model) {
        // Detach the old window first: clearing its listener stops its callbacks, and the count,
        // model and renderer return to the empty state.
        if (mDataWindow != null) {
            mDataWindow.setListener(null);
            setSlotCount(0);
            mDataWindow = null;
            mDataModel = EMPTY_MODEL;
            mSlotRender.setDataWindow(null);
        }
        if (model != null) {
            mDataModel = model;
            // DAY uses a plain album-set window with cover count -1; every other format uses the
            // local-time window.
            if (mSlotLayout.getDateFormat() == TimestampConstants.DateFormat.DAY) {
                mDataWindow = new AlbumSetSlidingWindow(
                        mActivity, mLabelSpec, model, TIMESTAMP_CACHE_SIZE);
                mDataWindow.setCoverCount(-1);
            } else {
                mDataWindow = new LocalTimeBasedAlbumSetSlidingWindow(
                        mActivity, mLabelSpec, model, TIMESTAMP_CACHE_SIZE);
            }

            mDataWindow.setListener(new TimestampCacheListener());
            mSlotRender.setDataWindow(mDataWindow);
            mSlotLayout.setCacheSize(TIMESTAMP_CACHE_SIZE);
        }
    }

    public void setSlotRect(int count, int measuredWidth) {
        TimestampSlotLayout r = mSlotLayout;
        // Usable width excludes the gaps, e.g. measured 1080 with gap 4 and 4 units gives 1064.
        int width = measuredWidth - (r.getSlotGap() * r.getUnitCount());
        // Nothing is done with no slots, no usable width, or while the landscape minimum-width
        // state still holds, so repeated calls at a narrow width do no work.
        if (count == 0 || width <= 0
                || isInMinimumWidth(width)) {
            return;
        }

        int minimumWidth = mSlotLayout.getMinimunWidth();
        // Heights are never computed for a width below the layout minimum.
        width = Math.max(minimumWidth, width);
        boolean isPortrait = r.isPortrait();
        long start = SystemClock.uptimeMillis();
        // Each slot gets its height from the model for this orientation and width, and its column
        // value from the model's media object count.
        for (int i = 0; i < count; i++) {
            int height = mDataModel.getMediaObjectHeight(i, isPortrait, width);
            int col = mDataModel.getMediaObjectCount(i);
            r.setSlotRect(i, col, height);
        }
        // The minimum-width state is entered only in landscape, which makes later isInMinimumWidth
        // checks short-circuit.
        mIsMinimumWidth = !isPortrait && width <= minimumWidth ? true : false;
        Log.i(TAG, "Set Slot Time = " + (SystemClock.uptimeMillis() - start));

        // Only once per view: when newest-first focus applies, start at the last slot at the
        // scroll limit.
        if (isFocusLastestImage() && !mIsSetLastFocus) {
            r.setVisibleStart(count - 1, r.getScrollLimit(), false);
            mIsSetLastFocus = true;
        }

        boolean hasHintIndex = mHintIndex > -1;
        if (hasHintIndex) {
            setHintPositionToCenter();
            mHintIndex = -1;
        }

        if (mIsChangedSortOrder) {
            mIsFinishedSetSlotRect = false;
        }

        // The range refresh and center update run on the first pass, after a sort change, or when
        // no hint was applied; a hint applied to finished slots has already refreshed the range.
        if (!mIsFinishedSetSlotRect || !hasHintIndex) {
            updateVisibleRange();
            onScrollFinished();
        }

        mIsFinishedSetSlotRect = true;
        invalidate();
    }

    /**
     * Turns the hint slot into a scroll position: the rect's top or center Y, plus
     * getCenterOffset, minus mHintOffset, clamped to [0, scroll limit]. E.g. top 2000 and offset
     * 500 give 1500, or 1200 if the limit is 1200. output[0] receives the new visible start index
     * from the layout.
     */
    public void setHintPositionToCenter() {
        TimestampSlotLayout layout = mSlotLayout;
        int[] output = new int[2];
        Rect hint = getHintSlotRect(mHintIndex, output);
        int hintOffset = mHintFocusToCenterY ? hint.centerY() : hint.top;
        int hintPosition = hintOffset + getCenterOffset() - mHintOffset;
        int position = Utils.clamp(hintPosition, 0, getScrollLimit());
        int newVisibleStart = output[0];
        layout.setVisibleStart(newVisibleStart, position, false);
        layout.setScrollPosition(position);
        updateVisibleRange();

        SlotView.Listener listener = mListener;
        if (listener != null) {
            // Listeners are told the new position so scroll state kept outside the view matches
            // the layout.
            listener.onSetScrollPosition(position);
        }
    }

    /**
     * Extra shift added to the hint position; zero here, subclasses may return another value.
     */
    protected int getCenterOffset() {
        return 0;
    }

    public void updateVisibleRange() {
        TimestampSlotLayout layout = mSlotLayout;
        Rect rect = layout.getSlotRect(getVisibleStart());
        int position = layout.getScrollPosition();
        // Tells the layout whether the first visible slot's top is already scrolled above the
        // current position.
        layout.updateVisibleSlotRange(rect.top < position);
        updateVisibleRange(getVisibleStart(), getVisibleEnd());
    }

    @Override
    public void onLayoutChanged(int width, int height) {
        int count = mSlotLayout.getSlotCount();

        // Only the first layout for a given count sizes the slots; later layout calls leave them
        // alone until the finished flag is cleared.
        if (count > 0 && !mIsFinishedSetSlotRect) {
            setSlotRect(count, width);
        }
    }

    public int getSubSlotIndex(int slotIndex) {
        TimestampSlotLayout r = mSlotLayout;
        return r.getSubSlotIndex();
    }

    @Override
    public void setSize(int width, int height, boolean reload) {
        if (height <= 0) {
            // No usable height yet: keep a height of one and lay out the slots anyway
            super.setSize(width, 1, reload);
            int count = mSlotLayout.getSlotCount();
            setSlotRect(count, width);
        } else if (isInMinimumWidth(width)) {
            super.setSize(width, height, reload);
        } else {
            // True whenever the new width differs from the current one; a height change alone
            // never triggers a reload.
            boolean onlyWidthChanged = getWidth() != width ? true : false;
            boolean isNeedToReload = onlyWidthChanged || mIsChangedLayout ? true
                    : false;
            super.setSize(width, height, reload);

            // Reload order matters: contents are rebuilt, the saved center item becomes the hint,
            // and only then are slots sized, so the hint is applied to the new layout.
            if (isNeedToReload || mIsChangedSortOrder) {
        		long start = SystemClock.uptimeMillis();
                if (mSlotLayout.getDateFormat() != TimestampConstants.DateFormat.DAY) {
                    mDataWindow.clearAllSlotContents();
                    mDataWindow.prepareAllSlotContents();
                }

                // An offset of half the height with center-Y focus puts the item's center
                // mid-screen, e.g. height 1600 and center Y 3000 give scroll 2200.
                if (mHintIndex == -1 && mCenterIndex != -1) {
                    setHintIndex(mCenterIndex, height / 2, false);
                }

                setSlotRect(mSlotLayout.getSlotCount(), width);
                mIsChangedLayout = false;
                mIsChangedSortOrder = false;
                Log.i(TAG, "Reload slot time = " + (SystemClock.uptimeMillis() - start)
                		+ " width = " + width);
            }
        }
    }

    /**
     * Finds the slot under the point, stores the sub-slot under it in the layout, then maps the
     * slot through getHintSlotIndex with offset 0; returns -1 when no slot is hit.
     */
    protected int getCenterIndex(int x, int y) {
        int slotIndex = getSlotIndexByPosition(x, y);
        if (slotIndex != -1) {
            int subSlotIndex = getSubSlotIndexByPosition(x, y);
            setSubSlotIndex(subSlotIndex);

            slotIndex = getHintSlotIndex(slotIndex, 0);
        }
        return slotIndex;
    }

    public int getHintSlotIndex(int position, int offset) {
        return mSlotLayout.getHintSlotIndex(position, offset);
    }

    public Rect getHintSlotRect(int hintSlotIndex, int[] output) {
        return mSlotLayout.getHintSlotRect(hintSlotIndex, output);
    }

    public Rect getHintSlotRect(int index, int subIndex) {
        return mSlotLayout.getHintSlotRect(index, subIndex);
    }

    public void setHintIndex(int hintIndex, int hintOffset,
            boolean setHintPositionToCenter) {
        setHintIndex(hintIndex, hintOffset, true, setHintPositionToCenter);
    }

    /**
     * Stores the hint. When applied at once, it scrolls, records the center index and clears the
     * hint; otherwise it waits for the next setSlotRect.
     */
    public void setHintIndex(int hintIndex, int hintOffset,
            boolean focusToCenterY, boolean setHintPositionToCenter) {
        mHintIndex = hintIndex;
        mHintOffset = hintOffset;
        mHintFocusToCenterY = focusToCenterY;

        if (setHintPositionToCenter) {
            setHintPositionToCenter();
            onScrollFinished();
            mHintIndex = -1;
        }
    }

    public void changedLayout() {
        mIsChangedLayout = true;
    }

    @Override
    public boolean isFocusLastestImage() {
        // Newest-first focus needs the feature flag on and sorting order value 0.
        return LGConfig.Feature.FOCUS_LATEST_IMAGE
                && (mSortManager.getSortingOrder() == 0);
    }

    @Override
    public void loadingFinished(boolean dataChanged) {
        // A finished load clears the sort flag. Re-layout is skipped when the data is unchanged or
        // onSizeChanged already did it; the skip flag is single-use.
        mIsChangedSortOrder = false;
        if (mSkipUpdatingSlotRect || !dataChanged) {
            mSkipUpdatingSlotRect = false;
        } else {
            int count = mSlotLayout.getSlotCount();
            if (count > 0) {
                setSlotRect(count, getWidth());
            }
        }
    }

    @Override
    public ModelListener getDataWindow() {
        ModelListener listener = mDataWindow;
        return listener;
    }

    protected boolean isInMinimumWidth(int width) {
        // True only after setSlotRect reached the minimum width in landscape and the width is
        // still at or below that minimum.
        return mIsMinimumWidth && width <= mSlotLayout.getMinimunWidth() ? true
                : false;
    }

    public void onScrollFinished() {
        int width = getWidth();
        int height = getHeight();
        // Sizes of 1 or less include the placeholder height set by setSize, so the earlier center
        // index is kept.
        if (width <= 1 || height <= 1) {
            Log.i(TAG, "View(" + toString()
                    + ") has wrong size (w:" + width + ", h:" + height + ")");
        } else {
            mCenterIndex = getCenterIndex(getWidth() / 2, getHeight() / 2);
        }
    }

    @Override
    public void renderTopOverlayTitle(GLCanvas canvas) {
        ScalableSlotProvider slotProvider = mSlotProvider;
        if (slotProvider == null) return;

        int firstVisibleIndex = slotProvider.getVisibleStart();
        int slotWidth = slotProvider.getSlotWidth(0);

        boolean isChanged = false;
        // A width change is accepted only outside a scale gesture, so mCurrentWidth takes the
        // settled width and the title redraws once for it.
        if (slotWidth != mCurrentWidth && !slotProvider.isScaleState()) {
            mCurrentWidth = slotWidth;
            isChanged = true;
        }

        canvas.save(4);
        // Titles are drawn shifted by the provider's start offset; save and restore keep that
        // shift off later drawing.
        canvas.translate(0, slotProvider.getStartOffset());
        renderTopOverlayTitle(canvas, firstVisibleIndex, 0, false, isChanged);
        canvas.restore();
    }

    protected class TimestampCacheListener extends MyCacheListener {
        @Override
        public void onSizeChanged(int size) {
            // The finished state survives only if the count is unchanged; it is never turned back
            // on here.
            if (mIsFinishedSetSlotRect) {
                mIsFinishedSetSlotRect = mSlotLayout.getSlotCount() == size;
            }

            // With no data, the visible range is emptied before the count is applied.
            if (size == 0) {
                updateVisibleRange(0, 0);
            }

            // Slots are re-sized only when the layout reports a real count change. The skip flag
            // set after this makes the following loadingFinished skip its own re-layout.
            if (mSlotLayout.setSlotCount(size)) {
                setSlotRect(size, getWidth());
            }

            mSkipUpdatingSlotRect = true;
        }

        @Override
        public void onContentInvalidated() {
            super.onContentInvalidated();

            // After a sort change, invalidated content needs a fresh layout because slot heights
            // follow the new order.
            if (mIsChangedSortOrder) {
                int count = mSlotLayout.getSlotCount();
                setSlotRect(count, getWidth());
            }
        }

        @Override
        public Rect getSubSlotRect(int slotIndex, int subSlotIndex) {
            ScalableSlotProvider slotProvider = mSlotProvider;
            // Works on a copy so the provider's rect stays unchanged, then adds the slot's top,
            // e.g. sub top 10 in a slot at 400 gives 410.
            Rect rect = new Rect(slotProvider.getSubSlotRect(slotIndex, subSlotIndex));
            Rect slotRect = slotProvider.getSlotRect(slotIndex);
            rect.offset(0, slotRect.top);
            return rect;
        }

        @Override
        public void onContentsSizeChanged(int slotIndex) {
            setSlotRect(mSlotLayout.getSlotCount(), getWidth());
        }
    }

    @Override
    public Rect getSlotRectForScrollByKeyEvent(int position) {
        TimestampSlotLayout r = mSlotLayout;
        return r.getSlotRectForScrollByKeyEvent(position);
    }

    @Override
    public int getKeypadSubIndex() {
        TimestampSlotLayout r = mSlotLayout;
        return r.getKeypadSubIndex();
    }

    @Override
    public void setKeypadSubIndex(int subIndex) {
        mSlotLayout.setKeypadSubIndex(subIndex);
    }

    @Override
    public void setSubSlotIndex(int subSlotIndex) {
        mSlotLayout.setSubSlotIndex(subSlotIndex);
    }

    @Override
    public void updateKeypadIndexByPosition() {
        mSlotLayout.updateKeypadIndexByPosition();
    }
}
