/*
 * Holds a camera's position, look-at center, pitch, yaw, roll and field of view, with pitch, yaw
 * and field-of-view limits fixed when the Builder creates it. Setters keep values in range: pitch
 * and field of view are clamped to their bounds, yaw wraps to the opposite bound, and position,
 * center and roll are stored as given. Every setter except setYaw is package-private, so code
 * outside the package can read the camera but can only change its yaw. SphericalPositionProvider
 * in this package builds one and moves it through these setters.
 */
package com.lge.gallery.vr.viewer.controller;

public class VirtualCamera {
    private float mX;
    private float mY;
    private float mZ;
    /**
     * Center coordinates are not constructor arguments: they start at 0 and change only through
     * their package-private setters.
     */
    private float mCenterX;
    private float mCenterY;
    private float mCenterZ;
    private float mPitch;
    private float mYaw;
    private float mRoll;
    private float mFov;
    /**
     * The six limits are final, so the allowed ranges cannot change after creation; only the
     * current values move within them.
     */
    private final float mMinPitch;
    private final float mMaxPitch;
    private final float mMinYaw;
    private final float mMaxYaw;
    private final float mMinFov;
    private final float mMaxFov;

    /**
     * Private, so Builder.create() is the only way to build one; values are assigned directly, not
     * through the setters, so the initial pitch, yaw and FOV are not checked against the limits.
     */
    private VirtualCamera(float minPitch, float maxPitch, float minYaw, float maxYaw, float minFov, float maxFov,
                          float x, float y, float z, float pitch, float yaw, float roll, float FOV) {
        mMinPitch = minPitch;
        mMaxPitch = maxPitch;
        mMinYaw = minYaw;
        mMaxYaw = maxYaw;
        mMinFov = minFov;
        mMaxFov = maxFov;
        mX = x;
        mY = y;
        mZ = z;
        mPitch = pitch;
        mYaw = yaw;
        mRoll = roll;
        mFov = FOV;
    }

    public float getPitch() {
        return mPitch;
    }

    /**
     * Clamps into [min, max]: with the -90..90 range that SphericalPositionProvider sets, 100
     * becomes 90 and -95 becomes -90.
     */
    void setPitch(float pitch) {
        if (pitch > mMaxPitch) {
            pitch = mMaxPitch;
        } else if (pitch < mMinPitch) {
            pitch = mMinPitch;
        }
        mPitch = pitch;
    }

    public float getYaw() {
        return mYaw;
    }

    /**
     * Wraps instead of clamping, jumping to the opposite bound without keeping the overshoot: with
     * 0..360, 365 becomes 0 and -3 becomes 360, while 360 itself is kept.
     */
    public void setYaw(float yaw) {
        if (yaw > mMaxYaw) {
            yaw = mMinYaw;
        } else if (yaw < mMinYaw) {
            yaw = mMaxYaw;
        }
        mYaw = yaw;
    }

    public float getRoll() {
        return mRoll;
    }

    void setRoll(float roll) {
        mRoll = roll;
    }

    public float getFov() {
        return mFov;
    }

    /**
     * Clamps like setPitch: with 60..120, 130 becomes 120 and 45 becomes 60.
     */
    void setFov(float FOV) {
        if (FOV > mMaxFov) {
            FOV = mMaxFov;
        } else if (FOV < mMinFov) {
            FOV = mMinFov;
        }

        mFov = FOV;
    }

    public float getX() {
        return mX;
    }

    void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    void setY(float y) {
        mY = y;
    }

    public float getZ() {
        return mZ;
    }

    /**
     * No range check here; SphericalPositionProvider bounds z between its minimum and 0 before
     * calling this.
     */
    void setZ(float z) {
        mZ = z;
    }

    public float getCenterX() {
        return mCenterX;
    }

    void setCenterX(float centerX) {
        mCenterX = centerX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    void setCenterY(float centerY) {
        mCenterY = centerY;
    }

    public float getCenterZ() {
        return mCenterZ;
    }

    void setCenterZ(float centerZ) {
        mCenterZ = centerZ;
    }

    public float getMinPitch() {
        return mMinPitch;
    }

    public float getMaxPitch() {
        return mMaxPitch;
    }

    public float getMinYaw() {
        return mMinYaw;
    }

    public float getMaxYaw() {
        return mMaxYaw;
    }

    public float getMinFov() {
        return mMinFov;
    }

    public float getMaxFov() {
        return mMaxFov;
    }

    /**
     * Fields left unset keep Java's default of 0, so an unset min and max give a range of exactly
     * 0, and the setters then force pitch or FOV to 0.
     */
    public static class Builder {
        private float mPitch;
        private float mYaw;
        private float mRoll;
        private float mCenterX;
        private float mCenterY;
        private float mCenterZ;
        private float mFov;
        private float mMinPitch;
        private float mMaxPitch;
        private float mMinYaw;
        private float mMaxYaw;
        private float mMinFov;
        private float mMaxFov;
        private float mX;
        private float mY;
        private float mZ;

        /**
         * Each call returns a new, separate camera from the builder's current values, so one
         * builder can be reused.
         */
        public VirtualCamera create() {
            return new VirtualCamera(mMinPitch, mMaxPitch, mMinYaw, mMaxYaw, mMinFov, mMaxFov,
                    mX, mY, mZ, mPitch, mYaw, mRoll, mFov);
        }

        public Builder setMinPitch(float minPitch) {
            mMinPitch = minPitch;
            return this;
        }

        public Builder setMaxPitch(float maxPitch) {
            mMaxPitch = maxPitch;
            return this;
        }

        public Builder setMinYaw(float minYaw) {
            mMinYaw = minYaw;
            return this;
        }

        public Builder setMaxYaw(float maxYaw) {
            mMaxYaw = maxYaw;
            return this;
        }

        public Builder setMinFov(float minFov) {
            mMinFov = minFov;
            return this;
        }

        public Builder setMaxFov(float maxFov) {
            mMaxFov = maxFov;
            return this;
        }

        public Builder setX(float x) {
            mX = x;
            return this;
        }

        public Builder setY(float y) {
            mY = y;
            return this;
        }

        public Builder setZ(float z) {
            mZ = z;
            return this;
        }

        public Builder setCenterX(float centerX) {
            mCenterX = centerX;
            return this;
        }

        public Builder setCenterY(float centerY) {
            mCenterY = centerY;
            return this;
        }

        public Builder setCenterZ(float centerZ) {
            mCenterZ = centerZ;
            return this;
        }

        public Builder setPitch(float pitch) {
            mPitch = pitch;
            return this;
        }

        public Builder setYaw(float yaw) {
            mYaw = yaw;
            return this;
        }

        public Builder setRoll(float roll) {
            mRoll = roll;
            return this;
        }

        public Builder setFov(float FOV) {
            mFov = FOV;
            return this;
        }
    }
}
