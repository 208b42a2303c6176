package com.lge.gallery.ui;

import java.util.Random;

/**
 * Slideshow transition in which the next slide turns in about the view center from a quarter
 * turn back while fading in, and the previous one turns on out of the view while fading out. The
 * slide is fitted to the view.
 */
public class RotateSlideshowAnimation extends SlideshowAnimationBase {
    private static final float MAX_FIT_SCALE = 4f;
    private static final float TURN_DEGREES = 90f;

    private float mAngle;

    public RotateSlideshowAnimation(int width, int height, Random random, int duration) {
        super(width, height, random, duration);
    }

    @Override
    public void applyTransitionEffect(GLCanvas canvas, float progress) {
        canvas.setAlpha(progress);
        mAngle = (isPrev ? TURN_DEGREES : -TURN_DEGREES) * (1f - progress);
    }

    @Override
    public void apply(GLCanvas canvas) {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        float scale = Math.min(MAX_FIT_SCALE,
                Math.min((float) viewWidth / mWidth, (float) viewHeight / mHeight));
        canvas.translate(viewWidth / 2f, viewHeight / 2f, 0f);
        canvas.rotate(mAngle, 0f, 0f, 1f);
        canvas.scale(scale, scale, 1f);
    }

    @Override
    public int getCanvasSaveFlags() {
        return GLCanvas.SAVE_FLAG_MATRIX;
    }
}
