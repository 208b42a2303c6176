package com.lge.lgdrm;

import android.content.ComponentName;

import java.io.InputStream;

/**
 * Stand-in for the LG DRM library's DrmContentSession: a session on the content of one DRM
 * file. There is no DRM engine and no rights store here, so the session never holds a right:
 * every right is judged invalid, no action is allowed, nothing can be decrypted or consumed, and
 * a request for a new right is refused.
 */
public class DrmContentSession {
    // judgeRight results, the values of the gallery's DrmHelper.DrmRightState
    private static final int RIGHT_INVALID = 1;

    private DrmContent mContent;

    DrmContentSession(DrmContent content) {
        mContent = content;
    }

    private void checkOpen() throws IllegalStateException {
        if (mContent == null) {
            throw new IllegalStateException("DRM session destroyed");
        }
    }

    public DrmContent getSelectedContent(boolean selected) {
        checkOpen();
        return mContent;
    }

    /**
     * No right is held, so no right is selected.
     */
    public DrmRight getSelectedRight(boolean selected) {
        checkOpen();
        return null;
    }

    /**
     * No action (forwarding, wallpaper, renewal...) is allowed without a right.
     */
    public boolean isActionSupported(int action) {
        checkOpen();
        return false;
    }

    /**
     * The right for the permission: there is none, so it is invalid.
     */
    public int judgeRight(int permission, boolean previewUrl) throws DrmException {
        checkOpen();
        return RIGHT_INVALID;
    }

    /**
     * The DRM clock: with no secure clock here, the device's clock.
     */
    public long getDrmTime() {
        return System.currentTimeMillis();
    }

    /**
     * Consuming needs a right; with none held nothing is consumed.
     */
    public boolean consumeRight(long time, long duration) {
        checkOpen();
        return false;
    }

    /**
     * Sets up (false) or removes (true) the decryption of the content, and tells whether that
     * was done: decryption needs a right, so with none held it is never set up, and removing it
     * finds nothing to remove.
     */
    public boolean setDecryptionInfo(boolean remove) {
        checkOpen();
        return remove;
    }

    /**
     * The decrypted content: none without a right.
     */
    public InputStream openDrmStream() {
        checkOpen();
        return null;
    }

    /**
     * Asks the rights issuer for a new right; the request is refused (0: no right obtained).
     */
    public int obtainNewRight(int type, ComponentName component) {
        checkOpen();
        return 0;
    }

    /**
     * Synchronising the DRM clock needs a time server; the clock stays the device's.
     */
    public void syncDrmTime(ComponentName component) {
        checkOpen();
    }

    public void destroySession() {
        mContent = null;
    }
}
