package com.lge.gallery.ui;

import com.lge.gallery.appinterface.GalleryActivity;

/**
 * One page of the favorites: a grid of favorite items that keeps every slot of its page loaded.
 */
public class FavoriteView extends AlbumView {

    public FavoriteView(GalleryActivity activity, FavoriteSlotLayoutSpec spec) {
        super(activity, spec, spec.slotCapacity, new ScalableSquareSlotLayout(activity, null),
                new FavoriteAlbumSlotRenderer(activity.getAndroidContext()));
    }
}
