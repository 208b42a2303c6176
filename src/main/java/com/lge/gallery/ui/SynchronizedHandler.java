package com.lge.gallery.ui;

import android.os.Handler;
import android.os.Message;

/**
 * A Handler of the creating thread's looper whose messages run under the render lock of a GLRoot,
 * so they may change the GLView tree. Without a root (a screen with no GL view) they run
 * unlocked.
 */
public class SynchronizedHandler extends Handler {

    private final GLRoot mRoot;

    public SynchronizedHandler(GLRoot root) {
        mRoot = root;
    }

    @Override
    public void dispatchMessage(Message message) {
        GLRoot root = mRoot;
        if (root == null) {
            super.dispatchMessage(message);
            return;
        }
        root.lockRenderThread();
        try {
            super.dispatchMessage(message);
        } finally {
            root.unlockRenderThread();
        }
    }
}
