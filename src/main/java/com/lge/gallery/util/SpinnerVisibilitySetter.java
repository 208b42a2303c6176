package com.lge.gallery.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.WeakHashMap;

/**
 * Shows and hides an activity's progress spinner (the indeterminate progress of its window). A
 * shown spinner stays at least SPINNER_DISPLAY_DURATION, so that a quick load does not make it
 * blink, unless the change is asked to be direct.
 */
public class SpinnerVisibilitySetter {
    private static final int MSG_SHOW_SPINNER = 1;
    private static final int MSG_HIDE_SPINNER = 2;

    // Minimum time a shown spinner stays visible.
    private static final long SPINNER_DISPLAY_DURATION = 500;

    private static final WeakHashMap<Activity, SpinnerVisibilitySetter> sInstanceMap =
            new WeakHashMap<Activity, SpinnerVisibilitySetter>();

    private final Activity mActivity;
    private long mSpinnerVisibilityStartTime = -1;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_SPINNER:
                    removeMessages(MSG_SHOW_SPINNER);
                    if (mSpinnerVisibilityStartTime >= 0) {
                        break;
                    }
                    mSpinnerVisibilityStartTime = SystemClock.elapsedRealtime();
                    mActivity.setProgressBarIndeterminateVisibility(true);
                    break;
                case MSG_HIDE_SPINNER:
                    removeMessages(MSG_HIDE_SPINNER);
                    if (mSpinnerVisibilityStartTime < 0) {
                        break;
                    }
                    mSpinnerVisibilityStartTime = -1;
                    mActivity.setProgressBarIndeterminateVisibility(false);
                    break;
                default:
                    break;
            }
        }
    };

    private SpinnerVisibilitySetter(Activity activity) {
        mActivity = activity;
    }

    public static SpinnerVisibilitySetter getInstance(Activity activity) {
        synchronized (sInstanceMap) {
            SpinnerVisibilitySetter setter = sInstanceMap.get(activity);
            if (setter == null) {
                setter = new SpinnerVisibilitySetter(activity);
                sInstanceMap.put(activity, setter);
            }
            return setter;
        }
    }

    public void setSpinnerVisibility(boolean visible) {
        setSpinnerVisibility(visible, false);
    }

    /**
     * doDirect hides a spinner at once, without waiting for its minimum display time.
     */
    public void setSpinnerVisibility(boolean visible, boolean doDirect) {
        if (visible) {
            mHandler.removeMessages(MSG_HIDE_SPINNER);
            mHandler.sendEmptyMessage(MSG_SHOW_SPINNER);
        } else {
            mHandler.removeMessages(MSG_SHOW_SPINNER);
            long delay = 0;
            if (!doDirect && mSpinnerVisibilityStartTime >= 0) {
                long shownFor = SystemClock.elapsedRealtime() - mSpinnerVisibilityStartTime;
                delay = Math.max(0, SPINNER_DISPLAY_DURATION - shownFor);
            }
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_SPINNER, delay);
        }
    }

    /**
     * Drops the pending changes and forgets the activity (it is being destroyed).
     */
    public void destory() {
        mHandler.removeCallbacksAndMessages(null);
        synchronized (sInstanceMap) {
            sInstanceMap.remove(mActivity);
        }
    }
}
