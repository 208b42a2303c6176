package com.lge.gallery.ui;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uploads decoded tiles to GL textures while the GL thread is idle, a few per idle call so that
 * frames are not held up. Registered on the GLRoot by whoever queues the first tile while
 * {@link #mActive} is false; it unregisters itself (returns false) once the queue is empty.
 */
public class TileUploader<T extends AbstractTile> implements GLRoot.OnGLIdleListener {

    public interface TileUploaderListener {
        /** Called on the GL thread after each tile is uploaded. */
        void onUploaded();
    }

    /** True while the uploader is registered as an idle listener. */
    public final AtomicBoolean mActive = new AtomicBoolean(false);

    private final TileQueue<T> mQueue;
    private final Object mLock;
    private final int mUploadLimit;
    private TileUploaderListener mListener;

    /**
     * @param queue the tiles to upload; pushes and pops lock the queue
     * @param lock held while a tile is uploaded, the same lock the drawing code holds
     * @param uploadLimit the most tiles uploaded in one idle call
     */
    public TileUploader(TileQueue<T> queue, Object lock, int uploadLimit) {
        mQueue = queue;
        mLock = lock;
        mUploadLimit = uploadLimit;
    }

    public void setListener(TileUploaderListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onGLIdle(GLCanvas canvas, boolean renderRequested) {
        // A frame is coming; upload after it so that it is not delayed.
        if (renderRequested) return true;
        int quota = mUploadLimit;
        T tile = null;
        while (quota > 0) {
            synchronized (mQueue) {
                tile = mQueue.pop();
            }
            if (tile == null) break;
            // Tiles that failed to decode, or were recycled while waiting, are dropped.
            if (!tile.isDecoded()) continue;
            synchronized (mLock) {
                tile.updateContent(canvas);
                tile.setStateUploaded();
            }
            --quota;
            if (mListener != null) mListener.onUploaded();
        }
        boolean more;
        synchronized (mQueue) {
            more = !mQueue.isEmpty();
            if (!more) mActive.set(false);
        }
        return more;
    }
}
