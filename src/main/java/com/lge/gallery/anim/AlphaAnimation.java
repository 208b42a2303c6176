package com.lge.gallery.anim;

import com.lge.gallery.ui.GLCanvas;

/**
 * Fades a view: multiplies the canvas alpha by a value running from one alpha to another.
 */
public class AlphaAnimation extends CanvasAnimation {
    // The canvas save flag of the alpha (the matrix is 4).
    private static final int SAVE_FLAG_ALPHA = 2;

    private final float mStartAlpha;
    private final float mEndAlpha;
    private float mCurrentAlpha;

    public AlphaAnimation(float from, float to) {
        mStartAlpha = from;
        mEndAlpha = to;
        mCurrentAlpha = from;
    }

    @Override
    public void apply(GLCanvas canvas) {
        canvas.setAlpha(canvas.getAlpha() * mCurrentAlpha);
    }

    @Override
    public int getCanvasSaveFlags() {
        return SAVE_FLAG_ALPHA;
    }

    @Override
    protected void onCalculate(float progress) {
        mCurrentAlpha = mStartAlpha + (mEndAlpha - mStartAlpha) * progress;
    }
}
