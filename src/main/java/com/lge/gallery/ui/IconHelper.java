/*
 * Turns a media item's DRM rights state into bit flags for drawing icons. getIconFlag checks DRM
 * only for items whose source type is 0 or 7. For those items it asks getDrmDrawFlag, which gets
 * the DRM method from the file name and then the rights state from DrmProcess. A state of 1 sets
 * FLAG_DRM_LOCK and a state of 2 sets FLAG_DRM_UNLOCK; the location and Real3D bits are never set
 * here.
 */
package com.lge.gallery.ui;

import android.content.Context;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.drm.DrmProcess;
import com.lge.gallery.sys.DrmHelper;

public final class IconHelper {

    /**
     * Each value is a distinct power of two so that they can be combined with OR into one int, as
     * getIconFlag does.
     */
    public static class Flag {
        public static final int FLAG_DRM_UNLOCK = 0x01;
        public static final int FLAG_DRM_LOCK = 0x2;
        public static final int FLAG_LOCATION = 0x4;
        public static final int FLAG_REAL3D = 0x8;
    }

    public static int getIconFlag(MediaItem mediaItem, GalleryActivity activity) {
        int resFlag = 0;
        if (mediaItem == null) {
            return resFlag;
        }

        int type = mediaItem.getSourceType();
        if (type == 0 || type == 7) {
            int drmFlag = getDrmDrawFlag(mediaItem, activity);
            // Any other state, including 0 when no DRM applies, leaves the result at 0.
            if (drmFlag == 1) {
                resFlag |= Flag.FLAG_DRM_LOCK;
            } else if (drmFlag == 2) {
                resFlag |= Flag.FLAG_DRM_UNLOCK;
            }
        }

        return resFlag;
    }

    /**
     * Returns 0 unless the item has protection type 1 and a non-null file path whose DRM method is
     * above 0. For method 49 the rights state is looked up only while DrmHelper reports
     * forward-lock icons as visible, and otherwise stays 0.
     */
    private static int getDrmDrawFlag(MediaItem picture, GalleryActivity activity) {
        if (picture == null) {
            return 0;
        }
        int DrmState = 0;
        if (picture.getProtectionType() == 1) {
            // For DRM, should make sure it's a path string
            String filePath = picture == null ? null : picture.getFilePath();
            int drmMethod = filePath == null ? 0
                    : DrmHelper.getDrmTypeByFileName(filePath);
            if (filePath != null && drmMethod > 0) {
                Context context = activity.getAndroidContext();
                if (drmMethod == 49) {
                    // Check specail spec : unlocked and expired icon visible
                    if (DrmHelper.isForwardlockIconVisible()) {
                        DrmState = DrmProcess.getRightState(filePath, context);
                    }
                } else {
                    DrmState = DrmProcess.getRightState(filePath, context);
                }
            }
        }
        return DrmState;
    }


}
