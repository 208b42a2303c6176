/*
 * Album set view that, on each setModel, tears down the current sliding window and builds a new
 * AlbumSetSlidingWindow, handing it the stored flag for specific-ratio thumbnails.
 */
package com.lge.gallery.ui;

import com.lge.gallery.appinterface.GalleryActivity;

public class MemoriesAlbumSetView extends AlbumSetView {

    private final boolean mUseSpecificRatioThumbnail;

    public MemoriesAlbumSetView(GalleryActivity activity,
            SlotLayoutSpec slotViewSpec, AlbumLabelMaker.LabelSpec labelSpec,
            ScalableSlotProvider slotProvider, GridAlbumSetSlotRenderer slotRenderer,
            boolean useSpecificRatioThumbnail) {
        super(activity, slotViewSpec, labelSpec, slotProvider, slotRenderer);
        mUseSpecificRatioThumbnail = useSpecificRatioThumbnail;
    }

    @Override
    public void setModel(AlbumSetViewModel model) {
        // The listener is removed first, so no callback reaches this view while the slot count
        // drops to zero and the renderer lets go of the old window.
        if (mDataWindow != null) {
            mDataWindow.setListener(null);
            setSlotCount(0);
            mDataWindow = null;
            mDataModel = EMPTY_MODEL;
            mSlotRender.setDataWindow(null);
        }
        // A null model leaves the view empty, backed by EMPTY_MODEL.
        if (model != null) {
            mDataModel = model;
            mDataWindow = new AlbumSetSlidingWindow(mActivity, mLabelSpec, model, CACHE_SIZE,
                    mUseSpecificRatioThumbnail);
            mDataWindow.setListener(new MyCacheListener());
            setSlotCount(mDataWindow.size());
            mSlotRender.setDataWindow(mDataWindow);
            // Re-applies the current visible range to the new window.
            updateVisibleRange(getVisibleStart(), getVisibleEnd());
        }
    }
}
