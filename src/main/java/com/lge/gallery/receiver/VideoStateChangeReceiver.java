/*
 * Switches a pending rule on the background cache manager as video playback broadcasts arrive. A
 * playback start installs the shared rule, and a playback stop clears it with null. The rule
 * object is created once and handed over on every start event, and the receiver registers itself
 * for both actions through one filter.
 */
package com.lge.gallery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.lge.gallery.data.cache.BackgroundCacheManagerFactory;
import com.lge.gallery.data.cache.PendingRule;

public class VideoStateChangeReceiver extends BroadcastReceiver implements SubBroadcastReceiver {
    private static final String TAG = "VideoStateChangeListener";
    private static final String ACTION_VIDEO_RESUMED =
            "com.lge.videoplayer.intent.action.PLAYING_STARTED";
    private static final String ACTION_VIDEO_PAUSED = 
            "com.lge.videoplayer.intent.action.PLAYING_STOPPED";

    /**
     * Created once per class and reused by every instance and every start event.
     */
    private static final PendingRule PENDING_RULE = new PendingRule(6);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "Received action : " + action);
        // The cache manager is fetched through the factory on each broadcast, so no instance is
        // held between events.
        if (ACTION_VIDEO_PAUSED.equals(action)) {
            BackgroundCacheManagerFactory.getInstance(context).setPendingRule(null);
        } else if (ACTION_VIDEO_RESUMED.equals(action)) {
            BackgroundCacheManagerFactory.getInstance(context).setPendingRule(PENDING_RULE);
        }
    }

    /**
     * Both actions go into one filter, so a single registration covers start and stop.
     */
    @Override
    public IntentFilter getIntentFilter(IntentFilter filter) {
        IntentFilter ret = filter;
        if (ret == null) {
            ret = new IntentFilter();
        }
        
        ret.addAction(ACTION_VIDEO_PAUSED);
        ret.addAction(ACTION_VIDEO_RESUMED);
        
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
}
