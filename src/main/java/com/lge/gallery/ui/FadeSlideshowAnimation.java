/*
 * Slideshow animation that fades a picture through canvas alpha and places it centered in the
 * view, scaled to fit. The progress value is stored unchanged, so the fade tracks elapsed time
 * linearly.
 */
package com.lge.gallery.ui;

import java.util.Random;

public class FadeSlideshowAnimation extends SlideshowAnimationBase {

    private static final String TAG = "FadeSlideshowAnimation";

    public FadeSlideshowAnimation(int w, int h, Random rand, int duration) {
        super(w, h, rand, duration);
	}

    @Override
    public void applyTransitionEffect(GLCanvas canvas, float f) {
        canvas.setAlpha(f);
    }

    @Override
    public void apply(GLCanvas canvas) {
        // The ratio below fits the whole picture; for a 2000x1000 image in a 1000x1000 view it is
        // min(0.5, 1) = 0.5.
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        //Limit the zoom ratio to 4.
        float ratio = Math.min(4f, Math.min((float) viewWidth / mWidth,
                (float) viewHeight / mHeight));
        // Integer division happens before the float conversion, so an odd view size loses half a
        // pixel.
        float centerX = viewWidth / 2;
        float centerY = viewHeight / 2;
        canvas.translate(centerX, centerY, 0f);
        canvas.scale(ratio, ratio, 0f);
    }

    @Override
    public int getCanvasSaveFlags() {
        return 4;
    }

    @Override
    protected void onCalculate(float progress) {
        // No easing is applied; the progress is kept exactly as passed in.
        mProgress = progress;
    }

}
