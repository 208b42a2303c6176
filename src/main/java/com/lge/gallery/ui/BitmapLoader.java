package com.lge.gallery.ui;

import android.graphics.Bitmap;

import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;

/**
 * Loads one bitmap through a task given by the subclass. A request can be started, cancelled and
 * started again; once recycled, the loader drops what it loads. The bitmap is handed to
 * onLoadComplete from the worker thread.
 */
public abstract class BitmapLoader implements FutureListener<Bitmap> {
    private static final int STATE_INIT = 0;
    private static final int STATE_REQUESTED = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_RECYCLED = 4;

    private int mState = STATE_INIT;
    private Future<Bitmap> mTask;
    private Bitmap mBitmap;
    private boolean mIsCanceled;

    @Override
    public void onFutureDone(Future<Bitmap> future) {
        synchronized (this) {
            mTask = null;
            mBitmap = future.get();
            mIsCanceled = future.isCancelled();
            if (mState == STATE_RECYCLED) {
                if (mBitmap != null) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
            } else if (mIsCanceled && mBitmap == null) {
                // Cancelled after a new request was made: request again.
                if (mState == STATE_REQUESTED) {
                    mTask = submitBitmapTask(this);
                }
                return;
            } else {
                mState = (mBitmap == null) ? STATE_ERROR : STATE_LOADED;
            }
        }
        onLoadComplete(mBitmap);
    }

    public synchronized void startLoad() {
        if (mState == STATE_INIT) {
            mState = STATE_REQUESTED;
            if (mTask == null) {
                mTask = submitBitmapTask(this);
            }
        }
    }

    public synchronized void cancelLoad() {
        if (mState == STATE_REQUESTED) {
            mState = STATE_INIT;
            if (mTask != null) {
                mTask.cancel();
            }
        }
    }

    /**
     * Frees the bitmap and stops a running task; a bitmap that still arrives is dropped.
     */
    public synchronized void recycle() {
        mState = STATE_RECYCLED;
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mTask != null) {
            mTask.cancel();
        }
    }

    public synchronized boolean isRequestInProgress() {
        return mState == STATE_REQUESTED;
    }

    public synchronized boolean isRecycled() {
        return mState == STATE_RECYCLED;
    }

    public synchronized boolean isCanceled() {
        return mIsCanceled;
    }

    public synchronized Bitmap getBitmap() {
        return mBitmap;
    }

    protected abstract Future<Bitmap> submitBitmapTask(FutureListener<Bitmap> l);

    protected abstract void onLoadComplete(Bitmap bitmap);
}
