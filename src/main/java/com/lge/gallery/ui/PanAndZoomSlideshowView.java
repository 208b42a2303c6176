/*
 * Slideshow view that builds a pan-and-zoom animation for the current texture, giving each new
 * animation a fresh Random and the constant 9000.
 */
package com.lge.gallery.ui;

import java.util.Random;

public class PanAndZoomSlideshowView extends SlideshowViewBase {
    @SuppressWarnings("unused")
    private static final String TAG = "PanAndZoomSlideshowView";

    @Override
    protected void createAnimation(int orientation) {
        Random r = new Random();
        // Even orientation values pass the texture's width and height in order; odd values swap
        // them, so an orientation of 1 gives the animation height first.
        if ((orientation & 1) == 0) {
            mCurrentAnimation = new PanAndZoomSlideshowAnimation(
                    mCurrentTexture.getWidth(),
                    mCurrentTexture.getHeight(), r, 9000);
        } else {
            mCurrentAnimation = new PanAndZoomSlideshowAnimation(
                    mCurrentTexture.getHeight(),
                    mCurrentTexture.getWidth(), r, 9000);
        }
    }
}
