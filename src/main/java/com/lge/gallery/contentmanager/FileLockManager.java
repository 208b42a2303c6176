/*
 * Locks files through the shared lock/unlock base class: doCustomFileOperation hands each file to
 * FileOperationUtil.lockToPath along with the MIME type, media type, mode and proxy held by the
 * base, and doCustomDBOperation then records the result in the media store. Cancelling aborts the
 * DRM lock session of the current proxy and marks the job cancelled.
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
 * Implements lock (private mode) functionality of files 
 *
 */
public class FileLockManager extends LockUnlockManagerBase {
    private static final String TAG = "FileLockManager";
    
    public FileLockManager(Activity act, UiStateAdapter adapter, DataStateAdapter dAdapter, 
            FileOperationCompleteListener listener) {
        super(act, adapter, dAdapter, listener, 1);
    }

    /** M:
     * {@inheritDoc}
     */
    @Override
    public int doCustomFileOperation(Activity context, String fromFileName, String toFileName,
            LockOperationProxy proxy, boolean isCopy) throws FileAlreadyExistException,
            NotEnoughSpaceException, FileNotFoundException {
        return FileOperationUtil.lockToPath(context,
                fromFileName, toFileName, isCopy, mMimeType, mMediaType, mMode, proxy);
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

        // A failed delete is only logged; the method still returns true, so callers see the
        // database step as done.
        try {
            context.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            Log.w(TAG, "Exception while locking", e);
        }
        return true;
    }

   /** M:
     * {@inheritDoc}
     */
    @Override
    public void cancel() {
        // mProxy is read once into a local so the null check and the later calls use the same
        // object even if the field changes meanwhile.
        LockOperationProxy proxy = mProxy;
        if (proxy != null) {
            DrmFileLockClient client = proxy.getLockClient();
            if (client != null) {
                Log.d(TAG, "request lock cancel : Session = " + proxy.getSessionId());
                client.abortFileLockSession(proxy.getSessionId());
            }
        }
        Log.d(TAG, "Cancel done");
        // The cancel flag is set whether or not a session could be aborted.
        mIsCancel = true;
    }

    /** M:
     * {@inheritDoc}
     */
    @Override
    public void forceCancel() {
        // The session is aborted first, then the base class runs its own force-cancel handling.
        cancel();
        super.forceCancel();
    }
}
