/*
 * Floatable activity base that closes itself when the device switches between kids-home and
 * standard-home mode. The mode is read from a system property at creation, then tracked by a
 * receiver that is registered in onCreate and unregistered in onDestroy.
 */
package com.android.gallery3d.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lge.gallery.sys.PropertyHelper;

public class GalleryCommonActivity extends FloatableActivity {

    private boolean mIsGuestMode = false;

    BroadcastReceiver mGuestModeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Example: mode is false and START_KIDSHOME arrives, so the mode becomes true, differs
            // from before, and the activity finishes; a broadcast for the mode already in effect
            // leaves it open.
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
        // "kids" means guest mode; any other value, or none, means standard mode.
        String mode = PropertyHelper.getStringValue(PropertyHelper.Key.GUEST_MODE);
        mIsGuestMode = "kids".equals(mode) ? true : false;
        IntentFilter iF = new IntentFilter();
        iF.addAction("com.lge.lockscreen.intent.action.START_KIDSHOME");
        iF.addAction("com.lge.lockscreen.intent.action.START_STANDARD_HOME");
        registerReceiver(mGuestModeReceiver, iF);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mGuestModeReceiver);
    }
}
