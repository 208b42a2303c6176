/*
 * Fades a slide in by setting the canvas alpha to the transition ratio, and centres the content on
 * the view, scaled to fit but never more than 4 times.
 */
package com.lge.gallery.ui;

import java.util.Random;

public class RandomSlideshowAnimation extends SlideshowAnimationBase {
    @SuppressWarnings("unused")
    private static final String TAG = "RandomSlideshowAnimation";
    
    public RandomSlideshowAnimation(int width, int height, Random random, int duration) {
        super(width, height, random, duration);
    }

    @Override
    public void applyTransitionEffect(GLCanvas canvas, float ratio) {
        canvas.setAlpha(ratio);
    }
   
    @Override
    public void apply(GLCanvas canvas) {
        int thisWidth = view.getWidth();
        int thisHeight = view.getHeight();
        float scale, offseta, offsetb;
        // For a 1080x1920 view and a 540x1200 image, ra = 2 and rb = 1.6, so scale = 1.6.
        float ra = thisWidth / (float) mWidth;
        float rb = thisHeight / (float) mHeight;
     
        offseta = thisWidth / 2;
        offsetb = thisHeight / 2;
        scale = Math.min(4, Math.min(ra, rb));

        canvas.translate(offseta, offsetb, 0);
        canvas.scale(scale, scale, 0);
    }

    @Override
    public int getCanvasSaveFlags() {
        return 4;
    }

    @Override
	protected void onCalculate(float progress) {
		// Only records the progress; this animation has no other state to advance.
		mProgress = progress;
	}
}
