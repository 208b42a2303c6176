/*
 * Timed easing animations for screen transitions: each one maps linear progress through an ease
 * curve from 0 to 1 in onCalculate. Its apply method then turns that value into a translate and a
 * scale on the canvas. FadeMotionAnimation only picks a curve; GatheringAnimation shrinks a rect
 * into a fixed box around a center point. FloatingAnimation moves a start rect onto a target rect
 * and derives per-axis factors used to keep content square. The constants share timing between
 * them.
 */
package com.lge.gallery.ui;

import android.graphics.Rect;

import com.lge.gallery.LGConfig;
import com.lge.gallery.anim.Animation;
import com.lge.gallery.anim.ease.BaseEase;
import com.lge.gallery.anim.ease.ExpoEaseIn;
import com.lge.gallery.anim.ease.ExpoEaseInOut;
import com.lge.gallery.anim.ease.ExpoEaseOut;
import com.lge.gallery.anim.ease.SineEaseInOut;

public class TransitionAnimations {
    public static final int TRANSITION_DURATION = 400;
    public static final int FADE_MOTION_DURATION = 400;
    /**
     * Fade length depends on a feature flag.
     */
    public static final int FADE_DURATION = LGConfig.Feature.ADVANCED_ANIMATION_FOR_DETAIL ? 200 : 30;
    /**
     * Fraction of the transition before the fade starts: (400 - 200) / 400 = 0.5, or (400 - 30) /
     * 400 = 0.925.
     */
    public static final float POINT_OF_FADE = (float) (TRANSITION_DURATION - FADE_DURATION) / TRANSITION_DURATION;
    public static final float FADE_IGNORE_RATIO = 0.05f;

    public static final int EXPO_IN_MOTION = 0;
    public static final int EXPO_INOUT_MOTION = 1;
    public static final int SINE_INOUT_MOTION = 2;

    public static class FadeMotionAnimation extends MotionAnimation {
        public FadeMotionAnimation(int duration) {
            this(SINE_INOUT_MOTION, duration);
        }

        public FadeMotionAnimation(int motionType, int duration) {
            super(duration);
            // Any type other than the two expo values, SINE_INOUT_MOTION included, uses the sine
            // in-out curve.
            switch (motionType) {
                case EXPO_IN_MOTION:
                    mMotion = new ExpoEaseIn(duration);
                    break;
                case EXPO_INOUT_MOTION:
                    mMotion = new ExpoEaseInOut(duration);
                    break;
                default:
                    mMotion = new SineEaseInOut(duration);
                    break;
            }
        }
    }

    public static class MotionAnimation extends Animation {
        protected BaseEase mMotion;
        protected float mProgress;

        public MotionAnimation(int duration) {
            setDuration(duration);
        }

        @Override
        protected void onCalculate(float progress) {
            // The ease maps progress onto the range 0 to 1; get returns the last value, 0 before
            // the first calculation.
            mProgress = mMotion.evaluate(progress, 0, 1);
        }

        public float get() {
            return mProgress;
        }
    }

    public static class GatheringAnimation extends MotionAnimation {
        public static final int DURATION = 500;
        private RelativePosition mCenter;
        private int mWidth;
        private int mHeight;
        private int mLeft;
        private int mTop;

        public GatheringAnimation(RelativePosition center, int width, int height) {
            super(DURATION);
            mCenter = center;
            mMotion = new ExpoEaseOut(DURATION);
            mWidth = width;
            mHeight = height;
            // The target box has the given size and is centered on the point; integer division
            // drops half a pixel on odd sizes.
            mLeft = (int) (center.getX() - (width / 2));
            mTop = (int) (center.getY() - (height / 2));
        }

        public void apply(GLCanvas canvas, Rect from) {
            // Inverted so 1 shows the full from rect and 0 the target box; values above 0.995 snap
            // to 1 so the start is drawn exactly.
            float progress = 1 - get();
            if (Float.compare(progress, 0.995f) > 0) progress = 1.0f;

            int fromWidth = from.width();
            int fromHeight = from.height();
            // E.g. box width 100, from width 300, progress 0.5 gives 200 and scaleX 2.0, so left =
            // mLeft - 50 plus half the center gap.
            int currentWidth = (int) (mWidth + (fromWidth - mWidth) * progress);
            int currentHeight = (int) (mHeight + (fromHeight - mHeight) * progress);

            float scaleX = (float) currentWidth / mWidth;
            float scaleY = (float) currentHeight / mHeight;
            float currentLeft = mLeft + (mWidth - (mWidth * scaleX)) / 2
                    + ((from.centerX() - mCenter.getX()) * progress);
            float currentTop = mTop + (mHeight - (mHeight * scaleY)) / 2
                    + ((from.centerY() - mCenter.getY()) * progress);

            // Translating before scaling keeps the computed left and top in unscaled pixels.
            canvas.translate(currentLeft, currentTop);
            canvas.scale(scaleX, scaleY, 0.0F);
        }

        public boolean isSquare() {
            return mWidth == mHeight;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }

    public static class FloatingAnimation extends SlotView.SlotAnimation {
        private BaseEase mMotion;
        private int mKind;
        private Rect mStart;
        private Rect mTarget;
        private float mValue;

        public float mScaleXForSquare;
        public float mScaleYForSquare;
        public float mTransitonXForSquare;
        public float mTransitonYForSquare;

        public FloatingAnimation(int motionType, Rect from, Rect to) {
            // Rects are copied, so later changes by the caller do not move the animation.
            super(null, TRANSITION_DURATION);

            mStart = new Rect(from);
            mTarget = new Rect(to);

            mMotion = new ExpoEaseOut(TRANSITION_DURATION);
            mKind = motionType;
        }

        @Override
        public void apply(GLCanvas canvas, int index, Rect target) {
        }

        public void apply(GLCanvas canvas) {
            Rect from = mStart;
            Rect to = mTarget;
            float fromWidth = from.width();
            float toWidth = to.width();
            float fromHeight = from.height();
            float toHeight = to.height();

            // Transforms are relative to the target rect: at value 0 they map the target onto the
            // from rect, and at value 1 the offset is 0 and the scale 1.
            float revValue = 1 - mValue;
            // A zero-sized target would divide by zero, so nothing is applied and the square
            // fields keep their previous values.
            if (Float.compare(toWidth, 0f) != 0 && Float.compare(toHeight, 0f) != 0) {
                float currentWidth = fromWidth - ((fromWidth - toWidth) * mValue);
                float currentHeight = fromHeight - ((fromHeight - toHeight) * mValue);
                float currentLeft = ((from.centerX() - to.centerX()) * revValue)
                        - ((currentWidth - toWidth) / 2);
                float currentTop = ((from.centerY() - to.centerY()) * revValue)
                        - ((currentHeight - toHeight) / 2);
                canvas.translate(currentLeft, currentTop);

                float currentScaleX = currentWidth / toWidth;
                float currentScaleY = currentHeight / toHeight;
                canvas.scale(currentScaleX, currentScaleY, 0.0f);

                // For expo in-out, the axis scaled more gets the larger of 1/scaleX and 1/scaleY
                // and the other axis 1; the offsets re-center the result. E.g. scales 2 and 1.5
                // give an X factor of 0.667.
                if (mKind == EXPO_INOUT_MOTION) {
                    if (Float.compare(currentScaleX, currentScaleY) >= 0) {
                        mScaleXForSquare = Math.max(1.0f / currentScaleX, 1.0f / currentScaleY);
                        mScaleYForSquare = 1.0f;
                    } else {
                        mScaleXForSquare = 1.0f;
                        mScaleYForSquare = Math.max(1.0f / currentScaleX, 1.0f / currentScaleY);
                    }
                    mTransitonXForSquare = (toWidth - mScaleXForSquare * toWidth) / 2;
                    mTransitonYForSquare = (toHeight - mScaleYForSquare * toHeight) / 2;
                } else {
                    mScaleXForSquare = 1.0f;
                    mScaleYForSquare = 1.0f;
                    mTransitonXForSquare = 0.0f;
                    mTransitonYForSquare = 0.0f;
                }
            }
        }

        @Override
        protected void onCalculate(float progress) {
            // mProgress keeps raw linear time while mValue holds the eased value used for drawing.
            mProgress = progress;
            mValue = mMotion.evaluate(progress, 0.0f, 1.0f);
        }

        public float getProgress() {
            return mProgress;
        }

        public float getValue() {
            return mValue;
        }

        public float getScaleXForSquare(int rotation) {
            // Multiples of 180 keep the axes; other rotations such as 90 or 270 swap X and Y.
            return (rotation % 180 == 0) ? mScaleXForSquare : mScaleYForSquare;
        }

        public float getScaleYForSquare(int rotation) {
            return (rotation % 180 == 0) ? mScaleYForSquare : mScaleXForSquare;
        }

        public float getTransitionXForSquare(int rotation) {
            return (rotation % 180 == 0) ? mTransitonXForSquare : mTransitonYForSquare;
        }

        public float getTransitionYForSquare(int rotation) {
            return (rotation % 180 == 0) ? mTransitonYForSquare : mTransitonXForSquare;
        }
    }
}
