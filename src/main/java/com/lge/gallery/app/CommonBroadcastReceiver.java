/*
 * Listens for storage mount and unmount broadcasts, a user-background broadcast and a
 * permission-granted broadcast, and turns them into callbacks on one registered
 * BroadcastReceiverListener along with refreshes of storage and preferred-album state. A caller
 * sets the listener with registerListener and registers the receiver with registerDefaultFilter;
 * storage state is still refreshed while no listener is set, but no callbacks are made. onReceive
 * first handles the non-storage actions and then, while mCheckAction is set, sorts storage actions
 * into scanner-finished, unmount or mount branches. The unmount and mount helpers also send a
 * separate OTG action when StorageStateManager classifies the intent as OTG. The permission action
 * also starts a restore of a pending memories backup.
 */
package com.lge.gallery.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.lge.gallery.appinterface.BroadcastReceiverListener;
import com.lge.gallery.data.MemoriesConstants;
import com.lge.gallery.data.MemoriesOperations;
import com.lge.gallery.data.PreferredAlbumManager;
import com.lge.gallery.data.backup.BackupManager;
import com.lge.gallery.smartshare.SmartShareConnectionWizardHelper;
import com.lge.gallery.util.CommonDefine;
import com.lge.gallery.util.StorageStateManager;

import java.io.File;

public abstract class CommonBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "CommonBroadcastReceiver";

    /**
     * Gates only the storage branches of onReceive; the user-background, DRM and permission
     * actions above that check are handled whatever its value.
     */
    private boolean mCheckAction = true;
    /**
     * Single receiver of forwarded actions; while null, storage state is still updated but nobody
     * is notified.
     */
    private BroadcastReceiverListener mListener = null;

    public final void registerDefaultFilter(Context context) {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);

        if (CommonDefine.OTG_INTENT_SEPERATED) {
            iFilter.addAction(CommonDefine.ACTION_OTG_MOUNT);
            iFilter.addAction(CommonDefine.ACTION_OTG_UNMOUNT);
        }

        // Media broadcasts carry a file: URI as data, and a filter with a data scheme matches only
        // intents whose data has that scheme, so these actions would not arrive without it.
        iFilter.addDataScheme("file");
        context.registerReceiver(this, iFilter);
        // The user-background and permission actions carry no file: data, so each gets its own
        // scheme-less filter; adding them to iFilter would stop them matching. The same receiver
        // is registered under all three filters.
        context.registerReceiver(this, new IntentFilter("android.intent.action.USER_BACKGROUND"));
        context.registerReceiver(this, new IntentFilter("com.lge.cic.eden.service.action.PermissionAllowed"));
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        Log.i(TAG, "Got intent with action " + action);

        // User-background is forwarded and then falls through to the storage checks below, where
        // it matches no branch.
        if ("android.intent.action.USER_BACKGROUND".equals(action)) {
            if (null != mListener) {
                mListener.onReceive(action);
            }
        } else if (action.equals("com.lge.lgdrm.action.UPDATE_DRM_STATE")) {
            Log.i(TAG, "ACTION_DRM_UPDATE_STATE");
        } else if ("com.lge.cic.eden.service.action.PermissionAllowed".equals(action)) {
            if (null != mListener) {
                mListener.onReceive(action);
            }
            memoriesRestore(context);
            // PermissionAllowed is not related to storage, so return directly
            return;
        }

        if (mCheckAction) {
            // Scanner-finished is not among the actions registerDefaultFilter adds; memory-full
            // state is rechecked before the album refresh and storage path update.
            if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                StorageStateManager.checkMemFullState(context, false);
                PreferredAlbumManager.getInstance(context).refresh();
                StorageStateManager.updateStoragePath(context);
            } else if (action.equals(Intent.ACTION_MEDIA_EJECT) || action.equals(Intent.ACTION_MEDIA_REMOVED)
                    || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                    || (CommonDefine.OTG_INTENT_SEPERATED && action.equals(CommonDefine.ACTION_OTG_UNMOUNT))) {
                doActionForUnmount(context, intent);
                // Runs after the listener has been notified, so the preferred-album list drops its
                // external entries once the UI side already knows about the removal.
                PreferredAlbumManager.getInstance(context).removeExternal();
            } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED) || action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)
                    || (CommonDefine.OTG_INTENT_SEPERATED && action.equals(CommonDefine.ACTION_OTG_MOUNT))) {

                // Scanner-started shares this branch, but doActionForMount forwards it only as an
                // OTG mount, never as MEDIA_MOUNTED.
                doActionForMount(context, intent);
                PreferredAlbumManager.getInstance(context).refresh();
                StorageStateManager.updateStoragePath(context);
            }
        }
    }

    private void memoriesRestore(Context context) {
        // A null static path means no backup is waiting, so nothing is requested.
        if (BackupManager.sMemoriesRestorePath != null) {
            MemoriesOperations.requestRestore(context, SystemClock.uptimeMillis(), new String[] { BackupManager.sMemoriesRestorePath }, new MemoriesConstants.ResultListener() {
                @Override
                public void done(boolean isSuccess, Bundle result) {
                    Log.i(TAG, "requestRestore done() called" + " isSuccess: " + isSuccess);
                    // The static path is rechecked because it can be cleared between request and
                    // callback. On success the file is deleted only if it is a regular file, and
                    // the path is cleared so a later permission broadcast does not restore it
                    // again; on failure the path stays and the next permission broadcast retries.
                    if (isSuccess && BackupManager.sMemoriesRestorePath != null) {
                        File file = new File(BackupManager.sMemoriesRestorePath);
                        if (file.exists() && file.isFile()) {
                            file.delete();
                        }
                        BackupManager.sMemoriesRestorePath = null;
                    }
                }
            });
        }

    }

    /**
     * The listener gets the original action first and then a second ACTION_OTG_UNMOUNT callback
     * when the intent is OTG, so an OTG MEDIA_EJECT yields two calls.
     */
    private void doActionForUnmount(Context context, Intent intent) {
        if (null != mListener) {
            mListener.onReceive(intent.getAction());
        }
        if (null != mListener && StorageStateManager.isOTGActionIntent(context, intent)) {
            mListener.onReceive(CommonDefine.ACTION_OTG_UNMOUNT);
        }
    }

    /**
     * Only MEDIA_MOUNTED is forwarded as-is; scanner-started and the OTG mount action reach the
     * listener only as ACTION_OTG_MOUNT, and only when the intent is classified as OTG.
     */
    private void doActionForMount(Context context, Intent intent) {
        if (null != mListener && intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
            mListener.onReceive(Intent.ACTION_MEDIA_MOUNTED);
        }

        if (null != mListener && StorageStateManager.isOTGActionIntent(context, intent)) {
            mListener.onReceive(CommonDefine.ACTION_OTG_MOUNT);
        }
    }

    /**
     * Finishes the activity context only for intents that are not OTG actions.
     */
    private void checkOTGFinishActivity(Context context, Intent intent) {
        if (!StorageStateManager.isOTGActionIntent(context, intent)) {
            finishActivity(context);
        }
    }

    /**
     * Non-activity contexts are left alone; for an activity, finish is called before the
     * smart-share helper is given the same activity.
     */
    private void finishActivity(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
            SmartShareConnectionWizardHelper.finishSmartshareAcitivy((Activity) context);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public void registerListener(BroadcastReceiverListener listener) {
        mListener = listener;
    }
}
