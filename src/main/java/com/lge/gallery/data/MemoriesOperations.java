/*
 * Sends requests to an external service as explicit service intents and edits that service's
 * content provider directly. The requests cover manual insert, rename, merge, hide, backup,
 * restore, media sync and permission check; the provider edits are delete and update. Requests
 * that expect a result store a listener in a static map under their request id and register one
 * shared broadcast receiver, which looks up and removes that listener when an OperationComplete
 * broadcast arrives. Media sync requests are spaced at least 50 ms apart through a main-looper
 * handler and are skipped when the media database files' modification times are unchanged. A
 * second receiver and a content observer notify the event media view URI on locale and date-format
 * changes.
 */
package com.lge.gallery.data;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.util.LongSparseArray;

import com.lge.gallery.util.GalleryUtils;

import java.io.File;
import java.util.ArrayList;

public class MemoriesOperations {
    /**
     * System setting URI for the date format; registerObserver watches it and its descendants.
     */
    private static final Uri URI_DATE_SETTING_CHAGED = Settings.System
            .getUriFor(Settings.System.DATE_FORMAT);

    private static final String MEDIADB_BASE = "/com.android.providers.media/databases/";
    /**
     * Relative paths at first; sendRequestSync rewrites these entries in place with the data root
     * prepended, once, so afterwards they are absolute.
     */
    private static final String[] MEDIADB_FILES = {
            MEDIADB_BASE + "external.db", MEDIADB_BASE + "external.db-shm",
            MEDIADB_BASE + "external.db-wal"
    };
    /**
     * Last seen modification time for the MEDIADB_FILES entry at the same index; the static block
     * sets each to -1, which no real timestamp or the 0 of a missing file matches, so the first
     * check always counts as a change.
     */
    private static long[] sMediaDBModified = new long[MEDIADB_FILES.length];
    /**
     * Two separate receiver instances, so the OperationComplete registration and the locale
     * registration can each be removed on their own.
     */
    private static final ResultBroadcastReceiver sResultReceiver = new ResultBroadcastReceiver();
    private static final ResultBroadcastReceiver sLocaleChangeReceiver = new ResultBroadcastReceiver();
    private static boolean sIsRegisterReceiver = false;
    private static Object sReceiverSyncObject = new Object();
    /**
     * Pending result callbacks keyed by request id; an entry leaves when its result arrives, or
     * when unregisterReceiver clears them all.
     */
    private static final LongSparseArray<MemoriesConstants.ResultListener> sResultListener = new LongSparseArray<>();

    private static final Object sDateChangeSyncObject = new Object();
    private static boolean sIsRegisterObserver = false;

    private static MemoriesOperations sInstance;

    private final Context mContext;
    /**
     * Uptime in ms of the last performed sync; 0 lets the first request run at once.
     */
    private long mLatestSyncTimestamp = 0;

    private static String sSavedDateFormat;

    /**
     * Becomes true once MEDIADB_FILES hold absolute paths.
     */
    private static Boolean sIsDataPathInitialized = false;

    public static final int SUCCESS = 0;
    public static final int FAIL = -1;
    private static final String TAG = "MemoriesOperations";
    private static ContentObserver sDateChangeObserver = null;
    /**
     * Upper bound, in characters, on the comma-separated id list built for one where clause before
     * a new batch is started.
     */
    private static final int MAX_DB_OPERATION_WHERE_STR_LEN = 1000;

    /**
     * Minimum spacing between two performed sync checks.
     */
    private static final int GAP_OF_SYNCS = 50; // in millisecond
    private static final int MSG_SEND_SYNC_INTENT = 0;

    public static final int SEND_KEY_RESUME = 0;
    public static final int SEND_KEY_PAUSE = 1;

    static {
        for (int i = 0; i < MEDIADB_FILES.length; i++) {
            sMediaDBModified[i] = -1;
        }
    }

    /**
     * Runs on the main looper, so a delayed sync runs on the main thread whatever thread asked for
     * it; any message other than MSG_SEND_SYNC_INTENT throws.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_SEND_SYNC_INTENT:
                    sendRequestSync();
                    break;

                default:
                    throw new AssertionError();
            }
        }
    };

    private MemoriesOperations(Context context) {
        // Holds the application context, so the long-lived singleton keeps no activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * Lazily created under the class lock; only the first caller's context is used.
     */
    public static synchronized MemoriesOperations getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MemoriesOperations(context);
        }
        return sInstance;
    }

    /**
     * Deletes the EventMediaMap rows of one event whose MEDIA_ID is in the given list; a failure
     * is only logged, so the caller's remaining batches still run.
     */
    private static void deleteImpl(Context context, int eventId, String id) {
        Uri queryUri = Uri.parse("content://com.lge.cic.eden.provider/v8/EventMediaMap");
        String where = "MEDIA_ID IN (" + id + ") AND EVENT_ID = " + eventId;

        try {
            context.getContentResolver().delete(queryUri, where, null);
            Log.i(TAG, "Delete items in event#" + eventId + ", ids-" + id);
        } catch (Exception e) {
            Log.w(TAG, "fail to delete EventDB: " + e.getMessage());
        }
    }

    /**
     * Splits the ids into batches whose text stays near MAX_DB_OPERATION_WHERE_STR_LEN: when the
     * current text plus the next id would pass it, the current batch is deleted and the next id
     * starts a new one.
     */
    public static void delete(Context context, int eventId, ArrayList<Path> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        StringBuilder id = new StringBuilder();
        int size = items.size();
        // Only the first suffix goes through Long.parseLong, so a non-numeric first id throws
        // before any delete; later suffixes are appended as they are.
        id.append(Long.parseLong(items.get(0).getSuffix()));
        for (int i = 1; i < size; i++) {
            String newID = items.get(i).getSuffix();
            if (id.length() + newID.length() > MAX_DB_OPERATION_WHERE_STR_LEN) {
                deleteImpl(context, eventId, id.toString());
                id = new StringBuilder(newID);
            } else {
                id.append(",").append(newID);
            }
        }
        // The first id is always appended above, so the last batch is always sent here.
        if (id.length() > 0) {
            deleteImpl(context, eventId, id.toString());
        }
    }

    /**
     * Only SEND_KEY_RESUME acts: it asks for a throttled media sync, then sends DeleteCard;
     * SEND_KEY_PAUSE and other keys do nothing.
     */
    public static void sendKey(Context context, int key) {
        switch (key) {
            case SEND_KEY_RESUME:
                getInstance(context).requestSyncWithMediaDB();
                sendKey(context, "DeleteCard");
                break;
            default:
                break;
        }
    }

    /**
     * Fire-and-forget message with no request id or listener.
     */
    public static void sendKey(Context context, String key) {
        Intent intent = new Intent("com.lge.cic.eden.service");
        intent.putExtra("MSG_TYPE", key);
        sendIntent(context, intent);
    }

    public static void sendAddedIds(Context context, int eventId, long[] ids, long key,
                                    MemoriesConstants.ResultListener listener) {
        // Stored before the intent goes out, so a quick reply finds its listener; reusing a key
        // replaces the earlier listener.
        sResultListener.put(key, listener);
        Intent intent = new Intent("com.lge.cic.eden.service");
        intent.putExtra("MSG_TYPE", "ManualInsert");
        intent.putExtra("EVENT_ID", eventId);
        intent.putExtra("MEDIA_ID_LIST", ids);
        intent.putExtra("REQUEST_ID", key);
        StringBuilder mediaIdList = new StringBuilder();
        for (long id : ids) {
            mediaIdList.append(id).append(" ");
        }
        Log.i(TAG, "sendAddedIds MEDIA_ID_LIST : " + mediaIdList.toString());
        sendIntentWithResult(context, intent);
    }

    private static void sendIntent(Context context, Intent intent) {
        // An explicit component, so startService reaches that one service.
        intent.setComponent(new ComponentName("com.lge.cic.eden.service",
                "com.lge.cic.eden.service.EdenService"));
        context.startService(intent);
    }

    private static void sendIntentWithResult(Context context, Intent intent) {
        // The receiver is registered before the intent is sent, so the completion broadcast has a
        // receiver when it arrives.
        registerReceiver(context);
        sendIntent(context, intent);
    }

    /**
     * Converts each path's suffix to a string id and hands off to the batching overload.
     */
    private static void updateMediaInfo(ContentResolver cr, Uri contentUri,
                                        ArrayList<Path> files, ContentValues values) {
        String[] ids = new String[files.size()];
        for (int i = 0, s = ids.length; i < s; i++) {
            ids[i] = files.get(i).getSuffix();
        }
        updateMediaInfo(cr, contentUri, ids, values);
    }

    /**
     * Writes cv to every row whose MEDIA_ID is in the list; failures are logged and swallowed.
     */
    private static void updateImpl(ContentResolver cr, Uri contentUri, String ids,
                                   ContentValues cv) {
        String where = "MEDIA_ID IN (" + ids + ")";
        try {
            cr.update(contentUri, cv, where.toString(), null);
            Log.i(TAG, "Update items, id-" + ids);
        } catch (Exception e) {
            Log.w(TAG, "fail to update EventDB: " + e.getMessage());
        }
    }

    /**
     * Same batching as delete, with the same Long.parseLong check on the first id only.
     */
    private static void updateMediaInfo(ContentResolver cr, Uri contentUri, String[] ids,
                                        ContentValues values) {
        if (ids == null || ids.length == 0) {
            return;
        }

        StringBuilder id = new StringBuilder();
        int size = ids.length;
        id.append(Long.parseLong(ids[0]));
        for (int i = 1; i < size; i++) {
            String newId = ids[i];
            if (id.length() + newId.length() > MAX_DB_OPERATION_WHERE_STR_LEN) {

                updateImpl(cr, contentUri, id.toString(), values);
                id = new StringBuilder(newId);
            } else {
                id.append(",").append(newId);
            }
        }
        if (id.length() > 0) {
            updateImpl(cr, contentUri, id.toString(), values);
        }
    }

    public static void updateFavorite(ContentResolver cr, Uri contentUri, int id,
                                      boolean isFavorite) {
        ContentValues values = new ContentValues();
        values.put("is_favorite", isFavorite ? 1 : 0);
        updateMediaInfo(cr, contentUri, new String[]{
                String.valueOf(id)
        }, values);
    }

    public static void updateRotation(ContentResolver cr, Uri contentUri,
                                      ArrayList<Path> items, int degrees, int originalOrientation) {
        ContentValues values = new ContentValues();
        // Adds the rotation and folds the result into 0..359, e.g. -90 + 0 gives -90, then 270; 90
        // + 270 gives 360 % 360 = 0.
        int newRot = (degrees + originalOrientation) % 360;
        newRot = newRot < 0 ? newRot + 360 : newRot;
        values.put("orientation", newRot);
        updateMediaInfo(cr, contentUri, items, values);
    }

    public static void updateLatLong(ContentResolver cr, Uri contentUri,
                                     ArrayList<Path> items, double latitude, double longitude) {
        ContentValues values = new ContentValues();
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        updateMediaInfo(cr, contentUri, items, values);
    }

    /**
     * Handles both registered actions: the completion result and locale change.
     */
    private static class ResultBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.lge.cic.eden.service.action.OperationComplete".equals(action)) {
                // A missing REQUEST_ID reads as 0.
                long reqId = intent.getLongExtra("REQUEST_ID", 0);
                String msgType = intent.getStringExtra("SOURCE_MSG_TYPE");
                boolean state = intent.getBooleanExtra("STATE", false);

                // Provider notification for the message type happens before the caller's listener
                // runs.
                doOperationComplete(context, msgType);

                // Removing the entry makes each request's listener fire at most once; if none is
                // found, only the log line runs.
                MemoriesConstants.ResultListener listener = sResultListener.get(reqId);
                sResultListener.remove(reqId);
                Log.i(TAG, "Receive memories result, msg-" + msgType + ",state-"
                        + (state ? "SUC" : "FAIL"));

                if (listener != null) {
                    listener.done(state, intent.getExtras());
                }
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                // Locale change notifies observers of the event media view URI.
                context.getContentResolver().notifyChange(
                        Uri.parse("content://com.lge.cic.eden.provider/v8/EventMediaView"), null);

                Log.i(TAG, "locale changed!");
            }
        }
    }

    private static void doOperationComplete(Context context, String msgType) {
        // Of the result types, only EventRename triggers a provider notification.
        if ("EventRename".equals(msgType)) {
            context.getContentResolver().notifyChange(
                    Uri.parse("content://com.lge.cic.eden.provider/v8/EventMediaView"), null);
        }
    }

    public static void rename(Context context, long reqID, int eventId, String targetName,
                              MemoriesConstants.ResultListener listener) {
        // Request id travels in the intent and comes back in the completion broadcast as
        // REQUEST_ID.
        sResultListener.put(reqID, listener);
        Intent intent = new Intent("com.lge.cic.eden.service");
        intent.putExtra("MSG_TYPE", "EventRename");
        intent.putExtra("EVENT_ID", eventId);
        intent.putExtra("EVENT_NAME", targetName);
        intent.putExtra("REQUEST_ID", reqID);
        sendIntentWithResult(context, intent);
    }

    /**
     * Registers the shared result receiver at most once until unregisterReceiver resets the flag;
     * the flag is guarded by sReceiverSyncObject.
     */
    public static void registerReceiver(Context context) {
        synchronized (sReceiverSyncObject) {
            if (!sIsRegisterReceiver) {
                sIsRegisterReceiver = true;
                context.getApplicationContext().registerReceiver(
                        sResultReceiver,
                        new IntentFilter("com.lge.cic.eden.service.action.OperationComplete"));

                Log.i(TAG, "register memories operation complete receiver");
            }
        }
    }

    private static String getDateFormatString(Context context) {
        return Settings.System.getString(context.getContentResolver(),
                Settings.System.DATE_FORMAT);
    }

    public static void registerObserver(final Context context) {
        synchronized (sDateChangeSyncObject) {
            if (!sIsRegisterObserver) {

                // The current format is captured first, so the first onChange compares against the
                // value at registration time.
                sSavedDateFormat = getDateFormatString(context);

                sIsRegisterObserver = true;
                // new Handler() binds to the calling thread's looper, so this must be called on a
                // thread with a Looper.
                sDateChangeObserver = new ContentObserver(new Handler()) {
                    @Override
                    public void onChange(boolean selfChange) {
                        String curDate = getDateFormatString(context);
                        // A null saved format counts as changed; only a real change notifies and
                        // updates the saved value.
                        if (sSavedDateFormat == null || !sSavedDateFormat.equals(curDate)) {
                            context.getContentResolver().notifyChange(
                                    Uri.parse("content://com.lge.cic.eden.provider/v8/EventMediaView"), null);
                            Log.i(TAG, "Date-Format changed! [" + sSavedDateFormat
                                    + "] -> [" + curDate + "]");
                            sSavedDateFormat = curDate;
                        }
                    }
                };

                context.getApplicationContext().getContentResolver()
                        .registerContentObserver(URI_DATE_SETTING_CHAGED, true,
                                sDateChangeObserver);

                context.getApplicationContext().registerReceiver(sLocaleChangeReceiver,
                        new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
            }
        }
    }

    /**
     * Clears all pending listeners even if the receiver was not registered, so those requests
     * never get a callback.
     */
    public static void unregisterReceiver(Context context) {
        synchronized (sReceiverSyncObject) {
            if (sIsRegisterReceiver) {
                sIsRegisterReceiver = false;
                context.getApplicationContext().unregisterReceiver(sResultReceiver);
                Log.i(TAG, "unregister memories operation complete receiver");
            }
            sResultListener.clear();
        }
    }

    /**
     * Removes both the date-format observer and the locale receiver that registerObserver added
     * together.
     */
    public static void unregisterObserver(Context context) {
        synchronized (sDateChangeSyncObject) {
            if (sIsRegisterObserver) {
                sIsRegisterObserver = false;
                context.getApplicationContext().getContentResolver()
                        .unregisterContentObserver(sDateChangeObserver);
                context.getApplicationContext().unregisterReceiver(sLocaleChangeReceiver);
            }
        }
    }

    /**
     * The caller builds the hide intent; only REQUEST_ID is added, and the usual receiver
     * registration and component are applied.
     */
    public static void hidePaths(Context context, long reqID, Intent hideIntent,
                                 MemoriesConstants.ResultListener listener) {
        sResultListener.put(reqID, listener);
        hideIntent.putExtra("REQUEST_ID", reqID);
        sendIntentWithResult(context, hideIntent);
    }

    public static void combine(Context context, long reqID, String newEventName,
                               int[] eventIDs, MemoriesConstants.ResultListener listener) {
        Intent intent = new Intent("com.lge.cic.eden.service");
        intent.putExtra("MSG_TYPE", "EventMerge");
        intent.putExtra("EVENT_NAME", newEventName);
        intent.putExtra("EVENT_ID_LIST", eventIDs);
        sResultListener.put(reqID, listener);
        intent.putExtra("REQUEST_ID", reqID);
        sendIntentWithResult(context, intent);
    }

    private void sendRequestSync() {
        // Drops any queued delayed sync, since this call performs the check now.
        mHandler.removeMessages(MSG_SEND_SYNC_INTENT);
        mLatestSyncTimestamp = SystemClock.uptimeMillis();

        boolean isChanged = false;
        // One-time path setup; after a success the block is skipped on later calls.
        synchronized (sIsDataPathInitialized) {
            if (!sIsDataPathInitialized) {
                sIsDataPathInitialized = true;
                File parent = mContext.getFilesDir();
                // Without a files directory the flag is reset, so a later call retries, and
                // MediaSync is sent without the timestamp check.
                if (parent == null) {
                    Log.i(TAG, "sendRequest: Data path init failed. parent is null.");
                    sIsDataPathInitialized = false;
                    sendKey(mContext, "MediaSync");
                    return;
                }
                // Base data directory is two levels above this app's files directory
                String dataPath = parent.getParent();
                // Example: files dir /data/data/pkg/files has parent /data/data/pkg; cutting at
                // the last '/' gives /data/data, so the first entry becomes
                // /data/data/com.android.providers.media/databases/external.db.
                int i = dataPath.lastIndexOf('/');

                dataPath = dataPath.substring(0, i);

                for (i = 0; i < MEDIADB_FILES.length; i++) {
                    MEDIADB_FILES[i] = dataPath + MEDIADB_FILES[i];
                }
            }
        }

        // Any one of the three files differing from its stored time is enough to send a sync.
        for (int i = 0; i < MEDIADB_FILES.length; i++) {
            File file = new File(MEDIADB_FILES[i]);

            long timeModified = file.lastModified();
            if (timeModified != sMediaDBModified[i]) {
                isChanged = true;
                // File.lastModified returns 0 for a missing file; 0 is not stored, so a missing
                // file counts as changed on every call.
                if (timeModified != 0) {
                    sMediaDBModified[i] = timeModified;
                }
            }
        }

        if (!isChanged) {
            Log.i(TAG, "MediaDB isn't changed, skip sync request.");
        } else {
            Log.i(TAG, "Send MediaDB sync request");
            sendKey(mContext, "MediaSync");
        }
    }

    /**
     * Throttles syncs. Example: last sync at 1000, call at 1030, so 30 ms have passed; a sync is
     * queued for 1050. A call at 1040 returns because one is queued, and a call at 1060 syncs at
     * once.
     */
    public void requestSyncWithMediaDB() {

        long time = SystemClock.uptimeMillis();
        if (time - mLatestSyncTimestamp > GAP_OF_SYNCS) {
            sendRequestSync();
        } else {
            if (mHandler.hasMessages(MSG_SEND_SYNC_INTENT)) {
                return;
            }
            long delay = GAP_OF_SYNCS - (time - mLatestSyncTimestamp);
            mHandler.sendEmptyMessageDelayed(MSG_SEND_SYNC_INTENT, delay);
        }
    }

    /**
     * Backup is sent with only a request id; the listener receives the service's reply extras.
     */
    public static void requestBackup(Context context, long reqID,
                                     MemoriesConstants.ResultListener listener) {
        Intent intent = new Intent("com.lge.cic.eden.service");
        intent.putExtra("MSG_TYPE", "RequestBackup");
        sResultListener.put(reqID, listener);
        intent.putExtra("REQUEST_ID", reqID);
        sendIntentWithResult(context, intent);
    }

    /**
     * The file names travel under BackupFiles; the result arrives through the shared receiver like
     * the other requests.
     */
    public static void requestRestore(Context context, long reqID, String[] files,
                                      MemoriesConstants.ResultListener listener) {
        Intent intent = new Intent("com.lge.cic.eden.service");
        intent.putExtra("MSG_TYPE", "RequestRestore");
        intent.putExtra("BackupFiles", files);
        sResultListener.put(reqID, listener);
        intent.putExtra("REQUEST_ID", reqID);
        sendIntentWithResult(context, intent);
    }

    public static boolean hasMemoriesPermission(Context context) {
        // Checks that the external service package holds external storage read permission, through
        // GalleryUtils.
        return GalleryUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE,
                "com.lge.cic.eden.service");
    }

    public static void requestMemoriesPermission(Context context) {
        Log.i(TAG, "Send Memories Permission request");
        // Fire-and-forget; no listener or receiver is involved.
        sendKey(context, "PermissionCheck");
    }
}
