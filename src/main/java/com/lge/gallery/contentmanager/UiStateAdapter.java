/*
 * Wraps an opaque UI thread object given at construction, which the package-private render-thread
 * lock and unlock methods check for null.
 */
package com.lge.gallery.contentmanager;

public class UiStateAdapter {
    private Object mUiThread;

    public UiStateAdapter(Object uiThread) {
        mUiThread = uiThread;
    }

    void lockRenderThread() {
        if (mUiThread == null) {
            return;
        }
    }

    void unlockRenderThread() {
        if (mUiThread == null) {
            return;
        }
    }

}
