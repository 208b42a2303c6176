/*
 * Unlocks files through the shared lock/unlock base class, mirroring the lock manager:
 * doCustomFileOperation also calls FileOperationUtil.lockToPath with the base's MIME type, media
 * type, mode and proxy. The two managers differ in the value passed to the base constructor and in
 * the session they abort. After each file, doCustomDBOperation scans the result and drops the old
 * media-store row.
 */
package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.lgdrm.DrmFileLockClient;

import java.io.FileNotFoundException;

/** M:
 * Implements unlock (private mode) functionality of files 
 *
 */
public class FileUnlockManager extends LockUnlockManagerBase {
    private static final String TAG = "FileUnlockManager";

    public FileUnlockManager(Activity act, UiStateAdapter adapter, DataStateAdapter dAdapter, 
            FileOperationCompleteListener listener) {
        super(act, adapter, dAdapter, listener, 2);
    }

    /** M:
     * {@inheritDoc}
     */
    @Override
    public int doCustomFileOperation(Activity context, String fromFileName, String toFileName,
            LockOperationProxy proxy, boolean isCopy) throws FileAlreadyExistException,
            NotEnoughSpaceException, FileNotFoundException {
        return FileOperationUtil.lockToPath(context, fromFileName, toFileName,
                isCopy, mMimeType, mMediaType, mMode, proxy);
    }

    /** M:
     * {@inheritDoc}
     */
    @Override
    public boolean doCustomDBOperation(Context context, Uri uri, String fromFileName,
            String toFileName, String[] projection, int fileType) {
        // The destination is scanned before the source row is deleted, so the new entry is added
        // first.
        super.doScanFile(context, uri, toFileName);
        // Delete errors are logged and swallowed; true is returned in every case.
        try {
            context.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            Log.w(TAG, "Exception while unlocking", e);
        }
        return true;
    }

    /** M:
     * {@inheritDoc}
     */
    @Override
    public void cancel() {
        // Copying mProxy to a local keeps the null check and the abort call on one object.
        LockOperationProxy proxy = mProxy;
        if (proxy != null) {
            DrmFileLockClient client = proxy.getLockClient();
            if (client != null) {
                Log.d(TAG, "request unlock cancel : Session = " + proxy.getSessionId());
                client.abortFileUnlockSession(proxy.getSessionId());
            }
        }
        Log.d(TAG, "Cancel done");
        // Set even when there was no proxy or client to abort.
        mIsCancel = true;
    }

    /** M:
     * {@inheritDoc}
     */
    @Override
    public void forceCancel() {
        // The unlock session is aborted before the base class's force-cancel runs.
        cancel();
        super.forceCancel();
    }
}
