package com.lge.gallery.ui;

import android.view.MotionEvent;

/**
 * Follows whether a finger is down: onDown on the first touch, onUp when it is lifted. A cancel,
 * by cancel() or an ACTION_CANCEL, drops the press without onUp.
 */
public class DownUpDetector {

    public interface DownUpListener {
        void onDown(MotionEvent e);

        void onUp(MotionEvent e);
    }

    private final DownUpListener mListener;
    private boolean mStillDown;

    public DownUpDetector(DownUpListener listener) {
        mListener = listener;
    }

    public void onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mStillDown) {
                    mStillDown = true;
                    mListener.onDown(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mStillDown) {
                    mStillDown = false;
                    mListener.onUp(ev);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
        }
    }

    public boolean isDown() {
        return mStillDown;
    }

    public void cancel() {
        mStillDown = false;
    }
}
