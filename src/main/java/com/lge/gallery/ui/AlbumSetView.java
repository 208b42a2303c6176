/*
 * Displays a grid of album sets, reading them through a sliding window over an AlbumSetViewModel
 * and drawing them with a GridAlbumSetSlotRenderer. setModel creates the window and hands it to
 * the renderer. After that, layout, scroll and scale changes set the window's active range to the
 * visible slots. The window reports size and content changes back through MyCacheListener. pause
 * and resume forward to the window, and mIsActive makes repeated calls do nothing. updateSlotScale
 * derives label font sizes and heights from the slot height.
 */
package com.lge.gallery.ui;

import android.graphics.Rect;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.common.Utils;

import java.util.Random;

public class AlbumSetView extends SlotView {
    private static final String TAG = "AlbumSetView";
    private static final Rect EMPTY_RECT = new Rect();

    /**
     * Capacity of the sliding window: 96 entries when the scalable slot layout feature is on,
     * otherwise 32.
     */
    protected static final int CACHE_SIZE = LGConfig.Feature.SCALABLE_SLOT_LAYOUT ? 96 : 32;
    protected static final float PHOTO_DISTANCE = 35f;

    protected final GalleryActivity mActivity;
    protected GridAlbumSetSlotRenderer mSlotRender;
    protected final SlotLayoutSpec mSlotLayoutSpec;

    private boolean mIsActive;

    protected final Random mRandom = new Random();
    protected final long mSeed = mRandom.nextLong();

    protected DataModel mDataModel;
    /**
     * Shared empty model that mDataModel points to after setModel detaches a window.
     */
    protected static final DataModel EMPTY_MODEL = new DataModelStub();
    protected AlbumSetSlidingWindow mDataWindow;
    protected final AlbumLabelMaker.LabelSpec mLabelSpec;
    /**
     * Stays false until onLayoutChanged reports a non-zero level. Until then getSubSlotRect
     * returns EMPTY_RECT.
     */
    private boolean mIsLayoutInitialized;

    /**
     * Last range passed to updateVisibleRange, reused by onScaleChanged.
     */
    protected int mVisibleStart;
    protected int mVisibleEnd;

    public AlbumSetView(GalleryActivity activity, SlotLayoutSpec slotSpec,
            AlbumLabelMaker.LabelSpec labelSpec, ScalableSlotProvider slotProvider,
            GridAlbumSetSlotRenderer slotRenderer) {
        super(activity.getAndroidContext(), slotSpec.wide, false, slotProvider);
        mActivity = activity;
        setSlotSpec(slotSpec);
        mSlotLayoutSpec = slotSpec;
        mLabelSpec = labelSpec;
        setSlotRender(slotRenderer);
    }

    public AlbumSetView(GalleryActivity activity, SlotLayoutSpec slotSpec, AlbumLabelMaker.LabelSpec labelSpec,
            ScalableSlotProvider slotProvider) {
        this(activity, slotSpec, labelSpec, slotProvider, null);
    }

    public AlbumSetView(GalleryActivity activity, SlotLayoutSpec slotSpec, AlbumLabelMaker.LabelSpec labelSpec) {
        this(activity, slotSpec, labelSpec, new ScalableSquareSlotLayout(activity, null));
    }

    /**
     * A null renderer is replaced by a default one built from mLabelSpec, so the constructor must
     * assign mLabelSpec before calling this.
     */
    private void setSlotRender(GridAlbumSetSlotRenderer slotRenderer) {
        if (slotRenderer == null) {
            mSlotRender = new GridAlbumSetSlotRenderer(mActivity.getAndroidContext(), mLabelSpec);
        } else {
            mSlotRender = slotRenderer;
        }
        setSlotRenderer(mSlotRender);
    }

    /**
     * First detaches any old window: it clears the window's listener so its callbacks no longer
     * reach this view, and resets the slot count to 0. A null model leaves the view empty with
     * EMPTY_MODEL. For a new model, the window's size becomes the slot count, and the current
     * visible range is then applied so the window loads those slots.
     */
    public void setModel(AlbumSetViewModel model) {
        if (mDataWindow != null) {
            mDataWindow.setListener(null);
            setSlotCount(0);
            mDataWindow = null;
            mDataModel = EMPTY_MODEL;
            mSlotRender.setDataWindow(null);
        }
        if (model != null) {
            mDataModel = model;
            mDataWindow = new AlbumSetSlidingWindow(mActivity, mLabelSpec, model, CACHE_SIZE);
            mDataWindow.setListener(new MyCacheListener());
            setSlotCount(mDataWindow.size());
            mSlotRender.setDataWindow(mDataWindow);
            updateVisibleRange(getVisibleStart(), getVisibleEnd());
        }
    }

    public int size() {
        return mDataWindow == null ? 0 : mDataWindow.size();
    }

    @Override
    public void onLayoutChanged(int level, int pitch) {
        // A level of 0 is taken to mean the layout is not ready yet.
        mIsLayoutInitialized = level != 0;
        updateVisibleRange(getVisibleStart(), getVisibleEnd());
        this.mSlotColumnsCount = this.getLayout().getUnitCount();
        mDataModel.setVisibleSlotMaxCount(getVisibleSlotMaxCount());
    }

    @Override
    public void onScrollPositionChanged(int position) {
        super.onScrollPositionChanged(position);
        updateVisibleRange(getVisibleStart(), getVisibleEnd());
    }

    @Override
    protected void updateVisibleRange(int visibleStart, int visibleEnd) {
        // Without a window there is nothing to load, so the call returns early.
        if (mDataWindow == null)
            return;

        mSlotProvider.setValidState(true);
        mDataWindow.setActiveWindow(visibleStart, visibleEnd);
        mVisibleStart = visibleStart;
        mVisibleEnd = visibleEnd;
        invalidate();
    }

    /**
     * Only the first call after resume has any effect; the data window is paused after the base
     * view.
     */
    public void pause() {
        if (mIsActive) {
            mIsActive = false;

            super.pause();
            if (mDataWindow != null) {
                mDataWindow.pause();
            }
        }
    }

    /**
     * Resumes the base view first, then the window, and marks the view active last.
     */
    public void resume() {
        if (!mIsActive) {
            super.resume();
            if (mDataWindow != null) {
                mDataWindow.resume();
            }
            mIsActive = true;
        }
    }

    public void destroy() {
        super.destroy();
        this.mDataWindow.destroy();
    }

    /**
     * Heights of 2 or less are ignored. This writes into the shared mLabelSpec in place. For a
     * phone without a 12-key pad, a scalable layout and slotHeight 300: the title font is
     * (int)43.2 = 43, the count font is (int)39.9 = 39, titleOffset is (int)9.9 = 9, and
     * labelBackgroundHeight is (int)(198/1.5) + 9 = 141.
     */
    @Override
    public void updateSlotScale(int slotWidth, int slotHeight) {
        if (slotHeight > 2) {
            float coverHeightRation, labelFontRation, countFontRation;
            coverHeightRation = LGConfig.Feature.IS_TABLET ? 0.51f : 0.66f;
            if (LGConfig.Feature.IS_TABLET) {
                labelFontRation = 0.112f;
            } else if (LGConfig.Feature.KEYPAD_12KEY) {
                labelFontRation = 0.198f;
            } else {
                labelFontRation = 0.144f;
            }
            if (LGConfig.Feature.IS_TABLET) {
                countFontRation = 0.103f;
            } else if (LGConfig.Feature.KEYPAD_12KEY) {
                countFontRation = 0.162f;
            } else {
                countFontRation = 0.133f;
            }

            AlbumLabelMaker.LabelSpec labelSpec = mLabelSpec;

            if (mSlotLayoutSpec.scalableLayout) {
                labelSpec.titleFontSize = Math.max(2, (int) (slotHeight * labelFontRation));
                labelSpec.countFontSize = Math.max(2, (int) (slotHeight * countFontRation));
                labelSpec.scaleState = mSlotProvider.isScaleState();
                // On tablets both font sizes are clamped between the min and max dimension
                // resources.
                if (LGConfig.Feature.IS_TABLET) {
                    int maxValue = (int) mActivity.getResources().getDimension(
                            R.dimen.albumset_title_font_size_max);
                    int minValue = (int) mActivity.getResources().getDimension(
                            R.dimen.albumset_title_font_size_min);
                    labelSpec.titleFontSize = Math.max(minValue,
                            Math.min(maxValue, labelSpec.titleFontSize));
                    maxValue = (int) mActivity.getResources().getDimension(
                            R.dimen.albumset_count_font_size_max);
                    minValue = (int) mActivity.getResources().getDimension(
                            R.dimen.albumset_count_font_size_min);
                    labelSpec.countFontSize = Math.max(minValue,
                            Math.min(maxValue, labelSpec.countFontSize));
                }
            }

            labelSpec.titleOffset = (int) (slotHeight * 0.033f);
            labelSpec.labelBackgroundHeight = Math.max(2, (int) (slotHeight * coverHeightRation / 1.5f)
                    + labelSpec.titleOffset);
            // On tablets titleOffset is added a second time, and the result is capped at a
            // dimension resource.
            if (LGConfig.Feature.IS_TABLET) {
                labelSpec.labelBackgroundHeight =
                        (labelSpec.labelBackgroundHeight + labelSpec.titleOffset);
                int maxValue =
                        (int) mActivity.getResources().getDimension(
                                R.dimen.albumset_label_background_height_max);
                labelSpec.labelBackgroundHeight = Math.min(maxValue, (labelSpec.labelBackgroundHeight));
            }
        }
    }

    /**
     * Reapplies the range stored by the last updateVisibleRange instead of asking for the current
     * visible range. It also refreshes the column count and the model's maximum visible slot
     * count.
     */
    @Override
    public void onScaleChanged() {
        if (mDataWindow != null) {
            int updateVisibleStart = mVisibleStart;
            int updateVisibleEnd = mVisibleEnd;
            mDataWindow.setActiveWindow(updateVisibleStart, updateVisibleEnd);
            this.mSlotColumnsCount = this.getLayout().getUnitCount();
            mDataModel.setVisibleSlotMaxCount(getVisibleSlotMaxCount());
            invalidate();
        }
    }

    public AlbumSetSlidingWindow.AlbumSetEntry getItem(int index) {
        return mDataWindow != null ? mDataWindow.get(index) : null;
    }

    /**
     * Receives callbacks from the sliding window and applies them to this view's slot count, range
     * and redraws.
     */
    protected class MyCacheListener implements SlidingWindowListener {

        @Override
        public void onSizeChanged(int size) {
            // When setSlotCount returns true, the range first collapses to its midpoint (visible
            // 10 to 30 becomes 20 to 20) and is then set again to the real visible range.
            if (setSlotCount(size)) {
                int newIndex = (getVisibleStart() + getVisibleEnd()) / 2;
                updateVisibleRange(newIndex, newIndex);
            }
            updateVisibleRange(getVisibleStart(), getVisibleEnd());
            mDataModel.setVisibleSlotMaxCount(getVisibleSlotMaxCount());
            invalidate();
        }

        @Override
        public void onContentInvalidated() {
            invalidate();
        }

        /**
         * Content size and index count changes need no action in this view.
         */
        @Override
        public void onContentsSizeChanged(int contents) {
        }

        @Override
        public void onIndexCountChange() {
        }

        @Override
        public void onSetCoverCount(int setCount) {
            mSlotProvider.setCoverCount(setCount);
        }

        @Override
        public Rect getVisibleRect() {
            ScalableSlotProvider slotProvider = mSlotProvider;
            int scrollPos = slotProvider.getScrollPosition();
            // The top is the scroll position minus mTopOffset, clamped to the range 0 to
            // scrollPos. Scroll 500 with offset 120 gives 380, and scroll 50 gives 0. The bottom
            // is the provider height plus scrollPos.
            int top = Utils.clamp(scrollPos - AlbumSetView.this.mTopOffset, 0, scrollPos);
            return new Rect(0, top, slotProvider.getWidth(), slotProvider.getHeight() + scrollPos);
        }

        @Override
        public Rect getSubSlotRect(int slotIndex, int subSlotIndex) {
            Rect r;
            // Until the first non-zero layout level, the shared empty rectangle is returned
            // instead of asking the provider.
            if(!mIsLayoutInitialized) {
                r = EMPTY_RECT;
            } else {
                ScalableSlotProvider slotProvider = mSlotProvider;
                r = slotProvider.getSubSlotRect(slotIndex, subSlotIndex);
            }
            return r;
        }

        @Override
        public int getScrollDirection() {
            return AlbumSetView.this.getScrollDirection();
        }
    }

    @Override
    public DataModel getDataModel() {
        return mDataModel;
    }
}
