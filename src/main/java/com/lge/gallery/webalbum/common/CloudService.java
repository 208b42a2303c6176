/*
 * Serialises cloud-album syncs through static state and runs them in the in-process
 * CloudContentProvider. startSyncAll hands work to a background thread that calls performSync.
 * Under sSyncLock, performSync lets one caller at a time run performSyncImpl. A concurrent caller
 * either asks the provider to sync once more or, with stopCurrent, stops the running pass and
 * marks a rerun pending. performSyncImpl either decides an account's syncable flag through
 * AccountManager or has the provider sync.
 */
package com.lge.gallery.webalbum.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.lge.gallery.cloud.CloudConstants;
import com.lge.gallery.util.Settings;

import java.io.IOException;

public class CloudService extends Service {
    public static final String ACCOUNT_TYPE = "com.google";
    public static final String FEATURE_SERVICE_NAME = "service_lh2";
    public static final String SERVICE_NAME = "lh2";
    protected static final Object sSyncLock = new Object();
    /**
     * Set by a stopping caller so that the thread already running loops and syncs again instead of
     * returning.
     */
    protected static boolean sSyncPending;
    /**
     * True while one thread is inside performSyncImpl, making every other caller return false.
     */
    protected static boolean sSyncRunning;

    public static final String KEY_TYPE = "com.android.gallery3d.SYNC_TYPE";
    public static final String KEY_ID = "com.android.gallery3d.SYNC_ID";
    public static final int TYPE_USERS = 0;
    public static final int TYPE_USERS_ALBUMS = 1;
    public static final int TYPE_ALBUM_PHOTOS = 2;

	static {
        sSyncRunning = false;
        sSyncPending = false;
    }

	public static void startSyncAll(final Context context) {
        startSyncAll(context, true);
    }

	/**
	 * A user request always starts a sync, while a background one is dropped when
	 * Settings.isSyncPrevented says so. The thread passes no account, type TYPE_USERS_ALBUMS, id
	 * -1 and stopCurrent false, so a sync in progress is only asked to run once more, never
	 * interrupted. Any Throwable on that thread is swallowed.
	 */
	public static void startSyncAll(final Context context, final boolean requestFromUser) {
        if (requestFromUser || !Settings.isSyncPrevented(context)) {
            new Thread() {
                public void run() {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putInt(KEY_TYPE, TYPE_USERS_ALBUMS);
                        bundle.putLong(KEY_ID, -1);
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        performSync(context, null, bundle, new SyncResult(), false);
                    } catch (Throwable th) {
                    }
                }
            }.start();
        }
    }

    public static void stopSync(Context context) {
        CloudContentProvider provider = getContentProvider(context);
        if (provider != null) {
            provider.stopCurrentSyncing();
        }
    }

    public static void stopSyncNclearDB(Context context) {
        CloudContentProvider provider = getContentProvider(context);
        if (provider != null) {
            provider.stopCurrentSyncing();
            provider.clearDB(context);
        }
    }

    public static void setAlbumCachingFlag(Context context, long albumId, int pin) {
        CloudContentProvider provider = getContentProvider(context);
        if (provider != null) {
            startSyncAll(context);
        }
    }

    /**
     * getLocalContentProvider gives null when the provider is not in this process; the cast
     * expects the authority to be served by CloudContentProvider.
     */
    private static CloudContentProvider getContentProvider(Context context) {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient("com.lge.gallery.webalbum.cloudcontentprovider");
        return client == null ? null : (CloudContentProvider) client.getLocalContentProvider();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
    }

    /**
     * Returns true once this thread has finished a pass with no rerun pending, or false when
     * another thread was already syncing. The busy check and the claim of sSyncRunning share one
     * synchronized block, so two callers cannot both start. performSyncImpl runs outside the lock
     * so waiting callers are not blocked.
     */
    public static boolean performSync(Context context, Account account, Bundle extras, SyncResult syncResult, boolean stopCurrent) {
        while (true) {
            synchronized (sSyncLock) {
                if (sSyncRunning) {
                    CloudContentProvider provider = getContentProvider(context);
                    if (provider == null) {
                        return false;
                    }
                    provider.syncOnceMore();
                    // Only a stopping caller sets the pending flag; without stopCurrent the
                    // request relies on syncOnceMore alone.
                    if (stopCurrent) {
                        sSyncPending = true;
                        provider.stopCurrentSyncing();
                    }
                    return false;
                }
                sSyncRunning = true;
                sSyncPending = false;
            }
            // Failures are swallowed so the running flag below is always reset; otherwise every
            // later call would report a sync in progress.
            try {
                performSyncImpl(context, account, extras, syncResult);
            } catch (Throwable th) {
            }
            synchronized (sSyncLock) {
                sSyncRunning = false;
                // A stop request from another caller makes this thread run the sync again
                if (!sSyncPending) {
                    return true;
                }
            }
        }
    }

    private static void performSyncImpl(Context context, Account account, Bundle extras, SyncResult syncResult) {
        String authority = "com.lge.gallery.webalbum.cloudcontentprovider";
        // A negative getIsSyncable value means undecided; it becomes 1 when the account has the
        // service feature, else 0. Account-lookup failures leave it undecided.
        if (extras.getBoolean("initialize", false)) {
            if (account != null && ContentResolver.getIsSyncable(account, authority) < 0) {
                try {
                    ContentResolver.setIsSyncable(account, authority, getIsSyncable(context, account) ? 1 : 0);
                } catch (OperationCanceledException e) {
                } catch (IOException e2) {
                }
            }
        } else if (account == null || ContentResolver.getIsSyncable(account, authority) >= 0) {
            // Runs for a null account or any non-negative syncable state, 0 included.
            CloudContentProvider provider = getContentProvider(context);
            if (provider != null) {
                provider.syncItemsAndAlbums(syncResult);
            }
        }
    }

    /**
     * Blocks up to 10 units of CloudConstants.GET_ACCOUNTS_TIMEOUT_UNIT while listing com.google
     * accounts with the service feature, then reports whether the given account is among them.
     * Every failure, timeout or cancellation included, is rethrown as IOException carrying only
     * the message.
     */
    private static boolean getIsSyncable(Context context, Account account) throws IOException, OperationCanceledException {
        try {
            for (Account match : AccountManager.get(context).getAccountsByTypeAndFeatures(ACCOUNT_TYPE, new String[]{FEATURE_SERVICE_NAME}, null, null).getResult(10, CloudConstants.GET_ACCOUNTS_TIMEOUT_UNIT)) {
                if (account.equals(match)) {
                    return true;
                }
            }
            return false;
        } catch (AuthenticatorException e) {
            throw new IOException(e.getMessage());
        } catch (OperationCanceledException e2) {
            throw new IOException(e2.getMessage());
        } catch (Exception e3) {
            throw new IOException(e3.getMessage());
        }
    }
}
