/*
 * Adds or removes favorite marks for lists of paths in a background job with a progress dialog.
 * updateFavorite pauses background work, copies both lists to arrays, configures a
 * WorkerWithDialog with a title and done messages chosen from the action, and runs one Runnable
 * that updates each path while holding the data adapter's lock. Paths in the main list follow the
 * action, while paths in the extra list are always removed from favorites. forceCancel dismisses
 * the dialog and cancels the worker, and the Runnable checks for that before each path.
 */
package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.Path;

import java.util.ArrayList;

public class FavoriteUpdateManager extends FileManagerBase {
    private static final String TAG = "FavoriteUpdateManager";
    /**
     * The current worker, read by the Runnable for interruption and progress and by forceCancel.
     */
    private WorkerWithDialog mMyWork;

    public FavoriteUpdateManager(Activity activity,
            UiStateAdapter uiAdapter,
            DataStateAdapter dataAdapter,
            FileOperationCompleteListener completeListener) {
        super(activity, uiAdapter, dataAdapter, completeListener);
    }

    /**
     * Always false: this manager does its work only through updateFavorite.
     */
    @Override
    protected boolean execute(Uri[] contentUri, String[] filePath, String dest, boolean isAlbumSet) {
        return false;
    }

    /**
     * Returns false without starting anything when list or dataManager is null; otherwise returns
     * true once the job is handed to the worker, before any path is updated. extraList may be
     * null.
     */
    public boolean updateFavorite(ArrayList<Path> list,
            ArrayList<Path> extraList,
            final DataManager dataManager,
            final int action) {

        if (list == null || dataManager == null) {
            Log.d(TAG, "No item.");
            return false;
        }

        pauseBackgroundJob();
        final Path[] arr;
        final Path[] paths;

        // The progress total counts both lists, so 3 main paths and 2 extra paths give 5 steps.
        int total = list.size();
        arr = new Path[list.size()];
        list.toArray(arr);

        if (extraList != null) {
            paths = new Path[extraList.size()];
        } else {
            paths = new Path[0];
        }

        if (extraList != null) {
            total += extraList.size();
            extraList.toArray(paths);

        }

        Activity activity = mActivity;
        WorkerWithDialog.JobInformation info = new WorkerWithDialog.JobInformation();
        info.numOfJob = total;
        info.title = resource.getString(getTitleStringResource(action));

        // A preset jobDoneMessage replaces both done messages; otherwise both use the same
        // action-based string.
        if (jobDoneMessage == null) {
            info.multiDoneMessage = resource.getString(getMSGStringResource(action));
            info.singleDoneMessage = resource.getString(getMSGStringResource(action));
        } else {
            info.multiDoneMessage = jobDoneMessage;
            info.singleDoneMessage = jobDoneMessage;
        }

        mMyWork = new WorkerWithDialog(activity, info, mUiAdapter, mId);
        mMyWork.addDoneListener(mJobDoneListener);
        mMyWork.setToastVisiblity(!mIsMessagePrevented);

        Runnable[] job = new Runnable[1];
        job[0] = new Runnable() {
            public void run() {

                boolean isAdd = isAddMode(action);
                int cnt = 0;

                // The lock is held for the whole pass, so other code waiting on mDataAdapter.lock
                // is blocked until every path is handled or the job is interrupted.
                synchronized (mDataAdapter.lock) {
                    for (Path sub : arr) {
                        if (mMyWork.isInterrupted()) {
                            Log.i(TAG, "operation canclled");
                            // On interruption, reports code 6, whether anything changed, and how
                            // many paths were done.
                            notifyResult(cnt != 0, 6, cnt);
                            return;
                        }

                        dataManager.updateFavorite(sub, isAdd);
                        cnt++;
                        mMyWork.updateProgress(cnt);
                    }

                    for (Path sub : paths) {
                        if (mMyWork.isInterrupted()) {
                            Log.i(TAG, "Removing from extraList is canclled");
                            notifyResult(cnt != 0, 6, cnt);
                            return;
                        }

                        // Extra paths are always removed, whatever the action.
                        dataManager.updateFavorite(sub, false);
                        cnt++;
                        mMyWork.updateProgress(cnt);
                    }

                    // Reports success with cnt - 1, for example 4 after 5 paths and -1 when both
                    // lists are empty.
                    notifyResult(true, 0, cnt - 1);

                }
            }
        };

        mMyWork.execute(job);

        return true;
    }

    /**
     * Nothing is undone; reports false.
     */
    @Override
    protected boolean rollBackSilently(String[] undoFiles, String[] backupFiles) {

        return false;
    }

    @Override
    public void forceCancel() {
        super.forceCancel();
        Log.i(TAG, "Job cancelled.");

        if (mMyWork != null) {
            mMyWork.dismissDialog();
            mMyWork.cancel();
        }
    }

    /**
     * Any action id other than the add action counts as removal.
     */
    private boolean isAddMode(int action) {
        return action == R.id.action_favorites_add;
    }

    private int getTitleStringResource(int action) {
        return isAddMode(action) ? R.string.sp_saving_progress_title_SHORT
                : R.string.sp_removing_location_NORMAL;
    }

    private int getMSGStringResource(int action) {
        return isAddMode(action) ? R.string.add_favorites_message
                : R.string.remove_favorites_message;
    }
}
