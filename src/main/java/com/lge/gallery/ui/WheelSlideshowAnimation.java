/*
 * Slideshow animation that slides the next image in from the right, or moves the previous image
 * along the diagonal while spinning it. applyTransitionEffect turns progress into phase, and apply
 * reads that phase to translate, rotate and scale the canvas.
 */
package com.lge.gallery.ui;

import java.util.Random;

public class WheelSlideshowAnimation extends SlideshowAnimationBase {
    private static final String TAG = "SlidingSlideshowAnimation";

    private float phase = 0f;

    public WheelSlideshowAnimation(int width, int height, Random random,
            int duration) {
        super(width, height, random, duration);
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
    public void applyTransitionEffect(GLCanvas canvas, float mProgress) {
        if (isPrev) {
            // The parameter hides the field of the same name. For the previous image, phase runs
            // from 1 down to 0: progress 0.25 gives 0.75.
            phase = -(mProgress - 1f);
        } else {
            phase = mProgress;
        }
    }

    @Override
    public void apply(GLCanvas canvas) {
        int w = view.getWidth();
        int h = view.getHeight();
        // Fits the image to the view, capped at 4x.
        float min = Math.min((float) w / mWidth, (float) h / mHeight);
        float scaleFactor = Math.min(4f, min);
        float screenCenterX = w / 2;
        float screenCenterY = h / 2;

        // The previous slide moves diagonally out, the next one slides in from the right
        float slideWidth = phase * w;
        float slideHeight = phase * h;
        float x, y;
        if (isPrev) {
            x = screenCenterX - slideWidth;
            y = screenCenterY - slideHeight;
        } else {
            // The next image starts one view width right of center: phase 0.25 puts it at centerX
            // plus 0.75 width, and it reaches center at phase 1.
            x = screenCenterX + w - slideWidth;
            y = screenCenterY;
        }
        canvas.translate(x, y, 0);

        if (isPrev) {
            // Spin is phase times 300 degrees, so phase 0.75 turns the image 225 degrees.
            canvas.rotate(phase * 10f * 30f, 0, 0, -1f);
        }

        canvas.scale(scaleFactor, scaleFactor, 0);
    }
}
