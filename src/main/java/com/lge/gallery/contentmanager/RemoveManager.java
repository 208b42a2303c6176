/*
 * Removes a list of items through a DataManager on a worker with a progress dialog. remove pauses
 * background jobs, sets up a WorkerWithDialog with the job count, messages and done listener, and
 * runs one Runnable that holds the data adapter's lock for the whole loop. Progress moves up by
 * one per item and the outcome goes out through notifyResult. forceCancel closes the dialog and
 * cancels the worker, and the loop checks for interruption before each item.
 */
package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.Path;

import java.util.ArrayList;

public class RemoveManager extends FileManagerBase {
    private static final String TAG = "RemoveManager";
    /**
     * Worker of the latest remove call, kept so forceCancel can stop it.
     */
    private WorkerWithDialog mMyWork;

    public RemoveManager(Activity act, UiStateAdapter ui, DataStateAdapter data, FileOperationCompleteListener listener) {
        super(act, ui, data, listener);
    }

    @Override
    protected boolean execute(Uri[] uris, String[] paths, String to, boolean makeUniqueName) {
        // Always false; removal goes through remove instead.
        return false;
    }

    /**
     * Returns false and starts nothing if the list is null or empty or the manager is null;
     * otherwise returns true as soon as the worker is submitted, before any item is removed.
     */
    public boolean remove(final ArrayList<Path> list, final DataManager manager) {
        boolean submitted = true;

        if (list == null || list.size() == 0 || manager == null) {
            Log.d(TAG, "No item.");
            submitted = false;
        } else {
            pauseBackgroundJob();
            final int size = list.size();
            final Activity context = this.mActivity;
            final Resources resources = context.getResources();
            WorkerWithDialog.JobInformation ji = new WorkerWithDialog.JobInformation();
            ji.numOfJob = size;
            ji.title = resources.getString(R.string.sp_removing_location_NORMAL);
            // The same message is used whether one item or several are removed.
            ji.multiDoneMessage = resources
                    .getString(R.string.sp_removed_from_memories_album_NORMAL);
            ji.singleDoneMessage = resources
                    .getString(R.string.sp_removed_from_memories_album_NORMAL);

            this.mMyWork = new WorkerWithDialog(context, ji, this.mUiAdapter,
                    this.mId);
            this.mMyWork.addDoneListener(this.mJobDoneListener);
            // Toasts are hidden when messages are prevented.
            this.mMyWork.setToastVisiblity(!this.mIsMessagePrevented);
            Runnable[] worker = { new Runnable() {

                @Override
                public void run() {
                    // Because the lock is held for the whole loop, other code that synchronizes on
                    // it waits until every item is removed or the job is cancelled.
                    synchronized (RemoveManager.this.mDataAdapter.lock) {
                        int i = 0;
                        for (Path p : list) {
                            // On cancel it reports success only if at least one item was removed,
                            // with code 6 and the count removed, e.g. a cancel after two items
                            // gives notifyResult(true, 6, 2).
                            if (RemoveManager.this.mMyWork.isInterrupted()) {
                                Log.i(TAG, "operation canclled");
                                notifyResult(i == 0 ? false : true, 6, i);
                                return;
                            }
                            manager.remove(p);
                            RemoveManager.this.mMyWork.updateProgress(++i);
                        }
                        // After a full loop i equals the list size, so the count passed is one
                        // less, e.g. 3 items give 2.
                        notifyResult(true, 0, i - 1);
                    }
                }
            } };

            this.mMyWork.execute(worker);
        }

        return submitted;
    }

    @Override
    protected boolean rollBackSilently(String[] toPath, String[] origin) {
        // Nothing is rolled back for a removal, so this reports success.
        return true;
    }

    @Override
    public void forceCancel() {
        super.forceCancel();

        Log.i(TAG, "Job cancelled.");
        if (this.mMyWork != null) {
            // The dialog is dismissed before the worker is cancelled.
            this.mMyWork.dismissDialog();
            this.mMyWork.cancel();
        }
    }

}
