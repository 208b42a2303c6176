/*
 * Picks a slideshow effect at random for each slide and builds the matching animation for the
 * current texture, with 9000 as its duration. randomSlideEffect returns 1 to 4, so only
 * zoom-panning, fade, sliding or rotation animations are created here. The other effect constants
 * never reach the switch from this class.
 */
package com.lge.gallery.ui;

import android.util.Log;

import java.util.Random;

public class RandomSlideshowView extends SlideshowViewBase {
    private static final String TAG = "RandomSlideshowView";

    public static final int ZOOM_PANNING = 1;
    public static final int FADE_IN_OUT = 2;
    public static final int SLIDING = 3;
    public static final int ROTATION = 4;
    public static final int RANDOM = 5;
    public static final int NO_ACTION = 6;
    public static final int WHEEL = 7;
    public static final int SHRINK = 8;
    
    @Override
    protected void createAnimation(int rotation) {
        
        switch (randomSlideEffect()) {
        
        case ZOOM_PANNING:
            // Only the zoom-panning animation receives a Random; the other effects are given null.
            Random mRandom = new Random();
            // An odd rotation passes the texture's width and height swapped to the animation.
            if ((rotation & 1) == 0) {
                mCurrentAnimation = new PanAndZoomSlideshowAnimation(
                        mCurrentTexture.getWidth(),
                        mCurrentTexture.getHeight(), mRandom, 9000);
            } else {
                mCurrentAnimation = new PanAndZoomSlideshowAnimation(
                        mCurrentTexture.getHeight(),
                        mCurrentTexture.getWidth(), mRandom, 9000);
            }
            break;
        case FADE_IN_OUT:
            if ((rotation & 1) == 0) {
                mCurrentAnimation = new FadeSlideshowAnimation(
                        mCurrentTexture.getWidth(),
                        mCurrentTexture.getHeight(), null, 9000);
            } else {
                mCurrentAnimation = new FadeSlideshowAnimation(
                        mCurrentTexture.getHeight(),
                        mCurrentTexture.getWidth(), null, 9000);
            }
            break;
        case SLIDING:
            if ((rotation & 1) == 0) {
                mCurrentAnimation = new SlidingSlideshowAnimation(
                        mCurrentTexture.getWidth(),
                        mCurrentTexture.getHeight(), null, 9000);
            } else {
                mCurrentAnimation = new SlidingSlideshowAnimation(
                        mCurrentTexture.getHeight(),
                        mCurrentTexture.getWidth(), null, 9000);
            }
            break;
        case ROTATION:
            if ((rotation & 1) == 0) {
                mCurrentAnimation = new RotateSlideshowAnimation(
                        mCurrentTexture.getWidth(),
                        mCurrentTexture.getHeight(), null, 9000);
            } else {
                mCurrentAnimation = new RotateSlideshowAnimation(
                        mCurrentTexture.getHeight(),
                        mCurrentTexture.getWidth(), null, 9000);
            }
            break;
        // Any other value leaves mCurrentAnimation unchanged.
        default:
        }
    }

    private int randomSlideEffect() {
        // nextInt(4) yields 0 to 3, so adding 1 gives an effect code from 1 to 4.
        int num = new Random().nextInt(0x4) + 0x1;
        Log.d(TAG, "num "+num); 
        return num;
    }
}
