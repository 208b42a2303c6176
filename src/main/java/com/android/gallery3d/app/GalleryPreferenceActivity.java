/*
 * Settings screen that closes itself when the device switches between kids-home and standard-home
 * mode. It uses the same guest-mode tracking as GalleryCommonActivity, on a preference activity
 * base.
 */
package com.android.gallery3d.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lge.gallery.sys.PropertyHelper;

public class GalleryPreferenceActivity extends PreferenceActivity {

    private boolean mIsGuestMode = false;

    BroadcastReceiver mGuestModeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a change of mode finishes the screen: a standard-home broadcast while already
            // in standard mode leaves it open.
            boolean isBeforeChange = mIsGuestMode;

            if ("com.lge.lockscreen.intent.action.START_KIDSHOME".equals(action)) {
                mIsGuestMode = true;
            } else if ("com.lge.lockscreen.intent.action.START_STANDARD_HOME".equals(action)) {
                mIsGuestMode = false;
            }

            if (isBeforeChange != mIsGuestMode) {
                // Close the activity when the guest mode changes.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mode = PropertyHelper.getStringValue(PropertyHelper.Key.GUEST_MODE);
        // Guest mode is on only when the property equals "kids"; a missing value counts as off.
        mIsGuestMode = "kids".equals(mode);
        IntentFilter iF = new IntentFilter();
        iF.addAction("com.lge.lockscreen.intent.action.START_KIDSHOME");
        iF.addAction("com.lge.lockscreen.intent.action.START_STANDARD_HOME");
        // Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
        // life of the screen.
        registerReceiver(mGuestModeReceiver, iF);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mGuestModeReceiver);
    }
}
