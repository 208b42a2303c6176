/*
 * Holds the broadcast receivers that live from activity creation to destruction. register() builds
 * and self-registers an HMD plug receiver, plus a video playback receiver when the background
 * cache manager feature is on, and keeps each one in a list. unregister() unregisters every listed
 * receiver and empties the list. The list links the two calls, so they must alternate; a second
 * register() without unregister() would register duplicates.
 */
package com.lge.gallery.receiver;

import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryActivity;

import java.util.ArrayList;

class EntireLifecycleReceivers implements ReceiverInterface {

    private static final String TAG = "EntireLifecycleReceivers";

    private ArrayList<SubBroadcastReceiver> mReceiverList;
    
    private GalleryActivity mActivity;

    EntireLifecycleReceivers(GalleryActivity activity) {
        mReceiverList = new ArrayList<SubBroadcastReceiver>();
        mActivity = activity;
    }

    @Override
    public void register() {
        if (LGConfig.Feature.USE_BG_CACHE_MANAGER) {
            mReceiverList.add(new VideoStateChangeReceiver()
                .selfRegister(mActivity.getAndroidContext()));
        }

        mReceiverList.add(new HmdDeviceStateReceiver(mActivity.getStateManager())
            .selfRegister(mActivity.getAndroidContext()));
        Log.d("EntireLifecycleReceivers", "Receivers registered : " + mReceiverList.size());
    }

    @Override
    public void unregister() {
        for (SubBroadcastReceiver receiver : mReceiverList) {
            receiver.selfUnregister(mActivity.getAndroidContext());
        }
        Log.d("EntireLifecycleReceivers", "Receivers unregistered : " + mReceiverList.size());
        mReceiverList.clear();
    }
}
