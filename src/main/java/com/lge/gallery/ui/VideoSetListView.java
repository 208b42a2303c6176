package com.lge.gallery.ui;

import android.content.res.Resources;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;

/**
 * Video albums as a grid or as a list. In a list, the label font sizes follow the row height, in
 * the same ratios as the video list.
 */
public class VideoSetListView extends AlbumSetView {
    private final int mCacheSize;
    private final boolean mIsGridLayout;
    private final float mTitleRatio;
    private final float mCountRatio;

    /**
     * A cacheSize of 0 keeps CACHE_SIZE entries.
     */
    public VideoSetListView(GalleryActivity activity, SlotLayoutSpec spec, int cacheSize,
            ScalableSlotProvider slotProvider, AlbumLabelMaker.LabelSpec labelSpec,
            GridAlbumSetSlotRenderer renderer, boolean isGridView) {
        super(activity, spec, labelSpec, slotProvider, renderer);
        mCacheSize = cacheSize > 0 ? cacheSize : CACHE_SIZE;
        mIsGridLayout = isGridView;
        Resources res = activity.getResources();
        // The resource integers are thousandths of the row height.
        mTitleRatio = res.getInteger(R.integer.list_first_line_ratio) / 1000.0f;
        mCountRatio = res.getInteger(R.integer.list_second_line_ratio) / 1000.0f;
    }

    @Override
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
            mDataWindow = new AlbumSetSlidingWindow(mActivity, mLabelSpec, model, mCacheSize);
            mDataWindow.setListener(new MyCacheListener());
            setSlotCount(mDataWindow.size());
            mSlotRender.setDataWindow(mDataWindow);
            updateVisibleRange(getVisibleStart(), getVisibleEnd());
        }
    }

    @Override
    public void updateSlotScale(int slotWidth, int slotHeight) {
        if (mIsGridLayout) {
            super.updateSlotScale(slotWidth, slotHeight);
        } else if (slotHeight > 2) {
            mLabelSpec.titleFontSize = (int) (slotHeight * mTitleRatio);
            mLabelSpec.countFontSize = (int) (slotHeight * mCountRatio);
        }
    }
}
