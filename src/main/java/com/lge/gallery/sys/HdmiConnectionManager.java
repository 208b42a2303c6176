/*
 * Tracks HDMI and dock cable broadcasts once registered, keeping connection flags and telling an
 * OnConnectionListener whether each broadcast means connected. onReceive derives a connected value
 * from the action and its extras, then updates the dock, HDMI and MHL-normal flags. The listener
 * is skipped for the first broadcast after construction. unregister must follow a register on the
 * same context.
 */
package com.lge.gallery.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HdmiConnectionManager extends BroadcastReceiver {

    private static final String TAG = "HdmiConnectionManager";

    private static final String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";
    private static final String ACTION_DOCK_EVENT = "android.intent.action.DOCK_EVENT";
    private static final String EXTRA_DOCK_STATE = "android.intent.extra.DOCK_STATE";

    private static final String STATE = "state";
    private static final int DOCK_ENABLE = 1;
    private static final int INVALID_VALUE = -1;

    /**
     * Set only in the constructor, so just the first broadcast after construction is withheld from
     * the listener, not the first after each register.
     */
    private boolean mIsRegisteredFirst;
    private boolean mIsConnectedFromDock;
    private boolean mIsConnectedHDMI;
    /**
     * Set by any non-dock broadcast reporting state false and not cleared in this class. While it
     * is set, mIsConnectedHDMI is not set to true.
     */
    private boolean mIsStartedMHLNormal;

    private IntentFilter mFilter;
    private OnConnectionListener mConnectionListener;

    public interface OnConnectionListener {
        public void onChangeState(boolean status);
    }

    public HdmiConnectionManager() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_HDMI_PLUGGED);
        filter.addAction(ACTION_DOCK_EVENT);
        filter.addAction(Intent.CATEGORY_DEFAULT);

        mFilter = filter;
        mIsRegisteredFirst = true;
    }

    public void setListener(OnConnectionListener connectionListener) {
        mConnectionListener = connectionListener;
    }

    public void register(Context context) {
        if (context != null) {
            context.registerReceiver(this, mFilter);
        }
    }

    public void unregister(Context context) {
        if (context != null) {
            context.unregisterReceiver(this);
        }
    }

    public boolean isConnectedHdmi() {
        return mIsConnectedHDMI;
    }

    public void disconnectHdmi() {
        mIsConnectedHDMI = false;
    }

    public void disconnectDockConnection() {
        mIsConnectedFromDock = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // isConnected starts true, so a dock event becomes a disconnect only when it reports a
        // state other than 1 after a dock connection was recorded. Example: DOCK_STATE 1 sets
        // mIsConnectedFromDock and reports true. A later DOCK_STATE 0 reports false but leaves the
        // flag set until disconnectDockConnection.
        boolean isConnected = true;
        int state = INVALID_VALUE;
        boolean isCableFromDock = false;

        String action = intent.getAction();

        Log.d(TAG, "Broadcast the HDMI cable status : " + action);

        // The dock state is read for every action, so an HDMI broadcast carrying a dock state of 1
        // also skips setting mIsConnectedHDMI.
        state = intent.getIntExtra(EXTRA_DOCK_STATE, INVALID_VALUE);
        isCableFromDock = state == DOCK_ENABLE;

        if (action.equals(ACTION_DOCK_EVENT)) {
            if (isCableFromDock) {
                if (!mIsConnectedFromDock) {
                    isConnected = true;
                    mIsConnectedFromDock = true;
                }
            } else {
                if (mIsConnectedFromDock) {
                    isConnected = false;
                }
            }
        } else {
            // A missing state extra counts as connected.
            isConnected = intent.getBooleanExtra(STATE, true);
            if (!isConnected) {
                // when MHL normal mode, STATE cable is invalid.
                mIsStartedMHLNormal = true;
            }
        }

        // This is the only place mIsConnectedHDMI becomes true; only disconnectHdmi clears it.
        if (isConnected && !isCableFromDock) {
            if (!mIsStartedMHLNormal) {
                mIsConnectedHDMI = true;
            }
        }

        if (mIsRegisteredFirst) {
            mIsRegisteredFirst = false;
        } else {
            if (mConnectionListener != null) {
                mConnectionListener.onChangeState(isConnected);
            }
        }
    }
}
