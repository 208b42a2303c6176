/*
 * Slideshow view that builds a WheelSlideshowAnimation with duration 9000 and no Random for the
 * current texture.
 */
package com.lge.gallery.ui;

import java.util.Random;

public class WheelSlideshowView extends SlideshowViewBase {
    private static final String TAG = "SlidingSlideshowView";

    public WheelSlideshowView() {
    }

    @Override
    protected void createAnimation(int rotation) {
        Random random = null;
        // An odd rotation swaps the texture width and height passed to the animation.
        if ((rotation & 0x01) == 0) {
            mCurrentAnimation = new WheelSlideshowAnimation(
                    mCurrentTexture.getWidth(),
                    mCurrentTexture.getHeight(),
                    random, 9000);
        } else {
            mCurrentAnimation = new WheelSlideshowAnimation(
                    mCurrentTexture.getHeight(),
                    mCurrentTexture.getWidth(),
                    random, 9000);
        }
    }
}
