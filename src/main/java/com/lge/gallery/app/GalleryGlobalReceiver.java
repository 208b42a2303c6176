/*
 * Handles app-wide broadcasts that do not need an open gallery screen: download notification
 * clicks, cloud-hub and home-cloud account changes, the end of a media scan and a backup-state
 * change for locked files. Each recognised action leads to one helper call, tests run in order so
 * only the first matching branch runs, and the action is logged after the branch for every
 * non-null intent, including unrecognised ones.
 */
package com.lge.gallery.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.contentmanager.RestoreLockedDBHelper;
import com.lge.gallery.data.cache.BackgroundCacheManager;
import com.lge.gallery.data.cache.BackgroundCacheManagerFactory;
import com.lge.gallery.data.cache.CachingRule;
import com.lge.gallery.data.cache.KillMySelfCachingListener;
import com.lge.gallery.sys.ActivityHelper;
import com.lge.gallery.webalbum.common.CloudAccountHelper;

public class GalleryGlobalReceiver extends BroadcastReceiver {

    private static final String TAG = "GalleryGlobalReceiver";
    /**
     * Public action names for cloud-hub account events; all three lead to the same reload of
     * public cloud accounts.
     */
    public final static String ACTION_CLUODHUB_ACCOUNT_ADDED = "com.lge.cloudhub.action.ACCOUNT_ADDED";
    public final static String ACTION_CLUODHUB_ACCOUNT_UPDATED = "com.lge.cloudhub.action.ACCOUNT_UPDATED";
    public final static String ACTION_CLUODHUB_ACCOUNT_REMOVED = "com.lge.cloudhub.action.ACCOUNT_REMOVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored entirely and nothing is logged.
        if (intent != null) {
            String action = intent.getAction();
            StringBuilder infoMessage = new StringBuilder("onReceive action : " + action);
            // A click on the download notification opens the downloads viewer through a chooser.
            if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                startChooser(context);
            } else if (ACTION_CLUODHUB_ACCOUNT_ADDED.equals(action) || ACTION_CLUODHUB_ACCOUNT_UPDATED.equals(action) || ACTION_CLUODHUB_ACCOUNT_REMOVED.equals(action)) {
                CloudAccountHelper.initPublicCloudAccounts(context);
            } else if ("com.lge.smartshare.homecloud.intent.action.create.account".equals(action)
                    || "com.lge.smartshare.homecloud.intent.action.delete.account".equals(action)
                    || "com.lge.smartshare.homecloud.intent.action.show.info.changed".equals(action)) {
                CloudAccountHelper.initHomeCloudAccounts(context);
            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                // After a scan a new-job caching rule is queued and started with zero delay; the
                // kill-myself listener, when its feature flag is on, is attached first so it is in
                // place before loading starts.
                BackgroundCacheManager bgManager = BackgroundCacheManagerFactory.getInstance(context);
                if (LGConfig.Feature.USE_KILLMYSELF_MODE_FOR_BG_CACHE) {
                    bgManager.setLoadingListener(new KillMySelfCachingListener(context));
                }
                bgManager.addRule(new CachingRule.Builder().setNewJob().create());
                bgManager.startJobDelayed(0L);
            } else if (LGConfig.Feature.FILE_LOCK_DB_RESTORE &&
                    "com.lge.privacylock.action.BACKUP_ACCOUNT_STATE_CHANGED".equals(action)) {
                RestoreLockedDBHelper.clearRestoredStorage(context);
            }
            Log.i(TAG, infoMessage.toString());
        }

    }

    private void startChooser(Context context) {
        Intent intent = new Intent();
        intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        Log.i(TAG, "start chooser : " + intent);
        // The chooser gets no title of its own, and NEW_TASK is added after wrapping so it sits on
        // the chooser intent that is actually launched, which starting an activity from a
        // receiver's non-activity context requires.
        intent = Intent.createChooser(intent, null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityHelper.checkNstartActivity(context, intent);
    }

}
