/*
 * Plain holder of an int state and a valid count, both starting at 0 and changed only through
 * their setters.
 */
package com.lge.gallery.sys;

public class DrmState {
    private int mState;
    private int mVaildCount;

    public DrmState() {
        mState = 0;
        mVaildCount = 0;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public int getVaildCount() {
        return mVaildCount;
    }

    public void setVaildCount(int vaildCount) {
        this.mVaildCount = vaildCount;
    }
}
