package com.lge.gallery.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.ArrayDeque;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The View that shows a GLView tree, drawn with OpenGL ES 2.0 on the GL thread of the
 * GLSurfaceView. Frames are drawn on request only. The tree is changed, laid out, drawn and given
 * events under the render lock, which other threads take through lockRenderThread().
 */
public class GLRootView extends GLSurfaceView implements GLSurfaceView.Renderer, GLRoot {
    private static final String TAG = "GLRootView";

    private static final int FLAG_NEED_LAYOUT = 1;

    private GL11 mGL;
    private GLCanvas mCanvas;
    private GLView mContentView;

    private int mFlags = FLAG_NEED_LAYOUT;
    private volatile boolean mRenderRequested = false;

    private final ArrayDeque<OnGLIdleListener> mIdleListeners =
            new ArrayDeque<OnGLIdleListener>();
    private final IdleRunner mIdleRunner = new IdleRunner();

    private final ReentrantLock mRenderLock = new ReentrantLock();
    private final Condition mFreezeCondition = mRenderLock.newCondition();
    private boolean mFreeze;

    private boolean mInDownState = false;

    public GLRootView(Context context) {
        this(context, null);
    }

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void addOnGLIdleListener(OnGLIdleListener listener) {
        synchronized (mIdleListeners) {
            mIdleListeners.addLast(listener);
            mIdleRunner.enable();
        }
    }

    @Override
    public void setContentPane(GLView content) {
        mRenderLock.lock();
        try {
            if (mContentView == content) {
                return;
            }
            if (mContentView != null) {
                if (mInDownState) {
                    // The old pane never sees the end of the gesture it is in: it is cancelled.
                    long now = SystemClock.uptimeMillis();
                    MotionEvent cancelEvent = MotionEvent.obtain(
                            now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    mContentView.dispatchTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    mInDownState = false;
                }
                mContentView.detachFromRoot();
            }
            mContentView = content;
            if (content != null) {
                content.attachToRoot(this);
                requestLayoutContentPane();
            }
        } finally {
            mRenderLock.unlock();
        }
    }

    @Override
    public void requestRender() {
        if (mRenderRequested) {
            return;
        }
        mRenderRequested = true;
        super.requestRender();
    }

    @Override
    public void requestLayoutContentPane() {
        mRenderLock.lock();
        try {
            if (mContentView == null) {
                return;
            }
            mFlags |= FLAG_NEED_LAYOUT;
            requestRender();
        } finally {
            mRenderLock.unlock();
        }
    }

    private void layoutContentPane() {
        mFlags &= ~FLAG_NEED_LAYOUT;
        int width = getWidth();
        int height = getHeight();
        if (mContentView != null && width != 0 && height != 0) {
            mContentView.layout(0, 0, width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            requestLayoutContentPane();
        }
    }

    /**
     * Called on the GL thread when the surface is created: the GL context is new, so every
     * texture has to be loaded again.
     */
    @Override
    public void onSurfaceCreated(GL10 gl1, EGLConfig config) {
        GL11 gl = (GL11) gl1;
        if (mGL != null) {
            Log.i(TAG, "GLObject has changed from " + mGL + " to " + gl);
        }
        mRenderLock.lock();
        try {
            mGL = gl;
            mCanvas = new GLES20Canvas(gl);
            BasicTexture.invalidateAllTextures();
        } finally {
            mRenderLock.unlock();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl1, int width, int height) {
        Log.i(TAG, "onSurfaceChanged: " + width + "x" + height);
        mRenderLock.lock();
        try {
            mCanvas.setSize(width, height);
        } finally {
            mRenderLock.unlock();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        mRenderLock.lock();
        while (mFreeze) {
            mFreezeCondition.awaitUninterruptibly();
        }
        try {
            onDrawFrameLocked();
        } finally {
            mRenderLock.unlock();
        }
    }

    private void onDrawFrameLocked() {
        mCanvas.deleteRecycledResources();

        // Requests made while drawing ask for the next frame.
        mRenderRequested = false;

        if ((mFlags & FLAG_NEED_LAYOUT) != 0) {
            layoutContentPane();
        }

        mCanvas.setCurrentAnimationTimeMillis(AnimationTime.get());
        mCanvas.save(GLCanvas.SAVE_FLAG_ALL);
        if (mContentView != null) {
            mContentView.render(mCanvas);
        }
        mCanvas.restore();

        synchronized (mIdleListeners) {
            if (!mIdleListeners.isEmpty()) {
                mIdleRunner.enable();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mInDownState = false;
        } else if (!mInDownState && action != MotionEvent.ACTION_DOWN) {
            // The rest of a gesture whose down nobody took.
            return false;
        }
        mRenderLock.lock();
        try {
            boolean handled = mContentView != null && mContentView.dispatchTouchEvent(event);
            if (action == MotionEvent.ACTION_DOWN && handled) {
                mInDownState = true;
            }
            return handled;
        } finally {
            mRenderLock.unlock();
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        mRenderLock.lock();
        try {
            return mContentView != null && mContentView.dispatchHoverEvent(event);
        } finally {
            mRenderLock.unlock();
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            mRenderLock.lock();
            try {
                if (mContentView != null && mContentView.dispatchMotionEvent(event)) {
                    return true;
                }
            } finally {
                mRenderLock.unlock();
            }
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * A change of the touch exploration (TalkBack) state ends the hover in the GL views, so no
     * hover frame drawn for it stays on screen.
     */
    public void setTouchExplorationState(boolean enabled) {
        mRenderLock.lock();
        try {
            if (mContentView != null) {
                long now = SystemClock.uptimeMillis();
                MotionEvent cancelEvent = MotionEvent.obtain(
                        now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                mContentView.dispatchHoverEvent(cancelEvent);
                cancelEvent.recycle();
            }
        } finally {
            mRenderLock.unlock();
        }
        requestRender();
    }

    /**
     * The deepest visible GLView under the point of this view, or null without a content pane.
     */
    public GLView getGLViewByPoint(int x, int y) {
        mRenderLock.lock();
        try {
            return mContentView == null ? null : mContentView.getViewByPoint(x, y);
        } finally {
            mRenderLock.unlock();
        }
    }

    @Override
    public void lockRenderThread() {
        mRenderLock.lock();
    }

    @Override
    public void unlockRenderThread() {
        mRenderLock.unlock();
    }

    @Override
    public void freeze() {
        mRenderLock.lock();
        mFreeze = true;
        mRenderLock.unlock();
    }

    @Override
    public void unfreeze() {
        mRenderLock.lock();
        mFreeze = false;
        mFreezeCondition.signalAll();
        mRenderLock.unlock();
    }

    @Override
    public void onPause() {
        // A frozen GL thread would never see the pause.
        unfreeze();
        super.onPause();
    }

    @Override
    protected void onDetachedFromWindow() {
        unfreeze();
        super.onDetachedFromWindow();
    }

    /**
     * Runs one idle listener at a time on the GL thread, between frames, while no frame is
     * requested.
     */
    private class IdleRunner implements Runnable {
        // True while this runner is queued on the GL thread.
        private boolean mActive = false;

        @Override
        public void run() {
            OnGLIdleListener listener;
            synchronized (mIdleListeners) {
                mActive = false;
                // Without a surface there is no canvas yet: the first frame enables the runner.
                if (mIdleListeners.isEmpty() || mCanvas == null) {
                    return;
                }
                listener = mIdleListeners.removeFirst();
            }
            mRenderLock.lock();
            boolean keepInQueue;
            try {
                keepInQueue = listener.onGLIdle(mCanvas, mRenderRequested);
            } finally {
                mRenderLock.unlock();
            }
            synchronized (mIdleListeners) {
                if (keepInQueue) {
                    mIdleListeners.addLast(listener);
                }
                if (!mRenderRequested) {
                    enable();
                }
            }
        }

        // Called with mIdleListeners held.
        public void enable() {
            if (mActive) {
                return;
            }
            mActive = true;
            queueEvent(this);
        }
    }
}
