/*
 * Listens for the VR plug broadcast and, on each one, passes a media notification message to the
 * state manager. It registers and unregisters itself through the Context it is given, with a
 * filter holding that single action.
 */
package com.lge.gallery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.lge.gallery.appbase.StateManager;

public class HmdDeviceStateReceiver extends BroadcastReceiver implements SubBroadcastReceiver {

    private static final String TAG = HmdDeviceStateReceiver.class.getSimpleName();
    private static final String ACTION_HMD_STATE = "com.lge.intent.action.VR_PLUGGED";
    private static final String KEY_STATE = "state";
    private static final int STATE_UNPLUGGED = 0;
    private static final int STATE_PLUGGED = 1;
    
    private StateManager mStateManager;

    public HmdDeviceStateReceiver(StateManager stateManager) {
        mStateManager = stateManager;
    }
    
    /**
     * Adds the action to a filter supplied by the caller, so several receivers can share one, or
     * to a new filter when passed null.
     */
    @Override
    public IntentFilter getIntentFilter(IntentFilter filter) {
        IntentFilter ret = filter;
        if (ret == null) {
            ret = new IntentFilter();
        }
        
        ret.addAction(ACTION_HMD_STATE);
        
        return ret;
    }

    @Override
    public SubBroadcastReceiver selfRegister(Context context) {
        context.registerReceiver(this, getIntentFilter(null));
        return this;
    }

    @Override
    public SubBroadcastReceiver selfUnregister(Context context) {
        context.unregisterReceiver(this);
        return this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "Received action : " + action);
        if (ACTION_HMD_STATE.equals(action)) {
            // A missing state extra counts as unplugged.
            int state = intent.getIntExtra(KEY_STATE, STATE_UNPLUGGED);
            boolean isPlugged = (state == STATE_PLUGGED) ? true : false;
            Log.d(TAG, "HMD Devices state changed : " + isPlugged);
            // The same message is sent whether the device was plugged or unplugged; the state only
            // feeds the log line above.
            mStateManager.onReceiveMessage("com.lge.gallery.intent.action.NOTIFY_MEDIA");
        }
    }
}
