/*
 * A zoom-from-centre slideshow animation. onCalculate stores the progress, and apply translates
 * the canvas to the view centre and scales it by a fit scale grown by up to 2.5 times at full
 * progress. The transition fades by setting the canvas alpha to the progress.
 */
package com.lge.gallery.ui;

import java.util.Random;

public class PanAndZoomSlideshowAnimation extends SlideshowAnimationBase {

    private static final float SCALE_SPEED = 1.5f;

    @SuppressWarnings("unused")
    private static final String TAG = "PanAndZoomSlideshowAnimation";

    public PanAndZoomSlideshowAnimation(int w, int h, Random r, int duration) {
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

        // Fits the whole image inside the view, capped at 4. For example, a 1080x1920 view and a
        // 4000x3000 image give min(0.27, 0.64) = 0.27, which grows to about 0.675 at progress 1.
        float minScale =
                Math.min(4f, Math.min(
                        (float) viewWidth / mWidth,
                        (float) viewHeight / mHeight));
        float scale = minScale * (1f + SCALE_SPEED * mProgress);

        canvas.translate(viewWidth / 2, viewHeight / 2, 0);
        canvas.scale(scale, scale, 0);
    }
}
