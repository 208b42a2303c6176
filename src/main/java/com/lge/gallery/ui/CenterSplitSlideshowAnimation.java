/*
 * Builds a slideshow transition where the new image arrives as two halves clipped by glScissor,
 * which slide together from positions chosen by the split type and then zoom as one picture.
 * applyTransitionEffect maps progress to phase: the incoming image uses progress directly, while
 * the outgoing one (isPrev) uses 1 - progress and sets alpha from 0.5 up to 1 as progress goes
 * from 0 to 1. apply then picks the left part, the right part or the full-screen zoom from phase.
 * The split type is static, so the last instance built sets it for all instances.
 */
package com.lge.gallery.ui;

import java.util.Random;

import javax.microedition.khronos.opengles.GL11;

public class CenterSplitSlideshowAnimation extends SlideshowAnimationBase {

    private static final float EXPAND_RATIO = 1.2f;

    private static final int CENTER_SPLIT_HORIZONTAL = 0;
    private static final int CENTER_SPLIT_VERTICAL_1 = 1;
    private static final int CENTER_SPLIT_VERTICAL_2 = 2;

    private float phase = 0f;
    private static int sType = CENTER_SPLIT_VERTICAL_1;
    private float mSavedProgress;
    private float mProgressDiff;
    private int mProgressCount;

    public CenterSplitSlideshowAnimation(int width, int height, Random rand, int duration,
            int type, int rotation) {
        super(width, height, rand, duration);
        sType = type;
    }

    @Override
    public void applyTransitionEffect(GLCanvas canvas, float progress) {
        // For the outgoing image, progress 0 gives phase 1 at alpha 0.5.
        if (isPrev) {
            phase = -(progress-1);
            canvas.setAlpha(0.5f + (progress)/2);
        } else {
            phase = progress;
        }
    }

    @Override
    public void apply(GLCanvas canvas) {
        int viewW = view.getWidth();
        int viewH = view.getHeight();

        // Scaled to fill the view on both axes, cropping the overflow. A 2000x1000 image in a
        // 1000x1000 view gets max(0.5, 1.0) = 1.0.
        float bitScale = Math.max((float) viewW / mWidth, (float) viewH / mHeight);

        float cx = viewW / 2;
        float cy = viewH / 2;
        GL11 gl = canvas.getGLInstance();
        if (!isPrev) {
            if (Float.compare(phase,1f) == 0) {
                gl.glScissor(0, view.mBounds.top, viewW, viewH);
                if (mProgress > 0.33) {
                    // The zoom runs from progress 0.33 up to EXPAND_RATIO. At 0.66 the scale is 1
                    // + 0.33 * 0.2 / 0.66 = 1.1, and near 0.99 it is about 1.2.
                    bitScale = bitScale * (1 + ((mProgress - 0.33f) * (EXPAND_RATIO - 1) / 0.66f));
                    // Keeps the last progress and the step per frame so the outgoing branch can
                    // carry the zoom forward.
                    mProgressDiff = mProgress - mSavedProgress;
                    mSavedProgress = mProgress;
                    mProgressCount = 0;
                }

            } else if (phase < 0) {
               applyLeftApart(canvas, viewW, viewH);
               return;
            } else {
               applyRightPart(canvas, viewW, viewH);
               return;
            }
        } else {
            gl.glScissor(0, view.mBounds.top, viewW, viewH);
            mProgressCount ++;
            // The zoom is extrapolated from the saved progress by one saved step per frame. Saved
            // 0.9, step 0.02 and count 3 act as progress 0.96.
            bitScale = bitScale * (1 + ((mSavedProgress + mProgressDiff * mProgressCount - 0.33f) * (EXPAND_RATIO - 1) / 0.66f));
        }

        // Fit to the screen.
        canvas.translate(cx, cy, 0);  // center of screen
        canvas.scale(bitScale, bitScale, 0);

    }

    private void applyLeftApart(GLCanvas canvas, int viewW, int viewH) {
        GL11 gl = canvas.getGLInstance();

        float bitScale = Math.max((float) viewW / mWidth, (float) viewH / mHeight);
        float cx = viewW/2;
        float cy = viewH/2;
        switch(sType) {
        case CENTER_SPLIT_HORIZONTAL:
            // At phase -2 the clip is half the view wide and cx is unchanged; the half moves
            // sideways as phase changes.
            int left = (int) ((phase + 3) * .5 * viewW);
            gl.glScissor(0, view.mBounds.top, left, viewH);
            cx += (int)((phase + 2)*viewW/2f);
            break;
        case CENTER_SPLIT_VERTICAL_1:
            gl.glScissor(0, view.mBounds.top, (int)( viewW/2), viewH);
            // The offset is zero at phase -2, and the image is pushed down by a full view height
            // per unit of phase away from it.
            cy += (phase + 2)*viewH;

            break;
        case CENTER_SPLIT_VERTICAL_2:
            int top = (int) (-1*(phase + 3) * .5 * viewH);
            gl.glScissor(0, view.mBounds.top, viewW, top);
            cy += (phase + 2)*viewH * - 1;
            break;
        }

        // Fit to the screen.
        canvas.translate(cx, cy, 0);  // center of screen
        canvas.scale(bitScale, bitScale, 0);
    }

    private void applyRightPart(GLCanvas canvas, int viewW, int viewH) {
        GL11 gl = canvas.getGLInstance();
        float bitScale = Math.max((float) viewW / mWidth, (float) viewH / mHeight);
        float cx = viewW/2;
        float cy = viewH/2;

        switch(sType) {
        case CENTER_SPLIT_HORIZONTAL:
            // At phase 0 the clip starts at the middle and cx is unchanged; at phase -1 it starts
            // at the left edge.
            int left = (int) ((phase + 1) * .5 * viewW);
            gl.glScissor(left, view.mBounds.top, viewW - left, viewH);
            cx += (phase)*viewW/2f;
            break;
        case CENTER_SPLIT_VERTICAL_1:
            gl.glScissor(viewW/2, view.mBounds.top, viewW,(int) ((phase*2 -1)*viewH));
            cy += (phase)*viewH;
            break;
        case CENTER_SPLIT_VERTICAL_2:
            int top = (int) (-1*(phase + 1) * .5 * viewH);
            gl.glScissor(viewW/2, view.mBounds.top, viewW, viewH - top);
            cy += (phase)*viewH * -1;
            break;
        }
        // Fit to the screen.
        canvas.translate(cx, cy, 0);  // center of screen
        canvas.scale(bitScale, bitScale, 0);
    }


    @Override
    protected void onCalculate(float progress) {
        // Stored for apply, which reads it for the zoom once phase reaches 1.
        mProgress = progress;
    }

    @Override
    public int getCanvasSaveFlags() {
        return 4;
    }
}
