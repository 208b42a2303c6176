/*
 * Switches rendering on and off by notifying a listener, with handler messages deciding when.
 * mEnableRendering records the current state so a repeated request does not notify twice. While
 * paused, a configuration change turns rendering on and queues a stop 500 ms later; resume cancels
 * a stop still waiting.
 */
package com.lge.gallery.util;

import android.os.Handler;
import android.os.Message;

public final class RenderStateManager {
    private static final int MSG_START_RENDERING = 0;
    private static final int MSG_STOP_RENDERING = 1;
    private static final int RENDERING_ENABLED_TIME_IN_MS = 500;
    private boolean mEnableRendering;
    private boolean mForceUIUpdateEnabled;
    private OnStateChangeListener mStateListener;
    /**
     * A start is ignored when rendering is already on, a stop when it is already off.
     */
    private Handler mMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_START_RENDERING:
                    if (mEnableRendering) {
                        break;
                    }
                    mEnableRendering = true;
                    enableRendering();
                    break;

                case MSG_STOP_RENDERING:
                    if (!mEnableRendering) {
                        break;
                    }
                    disableRendering();
                    mEnableRendering = false;
                    break;
                default:
                    break;
            }
        }
    };

    public interface OnStateChangeListener {
        public void onRenderEnablingRequested();

        public void onRenderDisablingRequested();
    }

    public void setListener(OnStateChangeListener listener) {
        mStateListener = listener;
    }

    /**
     * Queued start messages are removed first, so this enabling is not repeated by one of them.
     */
    private void enableRendering() {
        mMsgHandler.removeMessages(MSG_START_RENDERING);
        if (mStateListener != null) {
            mStateListener.onRenderEnablingRequested();
        }
    }

    /**
     * Queued stops are dropped before the listener hears about disabling.
     */
    private void disableRendering() {
        clearDisablingEvents();
        if (mStateListener != null) {
            mStateListener.onRenderDisablingRequested();
        }
    }

    public void resume() {
        mForceUIUpdateEnabled = false;
        clearDisablingEvents();
    }

    public void pause() {
        mForceUIUpdateEnabled = true;
    }

    /**
     * Only acts while paused: a rotation then enables rendering for 500 ms, after which the queued
     * stop disables it.
     */
    public void onConfigurationChanged() {
        if (mForceUIUpdateEnabled) {
            mEnableRendering = true;
            enableRendering();
            mForceUIUpdateEnabled = true;
            mMsgHandler.sendEmptyMessageDelayed(MSG_STOP_RENDERING, RENDERING_ENABLED_TIME_IN_MS);
        }
    }

    public void clearDisablingEvents() {
        mMsgHandler.removeMessages(MSG_STOP_RENDERING);
    }

    /**
     * Removes both message kinds and the paused flag, but leaves mEnableRendering as it is.
     */
    public void clear() {
        mMsgHandler.removeMessages(MSG_START_RENDERING);
        mMsgHandler.removeMessages(MSG_STOP_RENDERING);
        mForceUIUpdateEnabled = false;
    }
}
