package com.lge.gallery.ui;

/**
 * The owner of a GLView tree: it draws the tree on its GL thread and serializes every change of
 * the tree with that drawing through the render lock.
 */
public interface GLRoot {

    /**
     * Work run on the GL thread, under the render lock, between frames. Returning true keeps the
     * listener queued for the next idle time.
     */
    public static interface OnGLIdleListener {
        public boolean onGLIdle(GLCanvas canvas, boolean renderRequested);
    }

    public void addOnGLIdleListener(OnGLIdleListener listener);

    public void requestRender();

    public void requestLayoutContentPane();

    public void lockRenderThread();

    public void unlockRenderThread();

    public void setContentPane(GLView content);

    /**
     * Holds the next frames back until unfreeze(), so the screen keeps the last frame while the
     * content is being replaced.
     */
    public void freeze();

    public void unfreeze();
}
