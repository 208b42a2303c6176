/*
 * Process-wide singleton that animates a change of grid date format as a cross-fade with zoom,
 * from a snapshot of the old screen to live frames of the new one. set records the target format,
 * the focus point and a scale ratio taken from the two formats' column counts, then asks for a
 * capture. The next render copies the screen as the previous texture and tells the listener the
 * change is prepared. When a previous texture exists and no animation is set, render starts the
 * animation and copies each frame as the current texture while blending the two. When the
 * animation ends, both textures are recycled.
 */
package com.lge.gallery.ui;

import android.util.Log;

import com.lge.gallery.anim.FloatAnimation;
import com.lge.gallery.util.TimestampConstants;

import javax.microedition.khronos.opengles.GL11;

public class TimestampPinchTransitionManager {

    private static final int ANIMATION_DURATION = 400; // ms

    private static final String TAG = "TimestampPinchTransitionManager";

    private static TimestampPinchTransitionManager sManager;

    /**
     * Synchronized lazy creation gives every caller the same instance.
     */
    public static synchronized TimestampPinchTransitionManager getInstance() {
        if (sManager == null) {
            sManager = new TimestampPinchTransitionManager();
        }
        return sManager;
    }

    /**
     * Drops the capture request and captured state; render calls this once the listener has been
     * told the change is prepared.
     */
    public void clearFlag() {
        mCaptured = false;
        mNeedCapture = false;
    }

    private DateFormatChangedListener mListener;
    private BasicTexture mPreviousTexture = null;
    private BasicTexture mCurrentTexture = null;
    private FloatAnimation mAnimation = null;
    /**
     * Slot index and offset from the last accepted set call, read back through getHintIndex and
     * getHintOffset.
     */
    private int mHintIndex = -1;
    private int mHintOffset = 0;

    private boolean mCaptured;
    private boolean mNeedCapture;

    private TimestampConstants.DateFormat mDateFormat;
    private float mScale;
    private boolean mIsScaleUp;
    private int mFocusPosX;
    private int mFocusPosY;
    private boolean mInSelectionMode;

    public void setDateFormatChangedListener(DateFormatChangedListener listener) {
        mListener = listener;
    }

    public void set(TimestampConstants.DateFormat zoomStart,
            TimestampConstants.DateFormat zoomEnd, boolean isPortrait, int index, int hintOffs,
            int focusX, int focusY) {
        // Requests are ignored while an animation runs or in selection mode.
        if (!isActive() && !mInSelectionMode) {
            mDateFormat = zoomEnd;
            mHintIndex = index;
            mHintOffset = hintOffs;
            mFocusPosX = focusX;
            mFocusPosY = focusY;
            int beforeColumnCount = TimestampConstants
                    .getTimestampColumnCount(zoomStart, isPortrait);
            int afterColumnCount = TimestampConstants.getTimestampColumnCount(
                    zoomEnd, isPortrait);

            // Example: 4 to 2 columns gives mIsScaleUp true and mScale 2; 2 to 4 gives mScale 2
            // with mIsScaleUp false. For positive counts mScale is at least 1.
            mIsScaleUp = afterColumnCount < beforeColumnCount;
            mScale = mIsScaleUp ? (float) beforeColumnCount
                    / afterColumnCount : (float) afterColumnCount
                    / beforeColumnCount;
            mNeedCapture = true;
            if (mListener != null) {
                mListener.invalidate();
            }
        }
    }

    public void startAnimation() {
        // No animation starts without a captured previous screen.
        if (mPreviousTexture != null) {
            FloatAnimation animation = new FloatAnimation(0.f, 1.f,
                    ANIMATION_DURATION);
            animation.start();
            mAnimation = animation;
        }
    }

    public boolean isActive() {
        return mAnimation != null && mAnimation.isActive();
    }

    public boolean isAvailable() {
        // True between a successful capture and the start of the animation.
        return mAnimation == null && mPreviousTexture != null;
    }

    private void reset() {
        recycle(mPreviousTexture);
        mPreviousTexture = null;
        recycle(mCurrentTexture);
        mCurrentTexture = null;
        mAnimation = null;
    }

    private void recycle(BasicTexture texture) {
        if (texture != null) {
            texture.recycle();
        }
    }

    private boolean copyTexture(GLCanvas canvas, int x, int y, int width,
            int height, boolean current) {
        BasicTexture copy = canvas.copyTexture(x, y, width, height);
        if (current) {
            // A failed copy keeps the last current texture so the fade still has something to
            // draw.
            if (copy != null) {
                recycle(mCurrentTexture);
                mCurrentTexture = copy;
            }
        } else {
            boolean captured = false;
            // Capturing the previous frame first discards both old textures and any finished
            // animation; the return value says whether the copy succeeded.
            reset();
            mPreviousTexture = copy;
            captured = mPreviousTexture == null ? false : true;
            return captured;
        }
        return true;
    }

    public boolean render(GLCanvas canvas, int x, int y, int width, int height) {
        if (isAvailable()) {
            startAnimation();
        }
        // While animating, the newly rendered frame is grabbed and drawn over by the blend, and
        // true is returned.
        if (isActive()) {
            copyTexture(canvas, 0, 0, width, height, true);
            renderFade(canvas, 0, 0, width, height);
            return true;
        } else if (mNeedCapture && !mCaptured) {
            if (copyTexture(canvas, 0, 0, width, height, false)) {
                mCaptured = true;
            }
            if (mCaptured) {
                if (mListener != null) {
                    mListener.onDateFormatChangePrepared(mDateFormat, 1);
                    clearFlag();
                }
                return false;
            }
            return true;
        }
        return false;
    }

    private void renderFade(GLCanvas canvas, int x, int y, int w, int h) {
        float progress = mAnimation.get(); // from 0 to 1

        GL11 gl = canvas.getGLInstance();
        // Additive blending over a black fill makes the two layers, weighted 1 - progress and
        // progress, sum to a full image.
        gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE);
        canvas.fillRect(0, 0, w, h, 0xFF000000);

        try {
            canvas.save(6);
            if (mIsScaleUp) {
                // The old frame grows from 1 to mScale about the focus point, because translating
                // by focus × (1 - scale) keeps that point fixed. Example: focus 540 and scale 2
                // give a move of -540, so 540 maps to -540 + 1080 = 540.
                float currScale = 1f + (mScale - 1f) * progress;
                float moveX = mFocusPosX - w * currScale * ((float) mFocusPosX / w);
                float moveY = mFocusPosY - h * currScale * ((float) mFocusPosY / h);
                canvas.translate(moveX, moveY);
                canvas.scale(currScale, currScale, 0f);
            }
            canvas.drawTranslucentTexture(mPreviousTexture, 0, 0, w, h,
                    1 - progress);
            canvas.restore();
        } catch (RuntimeException e) {
            Log.i(TAG, e.toString());
        }

        canvas.save(6);
        if (!mIsScaleUp) {
            // When zooming out, the new frame instead shrinks from mScale to 1 about the same
            // focus point.
            float currScale = 1f + (mScale - 1f) * (1 - progress);
            float moveX = mFocusPosX - w * currScale * ((float) mFocusPosX / w);
            float moveY = mFocusPosY - h * currScale * ((float) mFocusPosY / h);
            canvas.translate(moveX, moveY);
            canvas.scale(currScale, currScale, 0f);
        }
        canvas.drawTranslucentTexture(mCurrentTexture, 0, 0, w, h, progress);
        canvas.restore();

        // Restores the usual premultiplied-alpha blend before other drawing.
        gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // When the animation reports it has finished, the textures and the animation are dropped,
        // which ends the transition.
        if (!mAnimation.calculate(canvas.currentAnimationTimeMillis())) {
            reset();
        }
    }

    public int getHintIndex() {
        return mHintIndex;
    }

    public int getHintOffset() {
        return mHintOffset;
    }

    public void setSelectionMode(boolean selectionMode) {
        mInSelectionMode = selectionMode;
    }
}
