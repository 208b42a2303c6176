/*
 * Creates a new scroll/zoom animation with a duration of 9000 each time it is called. The scroll
 * mode is only reached through the rotation branch.
 */
package com.lge.gallery.ui;

import java.util.Random;

public class PanAndZoomScrollSlideshowView extends SlideshowViewBase {
    @Override
    protected void createAnimation(int rotation) {
        Random random = new Random();
        // An even rotation uses the texture's own width and height. An odd one, such as 3, swaps
        // them and uses the five-argument constructor, whose non-zero duration turns on scroll
        // mode.
        if ((rotation & 0x1) == 0)
                mCurrentAnimation = new PanAndZoomScrollSlideshowAnimation(
                        mCurrentTexture.getWidth(),
                        mCurrentTexture.getHeight(),
                        random, 9000);
            else
                mCurrentAnimation = new PanAndZoomScrollSlideshowAnimation(
                                mCurrentTexture.getHeight(),
                                mCurrentTexture.getWidth(),
                                random, 9000, rotation);
    }
}
