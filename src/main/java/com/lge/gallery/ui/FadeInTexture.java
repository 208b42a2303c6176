/*
 * Wraps a BasicTexture and draws it blended with a solid color whose weight falls from 1 to 0 over
 * DURATION milliseconds after the start time, then draws the texture plainly. Both draw paths
 * (full quad and cropped mesh) ask isAnimating(), which switches off for good once enough time has
 * passed. A one-shot DrawListener fires once the color weight drops to 0.7 or below, or on the
 * first plain draw after the fade. The listener is cleared before it is called, so each listener
 * set runs at most once.
 */
package com.lge.gallery.ui;

import android.os.SystemClock;

import com.lge.gallery.common.Utils;

public class FadeInTexture implements Texture {
    /**
     * Fade length in milliseconds, compared against differences of SystemClock.uptimeMillis().
     */
    private static final int DURATION = 90;

    private final int mColor; // the color to fade out.
    private final BasicTexture mTexture;
    /**
     * Must come from the same clock as now(); a start time in the future keeps the ratio clamped
     * at 1, so the solid color is shown until that time.
     */
    private final long mStartTime;
    private final int mWidth;
    private final int mHeight;
    private final boolean mIsOpaque;

    /**
     * One-shot listener; draw() and drawCropped() null it out before calling it.
     */
    private DrawListener mDrawListener;

    private boolean mIsAnimating;

    @Override
    public void setDrawListener(DrawListener listener) {
        mDrawListener = listener;
    }

    public FadeInTexture(int color, BasicTexture texture) {
        this(color, texture, now());
    }

    public FadeInTexture(int color, BasicTexture texture, long startTime) {
        mColor = color;
        mTexture = texture;
        // Size and opacity are captured once here, so later changes to the wrapped texture are not
        // reflected by getWidth/getHeight/isOpaque.
        mWidth = mTexture.getWidth();
        mHeight = mTexture.getHeight();
        mIsOpaque = mTexture.isOpaque();
        mStartTime = startTime;
        mIsAnimating = true;
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y) {
        draw(canvas, x, y, mWidth, mHeight);
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        if (isAnimating()) {
            // The ratio is the weight of mColor; at 27 ms elapsed, r is 0.3 and the ratio is 0.7,
            // which already satisfies the listener test below.
            float ratio = getRatio();
            canvas.drawMixed(mTexture, mColor, ratio, x, y, w, h);

            if ((null != mDrawListener) && (ratio <= 0.7)) {
                // The field is cleared before the call, so a listener that draws again or sets a
                // new listener is not run twice.
                DrawListener listener = mDrawListener;
                mDrawListener = null;
                listener.onDrawTexture();
            }
        } else {
            mTexture.draw(canvas, x, y, w, h);
            if (null != mDrawListener) {
                DrawListener listener = mDrawListener;
                mDrawListener = null;
                listener.onDrawTexture();
            }
        }
    }

    @Override
    public void drawCropped(GLCanvas canvas, int x, int y, int w, int h,
            float croppedRatioX, float croppedRatioY, float scaleUpRatio) {
        // If the cropped buffers cannot be prepared, nothing is drawn and the listener is not
        // fired.
        if (!mTexture.prepareCroppedBuffers(canvas, x, y, w, h, croppedRatioX, croppedRatioY,
                scaleUpRatio)) {
            return;
        }
        int[] xyBufferIndex = mTexture.getXyBuffer();
        int[] uvBufferIndex = mTexture.getUvBuffer();

        if (xyBufferIndex == null || uvBufferIndex == null) {
            return;
        }

        if (isAnimating()) {
            float ratio = getRatio();
            // Only the first index of each buffer array is passed to the mixed mesh draw.
            canvas.drawMixedMesh(mTexture, mColor, ratio, x, y, w, h, xyBufferIndex[0],
                    uvBufferIndex[0]);

            if ((null != mDrawListener) && (ratio <= 0.7)) {
                DrawListener listener = mDrawListener;
                mDrawListener = null;
                listener.onDrawTexture();
            }
        } else {
            mTexture.drawCropped(canvas, x, y, w, h, croppedRatioX, croppedRatioY, scaleUpRatio);
            if (null != mDrawListener) {
                DrawListener listener = mDrawListener;
                mDrawListener = null;
                listener.onDrawTexture();
            }
        }
    }

    @Override
    public boolean isOpaque() {
        return mIsOpaque;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    public boolean isAnimating() {
        // This latches: once mIsAnimating is false it never becomes true again for this instance.
        if (mIsAnimating && (now() - mStartTime) >= DURATION) {
            mIsAnimating = false;
        }
        return mIsAnimating;
    }

    private float getRatio() {
        // At 45 ms elapsed, r is 0.5 and the result is 0.5; past 90 ms, 1 - r is negative and is
        // clamped to 0.
        float r = (now() - mStartTime) / (float) DURATION;
        return Utils.clamp(1 - r, 0f, 1f);
    }

    public static long now() {
        return SystemClock.uptimeMillis();
    }
}
