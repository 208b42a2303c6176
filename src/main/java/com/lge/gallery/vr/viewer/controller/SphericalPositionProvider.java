package com.lge.gallery.vr.viewer.controller;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Turns drag, fling and zoom input into pitch, yaw, fov and z on one VirtualCamera. In fixed mode
 * z stays at 0, fov is 120, and input-driven updates do nothing.
 */
public class SphericalPositionProvider {
    private static final float FLING_UNIT = 1200;
    private static final float MAX_Z = 0f;
    private static final float FLING_DECREASE_FACTOR = 0.95f;
    private static final float FLING_MIN = 0.1f;

    private float mRemainPitch;
    private float mRemainYaw;
    private final float mRadius;
    private float mMinZ;
    private final float mMaxDistance;
    private final float mMinDistance;
    private MyScaleAnimator mScaleAnim = new MyScaleAnimator();
    private boolean mIsFixed;
    private final float mDefaultZ;

    private VirtualCamera mCamera;

    public SphericalPositionProvider(float radius, boolean isFixed) {
        mIsFixed = isFixed;
        mRadius = radius;

        // Closest allowed z, 1.7 radii inward. It is computed before mMaxDistance so that value
        // uses the deepest z. Fixed mode then overrides it with 0.
        mMinZ = -(radius * 1.7f);
        VirtualCamera.Builder builder = new VirtualCamera.Builder();
        mCamera = builder.setMinFov(60)
                .setMaxFov(120).setFov(60)
                .setMaxYaw(360).setMinYaw(0)
                .setMaxPitch(90).setMinPitch(-90)
                .create();

        mMinDistance = 60;
        // Distance at max fov and deepest z. With radius 1: 120 - (-1.7 * 120) / 1 = 324.
        mMaxDistance = computeCurrentDistance(mCamera.getMaxFov(), mMinZ);

        if (isFixed) {
            mMinZ = MAX_Z;
            mDefaultZ = MAX_Z;
            mCamera.setZ(mDefaultZ);
            mCamera.setFov(120);
        } else {
            // Default z is a third of the way toward the deepest z... with radius 1.5, z = -1.
            // Distance = 120 - (-1 * 120) / 1.5 = 200, which lands in adjustDistance's fov band.
            mDefaultZ = -(radius / 1.5f);
            float defaultDistance = computeCurrentDistance(120, mDefaultZ);
            adjustDistance(defaultDistance);
        }
    }

    public SphericalPositionProvider(float radius) {
        this(radius, false);
    }


    /**
     * Update your pitch and yaw or fov with this new time
     *
     * @param curTimeInMillis The time in milliseconds that your position should be set to.
     * @return True if the position has changed as a result of this update call.
     */
    public boolean updatePosition(long curTimeInMillis) {
        if (!mIsFixed) {
            boolean positionUpdated;

            calculateRemained();

            mCamera.setPitch(mCamera.getPitch() + mRemainPitch);
            mCamera.setYaw(mCamera.getYaw() + mRemainYaw);

            // Any nonzero leftover fling counts as movement, so a redraw is requested until the
            // decay reaches 0.
            boolean isBouncing = (mRemainPitch > 0 || mRemainYaw > 0 || mRemainPitch < 0 || mRemainYaw < 0);

            boolean isZooming = mScaleAnim.isAnimating();
            if (isZooming) {
                float currentDistance = mScaleAnim.getInterpolation(curTimeInMillis);
                // -1 means the animator is inside its first 1.5% of time. The previous distance is
                // kept for that frame.
                if (currentDistance != -1f) {
                    adjustDistance(currentDistance);
                }
            }
            positionUpdated = isBouncing || isZooming;
            return positionUpdated;
        }
        return false;
    }

    /**
     * Add pitch to your plane position.
     *
     * @param pitch - pitch to add.
     */
    public void addPitch(float pitch) {
        mCamera.setPitch(mCamera.getPitch() + pitch);
    }

    /**
     * Add yaw to your plane position.
     *
     * @param yaw - yaw to add.
     */
    public void addYaw(float yaw) {
        mCamera.setYaw(mCamera.getYaw() + yaw);
    }

    /**
     * Compute a new rotation from distance and total distance.
     *
     * @param dx            The distance travelled in x axis.
     * @param dy            The distance travelled in y axis.
     * @param totalDistance The total distance that the view port rotated.
     */
    public void computeRotate(float dx, float dy, float totalDistance) {
        if (!mIsFixed) {
            mCamera.setPitch(mCamera.getPitch() + calculateDistanceToDegree(dy, totalDistance));
            mCamera.setYaw(mCamera.getYaw() + calculateDistanceToDegree(dx, totalDistance));
        }
    }

    /**
     * compute a new rotation from velocity
     *
     * @param velocityX The velocity along the x axis.
     * @param velocityY The velocity along the y axis.
     */
    public void computeRotateLazy(float velocityX, float velocityY) {
        if (!mIsFixed) {
            // Flings add up. A second fling before the decay ends adds to what is left of the
            // first one.
            mRemainPitch += -(velocityY / FLING_UNIT);
            mRemainYaw += -(velocityX / FLING_UNIT);
        }
    }


    /**
     * Apply this before calculating the next pitch / yaw with computeRotateLazy.
     */
    public void stopLazyComputation() {
        mRemainPitch = 0;
        mRemainYaw = 0;
    }

    /**
     * Calculate how much should be added to the previous values of pitch and yaw in this current call.
     */
    private void calculateRemained() {
        // Values within ±0.1 snap to zero so the geometric decay ends instead of running forever.
        if (mRemainPitch < FLING_MIN && mRemainPitch > -FLING_MIN) {
            mRemainPitch = 0;
        }

        if (mRemainYaw < FLING_MIN && mRemainYaw > -FLING_MIN) {
            mRemainYaw = 0;
        }

        // Each update keeps 95% of the remainder. For example, 1.0 falls under 0.1 after about 45
        // frames.
        mRemainPitch *= FLING_DECREASE_FACTOR;
        mRemainYaw *= FLING_DECREASE_FACTOR;
    }

    /**
     * Compute the distance between view port and object interval center.
     *
     * @param diff - the difference in distance to go.
     */
    public void computeDistance(float diff) {
        if (!mIsFixed) {
            float distance = 5;
            // Pinch deltas are divided by 5. For example, a diff of 50 moves the distance by 10.
            float currentDistance = computeCurrentDistance(mCamera.getFov(), mCamera.getZ()) + (diff / distance);
            adjustDistance(currentDistance);
        }
    }

    /**
     * Single zoom measure combining fov and z. When z is 0 it equals fov, and more negative z
     * makes it larger.
     */
    private float computeCurrentDistance(float fov, float z) {
        return fov - ((z  * fov) / mRadius);
    }

    private void adjustDistance(float currentDistance) {
        float fov, z;
        // Three bands, with max fov 120. Below 120, fov is 60 and z follows from the distance.
        // From 120 to 240, z is fixed at -radius and fov grows by half the excess; 200 gives fov
        // 100. At 240 or more, fov is 120 and z follows from the distance.
        if (Float.compare(currentDistance, mCamera.getMaxFov()) < 0) {
            // must change Z.
            fov = mCamera.getMinFov();
            z = (fov - currentDistance) / fov;
        } else if (Float.compare(currentDistance, mCamera.getMaxFov() * 2) < 0) {
            // must change Fov
            fov = mCamera.getMinFov() + ((currentDistance - mCamera.getMaxFov()) / 2f);
            z = -mRadius;
        } else {
            // just zoom less
            fov = mCamera.getMaxFov();
            z = (fov - currentDistance) / fov;

        }

        // z is always kept between mMinZ and 0, whatever band produced it.
        if (z > MAX_Z) {
            z = MAX_Z;
        } else if (z < mMinZ) {
            z = mMinZ;
        }

        mCamera.setZ(z);
        mCamera.setFov(fov);
    }

    /**
     * To animate the change of distance of the viewport to object. Call this before any update calls you want to animate.
     */
    public void computeDistanceLazy(long curTimeInMillis) {
        // A new zoom animation replaces any running one and starts from the current distance.
        if (mScaleAnim.isAnimating()) {
            mScaleAnim.stopAnimation();
        }

        float currentDistance = computeCurrentDistance(mCamera.getFov(), mCamera.getZ());
        // Toggles the zoom. If the view is wider than the closest distance (60), it animates in to
        // 60, otherwise out to mMaxDistance.
        if (Float.compare(currentDistance, mMinDistance) > 0) {
            mScaleAnim.setStartTime(currentDistance, mMinDistance, curTimeInMillis);
        } else {
            mScaleAnim.setStartTime(currentDistance, mMaxDistance, curTimeInMillis);
        }
    }

    private float calculateDistanceToDegree(float diff, float totalDistance) {
        // The result grows with fov and with -z. For example, when fov is 60, z is 0 and dx is 100
        // over 1000, that gives 6 degrees.
        return mCamera.getFov() * ((-mCamera.getZ() * diff) + diff) / totalDistance;
    }

    private static class MyScaleAnimator {
        private static final long ANIM_TIME_SCALE = 250; //ms
        /**
         * Sentinel start time meaning idle. A real start time of -1 would therefore read as not
         * animating.
         */
        static final long ANIM_NOT_NEEDED = -1;

        private long mStartTime = ANIM_NOT_NEEDED;
        private float mCurrentPos;
        private float mStartPos;
        private float mEndPos;
        private TimeInterpolator mScaleInterpolator;

        MyScaleAnimator() {
            mScaleInterpolator = new AccelerateDecelerateInterpolator();
        }

        void setStartTime(float startPos, float endPos, long time) {
            mStartTime = time;
            mStartPos = startPos;
            mEndPos = endPos;
        }

        void stopAnimation() {
            mStartTime = ANIM_NOT_NEEDED;
            mStartPos = 0;
            mEndPos = 0;
        }

        float getInterpolation(long curTimeInMillis) {

            float ret = -1;
            if (mStartTime != ANIM_NOT_NEEDED) {
                // Fraction of the 250 ms elapsed. For example, 125 ms after the start gives 0.5.
                float delta = (float) (curTimeInMillis - mStartTime) / ANIM_TIME_SCALE;
                if (Float.compare(delta, 0f) >= 0 &&
                        Float.compare(delta, 1f) < 0) {
                    if (Float.compare(delta, 0.015f) >= 0) {
                        float dest = mStartPos + (mEndPos - mStartPos) * mScaleInterpolator.getInterpolation(delta);
                        mCurrentPos = dest;
                        ret = dest;
                    }
                } else {
                    mStartTime = ANIM_NOT_NEEDED;
                    ret = mEndPos;
                }
            }

            return ret;
        }

        boolean isAnimating() {
            return mStartTime != ANIM_NOT_NEEDED;
        }
    }

    public VirtualCamera getmCamera() {
        return mCamera;
    }
}
