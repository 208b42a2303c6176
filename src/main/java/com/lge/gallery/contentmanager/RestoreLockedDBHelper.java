/*
 * Re-registers locked image and video files with the media store after a resume, one mounted
 * storage at a time, and shows a progress dialog while it works. resume starts a Loader thread,
 * and pause cancels it and dismisses the dialog. The thread picks the phone and SD storages whose
 * saved account code differs from the current one. For each locked row it zeroes the modified
 * time, requests a media scan and then restores the taken time where the scan overwrote it. Scan
 * progress reaches the dialog through a main-looper Handler. The per-file restore cache is static,
 * so every helper instance shares it, and the per-storage codes are kept in private preferences.
 */
package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.util.SparseArray;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.common.Utils;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.ui.dialog.SimpleProgressDialog;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.StorageStateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;

public class RestoreLockedDBHelper {
    private static final String TAG = "RestoreLockedDBHelper";
    public static final String ACTION_BACKUP_ACCOUNT_STATE_CHANGED =
            "com.lge.privacylock.action.BACKUP_ACCOUNT_STATE_CHANGED";

    /**
     * The restore runs only when both feature flags are on; otherwise resume and pause return at
     * once.
     */
    private static final boolean SUPPORTED = true
            && LGConfig.Feature.FILE_LOCK
            && LGConfig.Feature.FILE_LOCK_DB_RESTORE;

    private static final int INVALID_PROGRESS = -1;
    private static final int MAX_PROGRESS = 100;

    private static final int MSG_UPDATE_PROGRESS = 0;
    private static final int MSG_UPDATE_PROGRESS_COMPLETE = 1;

    /**
     * Progress refreshes are coalesced to at most one pending message per this delay.
     */
    private static final int UPDATE_DELAY = 250; // ms
    private static final int SLEEP_DURATION_FOR_SCANNING_IN_MS = 500;

    /**
     * These values are compared with the media store's storage_type column to select each
     * storage's rows.
     */
    private static final int PRIMARY_STORAGE_TYPE = 0x00010001;
    private static final int EXTERNAL_STORAGE_TYPE = 0x00020001;
    /**
     * The preference file maps a storage path to the account code it was last restored for.
     */
    private static final String KEY_PREFERENCE = "locked_restore_data";

    private static final Uri BASE_URI       = MediaStore.Files.getContentUri("external");
    private static final String[] ID_PROJECTION = new String[] {
        FileColumns._ID                 //0
    };

    /**
     * These indexes must match the column order of PROJECTION below.
     */
    private static final int PROJECTION_INDEX_ID            = 0;
    private static final int PROJECTION_INDEX_DATA          = 1;
    private static final int PROJECTION_INDEX_DATE_MODIFIED = 2;
    private static final int PROJECTION_INDEX_DATE_TAKEN    = 3;

    private static final String[] PROJECTION = new String[] {
        FileColumns._ID,                // 0
        FileColumns.DATA,               // 1
        FileColumns.DATE_MODIFIED,      // 2
        "datetaken",                    // 3
    };

    private static final String WHERE_IS_LOCKED = "is_lock = 1";
    private static final String WHERE_LOCKED_ID = "_id = ? AND is_lock = 1";
    /**
     * Selects rows that are images or videos and are also locked; WHERE_ARGS supplies the two
     * media types.
     */
    private static final String WHERE =
            "(" + FileColumns.MEDIA_TYPE + " = ? OR "
                + FileColumns.MEDIA_TYPE + " = ? )" + " AND " + WHERE_IS_LOCKED;

    private static final String[] WHERE_ARGS = new String[] {
        String.valueOf(FileColumns.MEDIA_TYPE_IMAGE),
        String.valueOf(FileColumns.MEDIA_TYPE_VIDEO)
    };

    private FileLockAuthHelper mFileLockAuthHelper;
    private GalleryActivity mActivity;
    private SharedPreferences mPreferences;
    private Handler mUpdateHandler;
    private boolean mIsActive;
    private RestoreListener mRestoreListener;
    private Loader mLoader;
    private SimpleProgressDialog mProgressDialog;

    /**
     * Static, so a file restored by one helper instance is skipped by the others until
     * clearRestoredStorage is called.
     */
    private static RestoreCacheManager sRestoreCacheManager;

    private static synchronized RestoreCacheManager getRestoreCacheManager() {
        if (sRestoreCacheManager == null) {
            sRestoreCacheManager = new RestoreCacheManager();
        }
        return sRestoreCacheManager;
    }

    public RestoreLockedDBHelper(GalleryActivity activity) {
        mActivity = activity;
        mPreferences = mActivity.getActivity().getSharedPreferences(
                KEY_PREFERENCE, Context.MODE_PRIVATE);
        mFileLockAuthHelper = new FileLockAuthHelper(activity.getActivity());
        // Bound to the main looper, so dialog progress updates run on the UI thread even though
        // the Loader thread sends the messages.
        mUpdateHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_UPDATE_PROGRESS:
                        updateProgress(false);
                        break;
                    case MSG_UPDATE_PROGRESS_COMPLETE:
                        updateProgress(true);
                        break;
                }
            }
        };
    }

    /**
     * Builds a non-cancelable horizontal progress dialog whose only exit is the negative button.
     * That button cancels the current loader and tells the listener.
     */
    private SimpleProgressDialog createDialog() {
        Activity activity = mActivity.getActivity();
        SimpleProgressDialog dialog = new SimpleProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel loader
                Loader loader = mLoader;
                if (loader != null) {
                    loader.cancel();
                }

                // notify cancellation
                RestoreListener listener = mRestoreListener;
                if (listener != null) {
                    listener.onRestoreCanceled();
                }
            }

        });
        dialog.setProgressStyle(SimpleProgressDialog.STYLE_HORIZONTAL);
        dialog.create();
        return dialog;
    }

    /**
     * The dialog is created and stored in mProgressDialog on the UI thread, so the field stays
     * null until the posted runnable runs.
     */
    private void showDialog() {
        Activity activity = mActivity.getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    SimpleProgressDialog dialog = createDialog();
                    mProgressDialog = dialog;
                    dialog.show();
                } catch (Throwable t) {
                    Log.w(TAG, "fail to show dialog : ", t);
                }
            }
        });
    }

    /**
     * Pending progress messages are dropped first so they cannot touch the dialog after it is
     * gone.
     */
    private void dismissDialog() {
        mUpdateHandler.removeMessages(MSG_UPDATE_PROGRESS);
        mUpdateHandler.removeMessages(MSG_UPDATE_PROGRESS_COMPLETE);
        final SimpleProgressDialog dialog = mProgressDialog;
        // The field is cleared right away, so updateProgress ignores the dialog even before the
        // posted dismiss runs.
        mProgressDialog = null;
        if (dialog != null) {
            Activity activity = mActivity.getActivity();
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        dialog.dismiss();
                    } catch (Throwable t) {
                        Log.w(TAG, "fail to dismiss dialog : " + t);
                    }
                }
            });
        }
    }

    /**
     * Applies progress only while the helper is active, the loader is running and the dialog is
     * showing. A negative value (INVALID_PROGRESS, when there is no total yet) is ignored.
     */
    private void updateProgress(boolean isFullComplete) {
        Loader loader = mLoader;
        SimpleProgressDialog dialog = mProgressDialog;
        if (mIsActive && loader != null && !loader.isCancelled() && dialog != null && dialog.isShowing()) {
            try {
                int progress = isFullComplete ? MAX_PROGRESS : loader.getCurrentProgress();
                if (progress < 0) {
                    return;
                }
                dialog.setMax(MAX_PROGRESS);
                // Progress never goes backwards: with 40 shown and 35 computed, the dialog keeps
                // 40. The result is also clamped to 0..100.
                dialog.setProgress(Utils.clamp(Math.max(dialog.getProgress(), progress), 0, MAX_PROGRESS));
                dialog.show();
            } catch (Throwable t) {
                Log.w(TAG, "fail to update progress : ", t);
            }
        }
    }

    /**
     * The listener is replaced even when already active, so a second resume only swaps the
     * callback and does not start a new loader.
     */
    public void resume(RestoreListener listener) {
        if (!SUPPORTED) {
            return;
        }

        mRestoreListener = listener;

        if (mIsActive) {
            Log.w(TAG, "resume : already resumed");
            return;
        }

        mIsActive = true;

        Log.d(TAG, "resume");
        startLoader();
    }

    /**
     * Cancelling is cooperative: the loader checks the flag between files and while it waits for
     * scans.
     */
    public void pause() {
        if (!SUPPORTED) {
            return;
        }

        if (!mIsActive) {
            Log.w(TAG, "pause : already paused");
            return;
        }

        mIsActive = false;

        Log.d(TAG, "pause");
        stopLoader();
    }

    /**
     * A loader is created only when mLoader is null. Within this class the field is never set back
     * to null, so one helper starts at most one loader.
     */
    private void startLoader() {
        if (mLoader == null) {
            mLoader = new Loader();
            mLoader.start();
        }
    }

    private void stopLoader() {
        Loader loader = mLoader;
        if (loader != null) {
            loader.cancel();
        }
        dismissDialog();
    }

    /**
     * The code is the hash of the account name, with null treated as an empty name. A different
     * account gives a different code, so storages saved under the old code are restored again.
     */
    private int getAccountCode() {
        String accountName = mFileLockAuthHelper.getAccountInfo();
        if (accountName == null) {
            accountName = "";
        }
        return accountName.hashCode();
    }

    /**
     * A storage needs a restore when it is mounted and its saved code, 0 if none was saved,
     * differs from the current code.
     */
    private boolean isRestoreNeededStorage(Context context, String storagePath, int code) {
        return StorageStateManager.isMountStorage(context, storagePath)
                && code != mPreferences.getInt(storagePath, 0);
    }

    /**
     * Unmounted storages are not recorded, so they are still pending when they are next mounted.
     */
    private void saveRestoredStorage(String storagePath, int code) {
        try {
            if (!StorageStateManager.isMountStorage(mActivity.getAndroidContext(), storagePath)) {
                Log.w(TAG, "prevent to save unmounted storage : storage = " + storagePath);
                return;
            }
            Log.w(TAG, "save restored storage : storage = " + storagePath);
            mPreferences.edit().putInt(storagePath, code).commit();
        } catch (Throwable t) {
            Log.w(TAG, "fail to save restored storage : ", t);
        }
    }

    /**
     * Empties the shared cache and every saved storage code, so the next loader treats every
     * mounted storage and every locked file as not yet restored.
     */
    public static void clearRestoredStorage(Context context) {
        try {
            Log.w(TAG, "clear restored storage");
            getRestoreCacheManager().clear();
            SharedPreferences preferences = context.getSharedPreferences(
                    KEY_PREFERENCE, Context.MODE_PRIVATE);
            preferences.edit().clear().commit();
        } catch (Throwable t) {
            Log.w(TAG, "fail to clear restored storage : ", t);
        }
    }

    /**
     * Returns a map from storage path to storage type holding the phone storage and the SD
     * storage, each only if it needs a restore. An empty map means nothing to do.
     */
    private HashMap<String, Integer> getRestoreStorage(Context context, int code) {
        HashMap<String, Integer> existArray = new HashMap<String, Integer>();
        String phoneStorage = StorageStateManager.getStoragePath(context, false);
        if (isRestoreNeededStorage(context, phoneStorage, code)) {
            existArray.put(phoneStorage, PRIMARY_STORAGE_TYPE);
        }

        String sdCardStorage = StorageStateManager.getStoragePath(context, true);
        if (isRestoreNeededStorage(context, sdCardStorage, code)) {
            existArray.put(sdCardStorage, EXTERNAL_STORAGE_TYPE);
        }
        return existArray;
    }

    /**
     * Only reports whether at least one locked image or video exists on the storage type; any
     * query failure counts as false.
     */
    private boolean isLockedFileExist(Context context, int storageType) {
        boolean result = false;

        Cursor cursor = null;

        try {
            // The limit parameter asks the provider for a single row, since only existence
            // matters.
            Uri uri = BASE_URI.buildUpon().appendQueryParameter("limit", "1").build();
            String where = WHERE + " AND " + "storage_type" + " = " + storageType;

            cursor = context.getContentResolver().query(uri, ID_PROJECTION, where, WHERE_ARGS, null, null);

            if (cursor != null && cursor.moveToNext()) {
                result = true;
            }
        } catch (Throwable t) {
            Log.w(TAG, "fail to check locked file exist : ", t);
        } finally {
            Utils.closeSilently(cursor);
        }

        Log.d(TAG, "isLockedFileExist(storage_type = " + storageType + ") : " + result);

        return result;
    }

    /**
     * Re-reads a single row by the id in the scanned Uri, and only if that row is still locked.
     * Returns null for a null Uri, no matching row, an empty path or any exception.
     */
    private LockedData getLockedData(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        LockedData data = null;

        Cursor cursor = null;

        try {
            long id = ContentUris.parseId(uri);
            String where = WHERE_LOCKED_ID;
            String[] args = new String[] { String.valueOf(id) };
            cursor = context.getContentResolver().query(BASE_URI, PROJECTION, where, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int fileId = cursor.getInt(PROJECTION_INDEX_ID);

                String filePath = cursor.getString(PROJECTION_INDEX_DATA);
                if (filePath == null || filePath.isEmpty()) {
                    Log.w(TAG, "skip (" + fileId + ") : invalid path");
                } else {
                    long fileModified = cursor.getLong(PROJECTION_INDEX_DATE_MODIFIED);
                    long fileTaken = cursor.getLong(PROJECTION_INDEX_DATE_TAKEN);
                    data = new LockedData(fileId, filePath, fileModified, fileTaken);
                }
            } else {
                Log.i(TAG, "fail to get locked data : cursor = " + cursor);
            }
        } catch (Throwable t) {
            Log.w(TAG, "fail to get locked data : " + t);
        } finally {
            Utils.closeSilently(cursor);
        }

        return data;
    }

    /**
     * Lists the locked rows of one storage type, skipping rows with no path and rows already
     * cached under the same account code. Returns null only when the query throws, and an empty
     * list when nothing is left.
     */
    private ArrayList<LockedData> getLockedData(String storagePath, int storageType, int code) {
        Context context = mActivity.getAndroidContext();
        RestoreCacheManager manager = getRestoreCacheManager();
        ArrayList<LockedData> dataArray = new ArrayList<LockedData>();

        Cursor cursor = null;

        try {
            String where = WHERE + " AND " + "storage_type" + " = " + storageType;
            cursor = context.getContentResolver().query(BASE_URI, PROJECTION, where, WHERE_ARGS, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int fileId = cursor.getInt(PROJECTION_INDEX_ID);

                    String filePath = cursor.getString(PROJECTION_INDEX_DATA);
                    if (filePath == null || filePath.isEmpty()) {
                        Log.w(TAG, "skip (" + fileId + ") : invalid path");
                        continue;
                    }

                    // A file cached under a different code is not skipped, so it is restored again
                    // for the new account.
                    if (manager.isExist(fileId, code)) {
                        Log.i(TAG, "skip locked file(" + fileId + ") : already restored");
                        continue;
                    }

                    long fileModified = cursor.getLong(PROJECTION_INDEX_DATE_MODIFIED);
                    long fileTaken = cursor.getLong(PROJECTION_INDEX_DATE_TAKEN);

                    LockedData data = new LockedData(fileId, filePath, fileModified, fileTaken);
                    dataArray.add(data);
                }
            } else {
                Log.i(TAG, "fail to get locked data : cursor is null");
            }
        } catch (Throwable t) {
            Log.w(TAG, "fail to get locked data : " + storagePath, t);
            return null;
        } finally {
            Utils.closeSilently(cursor);
        }

        return dataArray;
    }

    /**
     * Immutable snapshot of one media row. Modified time is in seconds and taken time in
     * milliseconds, following the media store columns.
     */
    private static class LockedData {
        final int mId;
        final String mPath;
        final long mModified;
        final long mTaken;

        LockedData(int id, String path, long modified, long taken) {
            super();
            mId = id;
            mPath = path;
            mModified = modified;
            mTaken = taken;
        }

        String getSimpleString() {
            return "(id = " + mId + ", modified = " + mModified + ", taken = " + mTaken + ")";
        }
    }

    /**
     * Maps a file id to the account code it was restored under. Every access is synchronized
     * because the Loader threads of several helpers can share the one instance.
     */
    private static class RestoreCacheManager {
        private SparseArray<Integer> mData = new SparseArray<Integer>();

        /**
         * True only when the id is registered with exactly this code; an id stored under another
         * code counts as absent.
         */
        synchronized boolean isExist(int id, int code) {
            Integer data = mData.get(id);
            return data != null && code == data;
        }

        synchronized void register(int id, int code) {
            mData.put(id, code);
        }

        /**
         * A new array replaces the old one instead of clearing it in place.
         */
        synchronized void clear() {
            mData = new SparseArray<Integer>();
        }
    }

    /**
     * Background thread that runs one whole restore pass. The two scan counters feed
     * getCurrentProgress and the wait at the end of restore.
     */
    private class Loader extends Thread {
        private boolean mCancel;
        private int mTotalCount = 0;
        private int mScanRequestCount = 0;
        private int mScanCompletedCount = 0;

        public void cancel() {
            Log.w(TAG, "cancel Loader");
            mCancel = true;
        }

        /**
         * The thread is also treated as cancelled when it is interrupted, not only when cancel was
         * called.
         */
        public boolean isCancelled() {
            return mCancel || isInterrupted();
        }

        @Override
        public void run() {
            Log.w(TAG, "Loader started");

            long startTime = SystemClock.uptimeMillis();
            long showDialogTime = startTime;

            // The code is read once per pass, so every storage in this run is compared with,
            // cached and saved under the same value.
            int code = getAccountCode();

            Context context = mActivity.getAndroidContext();
            HashMap<String, Integer> storageArray = getRestoreStorage(mActivity.getAndroidContext(), code);
            boolean needProgress = !storageArray.isEmpty();
            Log.d(TAG, "Target storage exist = " + needProgress);
            // The first pass over storages only checks for locked files, so that the dialog
            // appears only when there is work to show.
            if (!storageArray.isEmpty()) {
                boolean isExistAnyFile = false;
                for (Entry<String, Integer> entry : storageArray.entrySet()) {
                    int storageType = entry.getValue();
                    isExistAnyFile |= isLockedFileExist(context, storageType);
                }

                if (isExistAnyFile) {
                    showDialog();
                    showDialogTime = SystemClock.uptimeMillis();
                }

                // Both collecting and restoring happen while holding the data manager lock.
                synchronized (DataManager.LOCK) {
                    HashMap<String, ArrayList<LockedData>> dataArrayMap =
                            new HashMap<String, ArrayList<LockedData>>();
                    int totalCount = 0;
                    for (Entry<String, Integer> entry : storageArray.entrySet()) {
                        String storagePath = entry.getKey();
                        int storageType = entry.getValue();
                        ArrayList<LockedData> dataArray = getLockedData(storagePath, storageType, code);
                        if (dataArray != null) {
                            dataArrayMap.put(storagePath, dataArray);
                            totalCount += dataArray.size();
                        }
                    }

                    // The total spans every storage, so progress is measured over the whole pass
                    // rather than per storage.
                    mTotalCount = totalCount;
                    requestUpdateProgress(false);

                    for (Entry<String, Integer> entry : storageArray.entrySet()) {
                        String storagePath = entry.getKey();

                        ArrayList<LockedData> lockedDataArray = dataArrayMap.get(storagePath);
                        restore(lockedDataArray, storagePath, code);
                    }

                    // The final 100% step and the wait before dismissing run only when a dialog
                    // was shown and nothing cancelled the pass. The wait is given the time the
                    // dialog first appeared.
                    if (isExistAnyFile && !isCancelled()) {
                        requestUpdateProgress(true);
                        GalleryUtils.waitToKeepDialog(showDialogTime, SLEEP_DURATION_FOR_SCANNING_IN_MS);
                    }
                }
            }

            // Runs on every exit path of run, including an empty storage map and a cancelled pass.
            dismissDialog();
            Log.w(TAG, "Loader finished : elapse = "
                    + (SystemClock.uptimeMillis() - startTime) + " ms");
        }

        /**
         * Returns true only when every file was processed, all requested scans finished and the
         * pass was not cancelled; only then is the storage saved under the code. A failure on one
         * file is logged and the loop moves on, so it does not stop the storage from being saved.
         */
        private boolean restore(ArrayList<LockedData> arrayList, String storagePath, int code) {
            Log.w(TAG, "restore start : " + storagePath);

            if (arrayList != null) {
                Context context = mActivity.getAndroidContext();
                ContentValues values = new ContentValues();
                // Each locked row gets its modified time set to 0 before the scan of its file is
                // requested.
                values.put(MediaColumns.DATE_MODIFIED, 0L);
                RestoreCacheManager manager = getRestoreCacheManager();

                for (LockedData data : arrayList) {
                    requestUpdateProgress(false);

                    try {
                        // Cancellation is checked before each file, so a file already updated
                        // always gets its scan requested and its id cached.
                        if (isCancelled()) {
                            return false;
                        }

                        Log.i(TAG, "restore locked data : " + data.getSimpleString());

                        context.getApplicationContext().getContentResolver().update(
                                BASE_URI, values, BaseColumns._ID + "=?",
                                new String[]{ String.valueOf(data.mId) });

                        doScanFile(context, data);
                        manager.register(data.mId, code);
                    } catch (Throwable t) {
                        Log.w(TAG, "fail to update : ", t);
                    }
                }

                try {
                    // Polls every 500 ms until every requested scan has reported back. For
                    // example, with 3 requests and 1 completion it sleeps, checks again, and stops
                    // once both counts are 3 or the pass is cancelled.
                    while (mScanRequestCount > mScanCompletedCount && !isCancelled()) {
                        Log.i(TAG, "wait scanning completed : request = " + mScanRequestCount
                                + ", Completed = " + mScanCompletedCount);
                        sleep(SLEEP_DURATION_FOR_SCANNING_IN_MS);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, "fail to wait scanning : " + t);
                    return false;
                }

                if (isCancelled()) {
                    return false;
                }

                Log.w(TAG, "restore end : " + storagePath);
                // The call is qualified because the outer method is private to the enclosing
                // helper.
                RestoreLockedDBHelper.this.saveRestoredStorage(storagePath, code);
                return true;
            } else {
                Log.w(TAG, "fail to restore(null list) : " + storagePath);
            }
            return false;
        }

        /**
         * Puts back the taken time read before the restore, using the row as it looks after the
         * scan. Nothing happens when either snapshot is missing.
         */
        private void rollbackTakenTimeIfNeeded(Context context,
                Uri uri, LockedData before, LockedData after) {
            if (before == null || after == null) {
                Log.i(TAG, "fail to rollback taken time : invalid data");
                return;
            }

            // Modified time is in seconds and taken time in milliseconds, so modified 1500 against
            // taken 1500000 means the scan copied the modified time into taken, and the earlier
            // value is written back.
            if (after.mModified * 1000 == after.mTaken) { // taken time equals modified time
                Log.i(TAG, "rollback taken time : before = " + before.getSimpleString()
                        + ", after = " + after.getSimpleString());
                DBUtil.updateDateTaken(context, uri, before.mTaken);
            } else {
                Log.i(TAG, "skip rollback taken time : before = " + before.getSimpleString()
                        + ", after = " + after.getSimpleString());
            }
        }

        /**
         * The scan is asynchronous: the callback re-reads the row, may roll back its taken time,
         * and then counts the scan as completed.
         */
        private void doScanFile(Context context, final LockedData data) {
            final Context appContext = context.getApplicationContext();
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[] { data.mPath }, null, new OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i(TAG, "onScanCompleted : " + uri);
                    try {
                        LockedData scannedData = getLockedData(appContext, uri);
                        rollbackTakenTimeIfNeeded(appContext, uri, data, scannedData);
                    } catch (Throwable t) {
                        Log.w(TAG, "fail to rollback : ", t);
                    }
                    // Counted even when the rollback throws, so the wait loop in restore can still
                    // end.
                    mScanCompletedCount += 1;
                    requestUpdateProgress(false);
                }
            });

            // Incremented after the scan is requested.
            mScanRequestCount += 1;
        }

        /**
         * Returns INVALID_PROGRESS until the total is known or when the total is 0, which
         * updateProgress then ignores.
         */
        private int getCurrentProgress() {
            int totalCount = mTotalCount;
            if (totalCount <= 0) {
                return INVALID_PROGRESS;
            }

            // A scan request counts as one tenth of a file and its completion as nine tenths. With
            // total 4, 4 requests and 2 completions: (4 + 18) * 100 / 40 = 55. With all 4
            // completed it gives 100.
            int weightedScannedCount = (mScanRequestCount + mScanCompletedCount * 9) * 100;
            int threshold = totalCount * 10;
            int currentProgress = weightedScannedCount / threshold;
            return currentProgress;
        }

        /**
         * The final update cancels any pending normal update and is sent at once. Otherwise a
         * delayed update is queued only if none is waiting.
         */
        private void requestUpdateProgress(boolean isFullComplete) {
            Handler updateHandler = mUpdateHandler;
            if (isFullComplete) {
                updateHandler.removeMessages(MSG_UPDATE_PROGRESS);
                updateHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS_COMPLETE);
            } else if (!updateHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
                updateHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, UPDATE_DELAY);
            }
        }
    }

    /**
     * Called when the user presses the dialog's cancel button.
     */
    public interface RestoreListener {
        public void onRestoreCanceled();
    }
}
