/*
 * Shows the items of one album as a grid of slots. An AlbumSlidingWindow over the model holds the
 * slot entries, and the renderer draws from it. Scrolling, layout and scale changes pass the
 * visible range to the window through updateVisibleRange. The window calls back through
 * MyCacheListener to resize, redraw, and supply the visible rect and the slot rects it uses to
 * decide which thumbnails to load first.
 */
package com.lge.gallery.ui;

import android.graphics.Rect;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.common.Utils;

/**
 * Grid of the items of one album: a sliding window over the album model feeds the slot renderer
 * and follows the visible slots.
 */
public class AlbumView extends SlotView {
    /**
     * The cache is larger when the scalable slot layout feature is on.
     */
    public static final int CACHE_SIZE = LGConfig.Feature.SCALABLE_SLOT_LAYOUT ? 96 : 64;

    /**
     * Stands in while no model is set, so mDataModel is never null.
     */
    protected static final DataModel EMPTY_MODEL = new DataModelStub();

    protected final GalleryActivity mActivity;
    protected final GridAlbumSlotRenderer mSlotRender;
    private final int mCacheSize;

    protected DataModel mDataModel = EMPTY_MODEL;
    protected AlbumSlidingWindow mDataWindow;

    public AlbumView(GalleryActivity activity, SlotLayoutSpec spec, int cacheSize) {
        this(activity, spec, cacheSize, new ScalableSquareSlotLayout(activity, null), null);
    }

    /**
     * A cacheSize of 0 keeps CACHE_SIZE entries; a null renderer draws plain grid slots.
     */
    public AlbumView(GalleryActivity activity, SlotLayoutSpec spec, int cacheSize,
            ScalableSlotProvider slotProvider, GridAlbumSlotRenderer renderer) {
        super(activity.getAndroidContext(), spec.wide, true, slotProvider);
        mActivity = activity;
        // For example, 0 or -5 keeps CACHE_SIZE entries, while 32 keeps 32.
        mCacheSize = cacheSize > 0 ? cacheSize : CACHE_SIZE;
        setSlotSpec(spec);
        mSlotRender = renderer != null ? renderer
                : new GridAlbumSlotRenderer(activity.getAndroidContext());
        setSlotRenderer(mSlotRender);
    }

    /**
     * The old window is detached before the new model is attached; null leaves the view empty.
     */
    public void setModel(AlbumViewModel model) {
        if (mDataWindow != null) {
            // The listener is cleared first so the old window no longer resizes or redraws this
            // view.
            mDataWindow.setListener(null);
            // The slot count goes to zero before the old window is dropped.
            setSlotCount(0);
            mDataWindow = null;
            mDataModel = EMPTY_MODEL;
            mSlotRender.setDataWindow(null);
        }
        if (model != null) {
            mDataModel = model;
            mDataWindow = new AlbumSlidingWindow(mActivity, model, mCacheSize);
            mDataWindow.setListener(new MyCacheListener());
            // The slot count is taken from the new window before the renderer starts reading it.
            setSlotCount(mDataWindow.size());
            mSlotRender.setDataWindow(mDataWindow);
            // Gives the new window the current visible range at once, so its first loads start
            // without waiting for a scroll.
            updateVisibleRange(getVisibleStart(), getVisibleEnd());
        }
    }

    public int size() {
        return mDataWindow == null ? 0 : mDataWindow.size();
    }

    public AlbumSlidingWindow.AlbumEntry get(int index) {
        return mDataWindow == null ? null : mDataWindow.get(index);
    }

    @Override
    public DataModel getDataModel() {
        return mDataModel;
    }

    @Override
    protected void onLayoutChanged(int width, int height) {
        updateVisibleRange(getVisibleStart(), getVisibleEnd());
        // The column count follows the layout's unit count after each layout change.
        mSlotColumnsCount = getLayout().getUnitCount();
        mDataModel.setVisibleSlotMaxCount(getVisibleSlotMaxCount());
    }

    @Override
    protected void onScrollPositionChanged(int position) {
        super.onScrollPositionChanged(position);
        updateVisibleRange(getVisibleStart(), getVisibleEnd());
    }

    @Override
    public void onScaleChanged() {
        updateVisibleRange(getVisibleStart(), getVisibleEnd());
        mSlotColumnsCount = getLayout().getUnitCount();
        mDataModel.setVisibleSlotMaxCount(getVisibleSlotMaxCount());
    }

    @Override
    protected void updateVisibleRange(int visibleStart, int visibleEnd) {
        if (mDataWindow == null) return;
        // Marks the slot provider valid before the window is moved to the new range.
        mSlotProvider.setValidState(true);
        mDataWindow.setActiveWindow(visibleStart, visibleEnd);
        invalidate();
    }

    @Override
    public void pause() {
        // The active flag makes repeated pause or resume calls do nothing, so the window is paused
        // or resumed only once.
        if (mIsActive) {
            super.pause();
            if (mDataWindow != null) {
                mDataWindow.pause();
            }
        }
    }

    @Override
    public void resume() {
        if (!mIsActive) {
            super.resume();
            if (mDataWindow != null) {
                mDataWindow.resume();
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mDataWindow != null) {
            mDataWindow.destroy();
        }
    }

    @Override
    public ModelListener getDataWindow() {
        return mDataWindow;
    }

    protected class MyCacheListener implements SlidingWindowListener {
        @Override
        public void onSizeChanged(int size) {
            // A new count changes the grid, so the visible range and the model's visible slot
            // maximum are recomputed.
            setSlotCount(size);
            updateVisibleRange(getVisibleStart(), getVisibleEnd());
            mDataModel.setVisibleSlotMaxCount(getVisibleSlotMaxCount());
            invalidate();
        }

        @Override
        public void onContentInvalidated() {
            invalidate();
        }

        @Override
        public void onContentsSizeChanged(int slotIndex) {
        }

        /**
         * The grouping of the items may have changed with their number.
         */
        @Override
        public void onIndexCountChange() {
            mSlotProvider.updateLayout();
        }

        @Override
        public void onSetCoverCount(int coverCount) {
            mSlotProvider.setCoverCount(coverCount);
        }

        @Override
        public Rect getVisibleRect() {
            ScalableSlotProvider provider = mSlotProvider;
            int scrollPos = provider.getScrollPosition();
            // The top is pulled up by mTopOffset but never above 0: scroll 500 with an offset of
            // 120 gives 380, while scroll 50 gives 0.
            int top = Utils.clamp(scrollPos - mTopOffset, 0, scrollPos);
            return new Rect(0, top, provider.getWidth(), provider.getHeight() + scrollPos);
        }

        @Override
        public Rect getSubSlotRect(int slotIndex, int subSlotIndex) {
            // The whole slot's rect is returned for any sub-slot index.
            return mSlotProvider.getSlotRect(slotIndex);
        }

        @Override
        public int getScrollDirection() {
            return AlbumView.this.getScrollDirection();
        }
    }
}
