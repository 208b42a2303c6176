package com.lge.gallery.ui;

import com.lge.gallery.appinterface.GalleryActivity;

/**
 * Album-set view whose slots fill one side of the view, as the camera album over the other
 * albums: its size is bounded by its slots (see FitToSideSlotLayout), and its covers are
 * thumbnails cropped to the slot ratio.
 */
public class SizeRestrictedAlbumSetView extends MemoriesAlbumSetView {

    public SizeRestrictedAlbumSetView(GalleryActivity activity, SlotLayoutSpec slotSpec,
            AlbumLabelMaker.LabelSpec labelSpec, GridAlbumSetSlotRenderer slotRenderer,
            boolean useSpecificRatioThumbnail) {
        super(activity, slotSpec, labelSpec, new FitToSideSlotLayout(activity.getActivity()),
                slotRenderer, useSpecificRatioThumbnail);
    }
}
