/*
 * Holds one media row's raw fields and decides whether it may be used: items without DRM always
 * pass, while DRM items pass only when the right check returns 0.
 */
package com.lge.gallery.data;

import android.content.Context;

import com.lge.gallery.sys.DrmHelper;

public class MediaItemInfo {
    public int mId;
    public String mMimeType;
    public String mFilePath;
    public long mDateModifiedInSec;
    public long mDateTakenInMs;
    public boolean mIsImage;
    public int mRotation;
    public boolean mIsLGDrm;

    public boolean isValid(Context context) {
        if (mIsLGDrm) {
            // 0 means the DRM right check passed
            if (DrmHelper.judgeRight(mFilePath, context) == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
}
