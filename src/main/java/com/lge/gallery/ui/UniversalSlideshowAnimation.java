package com.lge.gallery.ui;

import java.util.Random;

/**
 * Moves a slide from one place and size in the view to another over the transition between
 * slides. Places and sizes are given as AnimationInfo, in fractions of the view.
 *
 * The transition value handed to applyTransitionEffect may carry a multiple of TRANSITION_STEP
 * (ShoveSlideshowView adds ten times the slot of the slide); only the part below it is the
 * transition.
 */
public class UniversalSlideshowAnimation extends SlideshowAnimationBase {
    private static final float TRANSITION_STEP = 10f;

    // Slides are not enlarged more than this over the size that fits the view.
    private static final float MAX_FIT_SCALE = 4f;

    /**
     * Where a slide is: its center, as fractions of the view width and height, and its scale, as a
     * fraction of the scale that fits it in the view. The vertical scale may differ from the
     * horizontal one (to keep a backdrop as high as the view while it narrows, say).
     */
    public static class AnimationInfo {
        final double mX;
        final double mY;
        final double mScale;
        final double mScaleY;

        public AnimationInfo(double x, double y, double scale) {
            this(x, y, scale, scale);
        }

        public AnimationInfo(double x, double y, double scale, double scaleY) {
            mX = x;
            mY = y;
            mScale = scale;
            mScaleY = scaleY;
        }
    }

    private final AnimationInfo mFrom;
    private final AnimationInfo mTo;
    private float mTransition = 1f;

    public UniversalSlideshowAnimation(int width, int height, AnimationInfo from,
            AnimationInfo to, Random random, int duration) {
        super(width, height, random, duration);
        mFrom = from;
        mTo = to;
    }

    @Override
    public void applyTransitionEffect(GLCanvas canvas, float progress) {
        mTransition = progress % TRANSITION_STEP;
    }

    @Override
    public void apply(GLCanvas canvas) {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        float fit = Math.min(MAX_FIT_SCALE,
                Math.min((float) viewWidth / mWidth, (float) viewHeight / mHeight));
        float x = (float) interpolate(mFrom.mX, mTo.mX) * viewWidth;
        float y = (float) interpolate(mFrom.mY, mTo.mY) * viewHeight;
        float scaleX = (float) interpolate(mFrom.mScale, mTo.mScale) * fit;
        float scaleY = (float) interpolate(mFrom.mScaleY, mTo.mScaleY) * fit;
        canvas.translate(x, y, 0f);
        canvas.scale(scaleX, scaleY, 1f);
    }

    private double interpolate(double from, double to) {
        return from + (to - from) * mTransition;
    }

    @Override
    public int getCanvasSaveFlags() {
        return GLCanvas.SAVE_FLAG_MATRIX;
    }
}
