package com.lge.gallery.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * this class is to register an event of status-bar.
 */
public abstract class StatusBarHelper {
    private static final String TAG = "StatusBarHelper";
    /**
     * Guards against registering twice or unregistering a receiver that was never registered,
     * which throws.
     */
    private boolean mIsResistered = false;


    /**
     * base event type
     */
    public static enum StatusBarEvent {
        STATUSBAR_EXPANDED,

        STATUSBAR_COLLAPSED
    }


    /** action name of event : statusbar expanded */
    public static final String ACTION_STATUSBAR_EXPANDED = "com.lge.statusbar.expanded";


    /** action name of event : statusbar collapsed */
    public static final String ACTION_STATUSBAR_COLLAPSED = "com.lge.statusbar.collapsed";


    /** status-bar intent-filter for registrar */
    private final static IntentFilter mStatusBarIntentFilter = generateFilter();


    /**
     * call this method to start the service.<br>
     * In base, it will be called when user want to start to watch the event.<br>
     *
     * @param context : Context
     */
    public void create(Context context) {
        // On older SDKs nothing is registered, so destroy stays a no-op.
        if (!mIsResistered && isEnabledService(context)) {
            context.registerReceiver(mStatusBarReceiver, mStatusBarIntentFilter);
            mIsResistered = true;
        }
    }


    /**
     * need to call when user want to terminate the service for best efficiency and user-experience.
     *
     * @param context : Context
     */
    public void destroy(Context context) {
        // Must use a context tied to the same registration; unregistering through another context
        // can throw.
        if (mIsResistered) {
            context.unregisterReceiver(mStatusBarReceiver);
            mIsResistered = false;
        }
    }


    /**
     * returns the service supporting state.<br>
     * currently supported os : KitKat (SDK 19) and later<br>
     *
     * @param context : Context
     * @return available : true, otherwise : false
     */
    private boolean isEnabledService(Context context) {
        return (SdkConstant.VERSION_2 >= SdkConstant.KK);
    }


    /**
     * Turns the two broadcast actions into StatusBarEvent values; any other action is logged and
     * dropped.
     */
    private final BroadcastReceiver mStatusBarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String ACTION = intent.getAction();
            Log.d(TAG, "onReceive: statusBar action received : " + ACTION);
            if (ACTION_STATUSBAR_EXPANDED.equals(ACTION)) {
                onReceiveStatusBarEvent(StatusBarEvent.STATUSBAR_EXPANDED);

            } else if (ACTION_STATUSBAR_COLLAPSED.equals(ACTION)) {
                onReceiveStatusBarEvent(StatusBarEvent.STATUSBAR_COLLAPSED);

            } else {
                Log.w(TAG, "onReceive: action is wrong.");
            }
        }
    };


    /**
     * Called on the thread receiving the broadcast, the main thread by default.
     */
    protected abstract void onReceiveStatusBarEvent(StatusBarEvent event);


    /**
     * Built once and shared by every instance through the static filter.
     */
    private static IntentFilter generateFilter() {
        IntentFilter statusBarFilter = new IntentFilter();
        statusBarFilter.addAction(ACTION_STATUSBAR_COLLAPSED);
        statusBarFilter.addAction(ACTION_STATUSBAR_EXPANDED);
        return statusBarFilter;
    }

}
