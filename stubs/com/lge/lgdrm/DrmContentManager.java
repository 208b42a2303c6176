package com.lge.lgdrm;

import android.util.Log;

/**
 * Stand-in for the LG DRM library's DrmContentManager: managing one DRM file.
 */
public class DrmContentManager {
    private static final String TAG = "DrmContentManager";

    private final String mFilePath;

    DrmContentManager(String filePath) {
        mFilePath = filePath;
    }

    /**
     * Preparing super-distributed content for use would fetch its rights from the rights
     * issuer; there is none here, so the content stays as it is, without a right.
     */
    public void preprocessDistributeContent() {
        Log.i(TAG, "No rights issuer to prepare " + mFilePath);
    }
}
