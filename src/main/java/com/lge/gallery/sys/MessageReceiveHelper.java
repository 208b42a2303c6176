/*
 * Shows a short toast whenever the message-received broadcast arrives, but only while the receiver
 * is registered between resume and pause.
 */
package com.lge.gallery.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.lge.gallery.R;

public class MessageReceiveHelper {
    private static final String TAG = "MessageReceiveHelper";
    private static final String ACTION_MSG_RECEIVED = "com.lge.message.MSG_RECEIVED_ACTION";

    private static final IntentFilter MSG_RECEIVED_FILTER = new IntentFilter(ACTION_MSG_RECEIVED);

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "Broadcast Receive, Message action : " + action);
            // The filter already limits delivery to this action; the check keeps other actions
            // from ever showing the toast.
            if (ACTION_MSG_RECEIVED.equals(action)) {
                Toast.makeText(context, R.string.sp_new_msg_received_NORMAL, Toast.LENGTH_SHORT).
                        show();
            }
        }
    };

    /**
     * Pair each call with pause on the same context. Android throws IllegalArgumentException if
     * pause unregisters a receiver that is not registered.
     */
    public void resume(Context context) {
        context.registerReceiver(mMessageReceiver, MSG_RECEIVED_FILTER);
    }

    public void pause(Context context) {
        context.unregisterReceiver(mMessageReceiver);
    }
}
