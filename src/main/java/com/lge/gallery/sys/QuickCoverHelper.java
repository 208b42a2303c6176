/*
 * Base class that listens for accessory cover broadcasts while the quick view or quick cover
 * setting is on, and reports a cover closing to a subclass. Callers pair create and destroy on the
 * same Context. create registers the receiver at most once, and only if a setting allows it;
 * destroy unregisters only if registered. The receiver reacts only to the closed state, calling
 * onReceiveCoverEvent with ACCESSORY_COVER_CLOSED.
 */
package com.lge.gallery.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.util.Log;

public abstract class QuickCoverHelper {
    private static final String TAG = "AccessoryHelper";

    private static final String KEY_QUICK_COVER_ENABLED = "quick_cover_enable";
    private static final String KEY_QUICK_VIEW_ENABLED = "quick_view_enable";

    /**
     * Setting values; a setting that is absent is read as enabled.
     */
    private static final int COVER_SETTING_DISABLED = 0;
    private static final int COVER_SETTING_ENABLED = 1;

    /**
     * Values of EXTRA_COVER_STATE; any state other than closed is ignored.
     */
    private static final int EXTRA_COVER_OPENED = 0;
    private static final int EXTRA_COVER_CLOSED = 1;

    public static final String EXTRA_COVER_STATE = "com.lge.intent.extra.ACCESSORY_COVER_STATE";
    public static final String ACTION_ACCESSORY_COVER = "com.lge.android.intent.action.ACCESSORY_COVER_EVENT";

    public enum Event {
        ACCESSORY_COVER_CLOSED
    }

    private IntentFilter mAccessoryFilter = new IntentFilter(ACTION_ACCESSORY_COVER);
    /**
     * Guards against registering twice and against unregistering a receiver that was never
     * registered, which makes Context.unregisterReceiver throw IllegalArgumentException.
     */
    private boolean mIsResistered = false;

    /**
     * The service counts as on if either setting is nonzero. Both default to enabled when missing,
     * so only both explicitly set to 0 turn it off.
     */
    private boolean isEnabledService(Context context) {
        int mQuickViewEnabled = Settings.Global.getInt(context.getContentResolver(),
                KEY_QUICK_VIEW_ENABLED, COVER_SETTING_ENABLED);
        int mQuickCoverEnabled = Settings.Global.getInt(context.getContentResolver(),
                KEY_QUICK_COVER_ENABLED, COVER_SETTING_ENABLED);
        return (mQuickViewEnabled != 0 || mQuickCoverEnabled != 0);
    }

    /**
     * Called on the thread that delivers the broadcast, which is the main thread for a receiver
     * registered without a Handler.
     */
    protected abstract void onReceiveCoverEvent(Event event);

    private final BroadcastReceiver mAccessoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "Broadcast Receive, Message action : " + action);

            if (ACTION_ACCESSORY_COVER.equals(action)) {
                // A missing extra defaults to opened and is therefore ignored.
                int coverState = intent.getIntExtra(EXTRA_COVER_STATE, EXTRA_COVER_OPENED);
                if (coverState == EXTRA_COVER_CLOSED)
                    onReceiveCoverEvent(Event.ACCESSORY_COVER_CLOSED);
            }
        }
    };

    /**
     * The settings are read only here. If both were off when create ran, turning them on later has
     * no effect until create is called again.
     */
    public void create(Context context) {
        if (!mIsResistered && isEnabledService(context)) {
            context.registerReceiver(mAccessoryReceiver, mAccessoryFilter);
            mIsResistered = true;
        }
    }

    /**
     * Must use the same Context that create registered with, because a receiver is unregistered
     * from the Context that registered it.
     */
    public void destroy(Context context) {
        if (mIsResistered) {
            context.unregisterReceiver(mAccessoryReceiver);
            mIsResistered = false;
        }
    }
}
