package com.lge.gallery.ui;

import android.graphics.Bitmap;

import com.lge.gallery.appinterface.GalleryActivity;

/**
 * A view that shows the slides of a slideshow one after another. It is a GLView, so a page lays it
 * out and adds it to its content pane.
 */
public abstract class SlideshowView extends GLView {
    /**
     * Prepares what the view shows until the first slide arrives.
     */
    public abstract void initLoadingAnimation(GalleryActivity activity);

    /**
     * Shows the bitmap as the next slide; rotation is the item's rotation in degrees.
     */
    public abstract void next(Bitmap bitmap, int rotation);

    /**
     * Frees the textures of the slides shown.
     */
    public abstract void release();
}
