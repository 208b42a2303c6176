package com.lge.gallery.ui;

import android.graphics.Rect;
import android.opengl.Matrix;

/**
 * The 3D overscroll effect of a slot view: pulling the content past an end, or reaching an end in
 * a fling, bends the slots near that end like a sheet of paper; released, they spring back flat.
 * Pull distances and velocities are taken relative to the longer side of the view.
 */
public class Paper {
    // How fast the bend grows with the pull before it levels off.
    private static final float ROTATE_FACTOR = 4f;
    private static final float MAX_ANGLE = 90f;

    private final EdgeAnimation mAnimationStart = new EdgeAnimation();
    private final EdgeAnimation mAnimationEnd = new EdgeAnimation();
    private int mWidth;
    private int mHeight;
    private final float[] mMatrix = new float[16];

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    private int getLength() {
        return Math.max(1, Math.max(mWidth, mHeight));
    }

    /**
     * distance is the part of a drag that went past the start (negative) or the end (positive).
     */
    public void overScroll(float distance) {
        distance /= getLength();
        if (distance < 0) {
            mAnimationStart.onPull(-distance);
        } else {
            mAnimationEnd.onPull(distance);
        }
    }

    /**
     * A fling reached the start (positive velocity) or the end (negative velocity).
     */
    public void edgeReached(float velocity) {
        velocity /= getLength();
        if (velocity < 0) {
            mAnimationEnd.onAbsorb(-velocity);
        } else {
            mAnimationStart.onAbsorb(velocity);
        }
    }

    public void onRelease() {
        mAnimationStart.onRelease();
        mAnimationEnd.onRelease();
    }

    /**
     * Moves the effect to the current time; true while the paper is bent.
     */
    public boolean advanceAnimation() {
        boolean start = mAnimationStart.update();
        boolean end = mAnimationEnd.update();
        return start || end;
    }

    /**
     * The matrix that draws the slot of rect, in content coordinates scrolled by scrollX and
     * scrollY, bent by the effect. It also moves the slot to its place.
     */
    public float[] getTransform(Rect rect, float scrollX, float scrollY, boolean wide) {
        float start = mAnimationStart.getValue();
        float end = mAnimationEnd.getValue();
        int length = wide ? mWidth : mHeight;
        float onScreen = wide ? rect.centerX() - scrollX : rect.centerY() - scrollY;

        // The pull of each end weighs on a slot less the farther it is from that end.
        float x = onScreen + length / 4f;
        float range = 3f * length / 2f;
        float t = range <= 0 ? 0f : ((range - x) * start - x * end) / range;
        // Levels t off to (-1, 1): f(t) = (1 / (1 + e^-kt) - 0.5) * 2.
        t = (1 / (1 + (float) Math.exp(-t * ROTATE_FACTOR)) - 0.5f) * 2;

        float[] m = mMatrix;
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, rect.centerX(), rect.centerY(), 0);
        if (wide) {
            Matrix.rotateM(m, 0, t * MAX_ANGLE, 0, 1, 0);
        } else {
            Matrix.rotateM(m, 0, -t * MAX_ANGLE, 1, 0, 0);
        }
        Matrix.translateM(m, 0, -rect.width() / 2f, -rect.height() / 2f, 0);
        return m;
    }

    /**
     * The bend of one end, from 0 to 1: it follows a pull, jumps up on an absorbed fling, and
     * eases back to 0 once released.
     */
    private static class EdgeAnimation {
        private static final int STATE_IDLE = 0;
        private static final int STATE_PULL = 1;
        private static final int STATE_ABSORB = 2;
        private static final int STATE_RELEASE = 3;

        private static final int ABSORB_DURATION = 200; // ms
        private static final int RELEASE_DURATION = 500; // ms
        // The bend a fling of one view length per second gives.
        private static final float ABSORB_SCALE = 0.1f;

        private int mState = STATE_IDLE;
        private float mValue;
        private float mValueStart;
        private float mValueFinish;
        private long mStartTime;

        void onPull(float delta) {
            mValue = Math.min(1f, mValue + delta);
            mState = STATE_PULL;
        }

        void onAbsorb(float velocity) {
            start(STATE_ABSORB, Math.min(1f, Math.max(mValue, velocity * ABSORB_SCALE)));
        }

        void onRelease() {
            if (mState == STATE_PULL) {
                start(STATE_RELEASE, 0f);
            }
        }

        private void start(int state, float finish) {
            mState = state;
            mValueStart = mValue;
            mValueFinish = finish;
            mStartTime = AnimationTime.get();
        }

        // Returns true while the end is bent or moving.
        boolean update() {
            if (mState == STATE_ABSORB || mState == STATE_RELEASE) {
                int duration = mState == STATE_ABSORB ? ABSORB_DURATION : RELEASE_DURATION;
                float t = Math.min(1f, (float) (AnimationTime.get() - mStartTime) / duration);
                // Decelerating toward the finish value.
                float eased = 1f - (1f - t) * (1f - t);
                mValue = mValueStart + (mValueFinish - mValueStart) * eased;
                if (t >= 1f) {
                    if (mState == STATE_ABSORB) {
                        start(STATE_RELEASE, 0f);
                    } else {
                        mState = STATE_IDLE;
                        mValue = 0f;
                    }
                }
            }
            return mState != STATE_IDLE || mValue != 0f;
        }

        float getValue() {
            return mValue;
        }
    }
}
