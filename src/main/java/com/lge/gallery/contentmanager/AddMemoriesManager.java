/*
 * Adds media ids to a memories merge album on a background worker that shows a non-cancelable
 * "adding" progress dialog. add checks its input, calls pauseBackgroundJob, and builds a one-job
 * WorkerWithDialog wired to the shared completion listener. The worker runs a single Runnable
 * that, while holding the data adapter's lock, strips ids the album already holds and sends the
 * rest together with an uptime token. Outcomes reach callers only through notifyResult. The
 * path-based execute and rollback hooks do no work here, and forceCancel stops whichever worker
 * add last created.
 */
package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.MemoriesConstants;
import com.lge.gallery.data.MemoriesMergeAlbum;
import com.lge.gallery.data.MemoriesOperations;

public class AddMemoriesManager extends FileManagerBase{
    private static final String TAG = "AddMemoriesManager";
    /**
     * Worker from the latest accepted add call; it stays null until add gets past validation,
     * which is why forceCancel checks it.
     */
    private WorkerWithDialog mMyWork;
    public AddMemoriesManager(final Activity activity,
            final UiStateAdapter uiAdapter,
            final DataStateAdapter dataAdapter,
            final FileOperationCompleteListener jobDoneListener) {
        super(activity, uiAdapter, dataAdapter, jobDoneListener);
    }

    /**
     * Returns false without pausing anything for null or empty ids or a non-merge album; true
     * means only that the job was queued, not that the add succeeded.
     */
    public boolean add(final long[] ids, final MediaSet eventSet) {
        if (ids == null || ids.length <= 0) {
            Log.d(TAG, "No item.");
            return false;
        }
        if (!(eventSet instanceof MemoriesMergeAlbum)) {
            Log.d(TAG, "Uses for only MemoriesMergeAlbum.");
            return false;
        }
        pauseBackgroundJob();

        final Activity activity = mActivity; 
        Resources resource = activity.getResources();

        WorkerWithDialog.JobInformation job = new WorkerWithDialog.JobInformation();
        job.numOfJob = 1;
        job.title = resource.getString(R.string.adding);
        mMyWork = new WorkerWithDialog(activity,
                job, mUiAdapter, mId);
       
        mMyWork.addDoneListener(mJobDoneListener);
        mMyWork.setToastVisiblity(false);
        // The dialog cannot be dismissed by the user, so forceCancel is the only way to stop the
        // job early.
        mMyWork.setCancelable(false);
        Runnable[] jobList = new Runnable[] { new Runnable() {
            @Override
                public void run() {
                    // Deduplication and sending run under the shared lock, so other code holding
                    // the same lock cannot interleave with this add.
                    synchronized (mDataAdapter.lock) {
                        final long[] refinedIds = ((MemoriesMergeAlbum) eventSet)
                                .removeDuplicatedIds(ids);
                        if (refinedIds != null
                                && refinedIds.length > 0) {
                            final long token = SystemClock
                                    .uptimeMillis();
                            MemoriesOperations
                                    .sendAddedIds(mActivity,
                                            eventSet.getBucketId(),
                                            refinedIds,
                                            token, new MemoriesConstants.ResultListener() {
                                                @Override
                                                public void done(
                                                        boolean success,
                                                        Bundle extra) {
                                                    notifyResult(true,
                                                            0, -1);
                                                }
                                            });
                        } else {
                            // When every id is already in the album, or none remain, failure is
                            // reported with code 2 and nothing is sent.
                            notifyResult(false, 2, -1);
                        }
                    }
                }
            }};
        mMyWork.execute(jobList);
        return true;
    }

    @Override
    protected boolean execute(
            final Uri[] fromContents, final String[] mFilePathList, 
            final String toFilePath, final boolean isMultiContent) {
        return false;
    }

    @Override
    public void forceCancel() {
        super.forceCancel();
        Log.i(TAG, "Job cancelled.");
        // forceCancel may run before any add has created a worker.
        if (mMyWork != null) {
            mMyWork.dismissDialog();
            mMyWork.cancel();
        }
    }

    @Override
    protected boolean rollBackSilently(
            final String[] fromList,
            final String[] toList) {
        return true;
    }
}
