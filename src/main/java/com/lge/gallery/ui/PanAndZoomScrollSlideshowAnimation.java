/*
 * A slideshow animation with two modes. The five-argument constructor turns on a scroll mode for
 * any non-zero duration; the four-argument constructor leaves it off. onCalculate stores the
 * progress, and apply uses it: scroll mode keeps a fixed scale and moves the image down, and the
 * other mode zooms from the view centre. The transition fades by setting the canvas alpha to the
 * progress.
 */
package com.lge.gallery.ui;

import java.util.Random;

public class PanAndZoomScrollSlideshowAnimation extends SlideshowAnimationBase {

    private static final float SCALE_SPEED = 1.5f;

    private boolean mPortrait = false;

    public PanAndZoomScrollSlideshowAnimation(int w, int h, Random r, int duration, int rotation) {
        super(w, h, r, duration);
        // The rotation argument is not read; only a non-zero duration decides scroll mode.
        mPortrait = (Math.abs(duration) != 0);
    }

    public PanAndZoomScrollSlideshowAnimation(int w, int h, Random r, int duration) {
        super(w, h, r, duration);
    }

    @Override
    public void applyTransitionEffect(GLCanvas canvas, float progress) {
        canvas.setAlpha(progress);
    }

    @Override
    protected void onCalculate(float progress) {
        mProgress = progress;
    }

    @Override
    public int getCanvasSaveFlags() {
        return 4;
    }

    @Override
    public void apply(GLCanvas canvas) {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        // Fits the image width to the view width. For example, a view 1080 wide and an image 2160
        // wide give 0.5; without scroll mode, progress 1 gives 0.5 × 2.5 = 1.25.
        float minScale = (float) viewWidth / mWidth;

        float scale = minScale;
        if (mPortrait) {
            // The downward offset is progress times the unscaled image height, and the scale stays
            // at minScale.
            canvas.translate(viewWidth / 2, mProgress * mHeight);
        } else {
            scale = minScale * (1f + SCALE_SPEED * mProgress);
            canvas.translate(viewWidth / 2, viewHeight / 2, 0);
        }

        canvas.scale(scale, scale, 0);
    }

}
