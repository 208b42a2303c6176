package com.lge.gallery.ui;

import android.content.Context;

/**
 * Album-set renderer for slots of a fixed ratio, such as the camera album across the view: the
 * cover is cropped to the slot, and the label keeps its own font sizes instead of following a
 * rescaled grid.
 */
public class SpecificRatioSlotRenderer extends GridAlbumSetSlotRenderer {
    protected int mTitleFontSize;
    protected int mCountFontSize;

    public SpecificRatioSlotRenderer(Context context, AlbumLabelMaker.LabelSpec labelSpec) {
        super(context, labelSpec);
        mTitleFontSize = labelSpec.titleFontSize;
        mCountFontSize = labelSpec.countFontSize;
    }

    @Override
    protected int getTitleFontSize() {
        return mTitleFontSize;
    }

    @Override
    protected int getCountFontSize() {
        return mCountFontSize;
    }
}
