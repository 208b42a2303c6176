package com.lge.gallery.ui;

import java.util.Random;

/**
 * Slideshow transition in which the next slide pushes in from the right while the previous one
 * leaves to the left. The slide is fitted to the view.
 */
public class SlidingSlideshowAnimation extends SlideshowAnimationBase {
    private static final float MAX_FIT_SCALE = 4f;

    // How far the slide still is from the center, in view widths: positive on the right.
    private float mOffset;

    public SlidingSlideshowAnimation(int width, int height, Random random, int duration) {
        super(width, height, random, duration);
    }

    @Override
    public void applyTransitionEffect(GLCanvas canvas, float progress) {
        mOffset = isPrev ? -(1f - progress) : 1f - progress;
    }

    @Override
    public void apply(GLCanvas canvas) {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        float scale = Math.min(MAX_FIT_SCALE,
                Math.min((float) viewWidth / mWidth, (float) viewHeight / mHeight));
        canvas.translate(viewWidth / 2f + mOffset * viewWidth, viewHeight / 2f, 0f);
        canvas.scale(scale, scale, 1f);
    }

    @Override
    public int getCanvasSaveFlags() {
        return GLCanvas.SAVE_FLAG_MATRIX;
    }
}
