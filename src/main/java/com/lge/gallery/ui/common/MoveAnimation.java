/*
 * Translates a GLCanvas along a straight line. onCalculate() interpolates the offset linearly from
 * start to end, and apply() translates by the current offset.
 */
package com.lge.gallery.ui.common;

import com.lge.gallery.anim.CanvasAnimation;
import com.lge.gallery.ui.GLCanvas;

public class MoveAnimation extends CanvasAnimation {
    private final float mStartX;
    private final float mStartY;
    private final float mEndX;
    private final float mEndY;

    private float mCurrentX;
    private float mCurrentY;

    public MoveAnimation(float toX, float toY) {
        // Starts from the origin, so only the target offset is given.
        this(0, toX, 0, toY);
    }

    public MoveAnimation(float fromX, float toX, float fromY, float toY) {
        mStartX = fromX;
        mEndX = toX;
        mStartY = fromY;
        mEndY = toY;
        mCurrentX = fromX;
        mCurrentY = fromY;
    }

    @Override
    public int getCanvasSaveFlags() {
        return 4;
    }

    @Override
    protected void onCalculate(float progress) {
        mCurrentX = mStartX + (mEndX - mStartX) * progress;
        mCurrentY = mStartY + (mEndY - mStartY) * progress;
    }

    @Override
    public void apply(GLCanvas canvas) {
        canvas.translate(mCurrentX, mCurrentY);
    }
}
