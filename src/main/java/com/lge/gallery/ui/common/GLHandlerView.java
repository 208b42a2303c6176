/*
 * GL view base that fades itself out on hide and posts messages through a handler the subclass
 * creates on first attach. Both sendMessage variants remove pending messages with the same what
 * before posting, so repeated calls restart the delay instead of queuing more. Each handler call
 * is skipped with a warning while the handler is null, which holds before attach or if creation
 * threw.
 */
package com.lge.gallery.ui.common;

import android.os.Message;
import android.util.Log;

import com.lge.gallery.anim.AlphaAnimation;
import com.lge.gallery.ui.GLRoot;
import com.lge.gallery.ui.GLView;
import com.lge.gallery.ui.SynchronizedHandler;

public abstract class GLHandlerView extends GLView {
    private final String TAG = "GLHandlerView";

    public static final int HIDE_ANIMATION_DURATION = 300;

    private SynchronizedHandler mHandler;

    @Override
    protected void onAttachToRoot(GLRoot root) {
        super.onAttachToRoot(root);

        // Created once and kept across detach, so a later reattach reuses it; a throw is logged
        // and leaves it null.
        if (mHandler == null) {
            try {
                mHandler = createHandler();
            } catch (Throwable t) {
                Log.e(TAG, "fail to create handler : " + t.toString());
            }
        }
    }

    @Override
    protected void onDetachFromRoot() {
        super.onDetachFromRoot();
    }

    public void show() {
        if (getVisibility() != GLView.VISIBLE) {
            try {
                // Null is passed before the view turns visible, and any error is only logged.
                startAnimation(null);
            } catch (Throwable t) {
                Log.d(TAG, "fail to start animation : " + t);
            }
            setVisibility(GLView.VISIBLE);
        }
    }

    public void hide(boolean skipAnimation) {
        if (getVisibility() != GLView.INVISIBLE) {
            if (!skipAnimation) {
                try {
                    // Alpha animation from 1 to 0 over 300. Visibility becomes INVISIBLE right
                    // away, whether or not the animation started.
                    AlphaAnimation hideAnim  = new AlphaAnimation(1f, 0f);
                    hideAnim.setDuration(HIDE_ANIMATION_DURATION);
                    startAnimation(hideAnim);
                } catch (Throwable t) {
                    Log.d(TAG, "fail to start animation : " + t);
                }
            }
            setVisibility(GLView.INVISIBLE);
        }
    }

    protected void sendMessage(int what, long delayTime) {
        if (mHandler == null) {
            Log.w(TAG, "fail to send message(" + what + ") : handler is null");
        } else {
            mHandler.removeMessages(what);
            // Zero or negative delays post at once.
            if (delayTime <= 0) {
                mHandler.sendEmptyMessage(what);
            } else {
                mHandler.sendEmptyMessageDelayed(what, delayTime);
            }
        }
    }

    protected void sendMessage(int what, Object obj, long delayTime) {
        if (mHandler == null) {
            Log.w(TAG, "fail to send message(" + what + ") : handler is null");
        } else if (obj == null) {
            Log.w(TAG, "fail to send message(" + what + ") : obj is null");
        } else {
            mHandler.removeMessages(what);
            Message msg = mHandler.obtainMessage(what, obj);
            if (delayTime <= 0) {
                mHandler.sendMessage(msg);
            } else {
                mHandler.sendMessageDelayed(msg, delayTime);
            }
        }
    }

    protected void removeMessages(int what) {
        if (mHandler == null) {
            Log.w(TAG, "fail to remove message(" + what + ") : handler is null");
        } else {
            mHandler.removeMessages(what);
        }
    }

    protected abstract SynchronizedHandler createHandler();
}
