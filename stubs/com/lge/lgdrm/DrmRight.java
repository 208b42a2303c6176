package com.lge.lgdrm;

/**
 * Stand-in for the LG DRM library's DrmRight: a right held on DRM content. No right is ever
 * granted here (DrmContentSession.getSelectedRight answers null), so none is made.
 */
public class DrmRight {
    /**
     * A right that is not granted is not unlimited.
     */
    public boolean isUnlimited() {
        return false;
    }

    /**
     * A right that is not granted has no summary (validity, uses left).
     */
    public String getSummaryInfo(int index) {
        return null;
    }
}
