/*
 * Rotates a list of gallery items by a given degree on a dialog-backed worker and reports the
 * outcome through the base class. rotate builds the job description and a single action that
 * rotates each path in turn while holding the data adapter lock. forceCancel dismisses the dialog
 * and cancels that worker. The file-operation hooks of the base class are stubbed out.
 */
package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.Path;

import java.util.ArrayList;

public class RotationManager extends FileManagerBase {

    private static final String TAG = "RotationManager";
    private WorkerWithDialog mMyWork;

    public RotationManager(Activity activity, UiStateAdapter uiAdapter,
            DataStateAdapter dataAdapter,
            FileOperationCompleteListener listener) {
        super(activity, uiAdapter, dataAdapter, listener);
    }

    /**
     * Not used for rotation; always reports failure.
     */
    @Override
    protected boolean execute(Uri[] destinationUris, String[] originPath,
            String value, boolean checkOnly) {
        return false;
    }

	/**
	 * Returns false without starting any work when the list is null or empty or the manager is
	 * null. Otherwise it returns true at once and the rotation finishes asynchronously.
	 */
	public boolean rotate(final ArrayList<Path> pathList,
            final DataManager manager, final int degree) {
		boolean ret = true;
		if (pathList == null || pathList.size() == 0 || manager == null) {
			Log.d(TAG, "No item.");
			ret = false;
		} else {
			pauseBackgroundJob();
			int count = pathList.size();
			Activity activity = mActivity;
			WorkerWithDialog.JobInformation ji = new WorkerWithDialog.JobInformation();
			ji.numOfJob = count;
			ji.title = resource.getString(R.string.sp_rotating_SHORT);
			// The base class's custom done message, when set, replaces the default saved text for
			// both single and multiple items.
			if (jobDoneMessage == null) {
				ji.multiDoneMessage = resource
						.getString(R.string.sp_saved_NORMAL);
				ji.singleDoneMessage = resource
						.getString(R.string.sp_saved_NORMAL);
			} else {
				ji.multiDoneMessage = jobDoneMessage;
				ji.singleDoneMessage = jobDoneMessage;
			}
			mMyWork = new WorkerWithDialog(activity, ji, mUiAdapter, mId);

			mMyWork.addDoneListener(mJobDoneListener);
			mMyWork.setToastVisiblity(!mIsMessagePrevented);

			Runnable[] actionList = { new Runnable() {
				@Override
				public void run() {
					// Interruption is checked before each item. If the worker is stopped after 2
					// of 5 paths, the result is reported as success with code 6 and count 2; if it
					// is stopped before the first path, as failure.
					synchronized (mDataAdapter.lock) {
						int doneCount = 0;
						for (Path path : pathList) {
							if (mMyWork.isInterrupted()) {
								Log.i(TAG, "operation canclled");
								// result code 6: cancelled
								notifyResult(
										(doneCount == 0) ? false : true,
										6, doneCount);
								return;
							}
							manager.rotate(path, degree);
							doneCount += 1;
							mMyWork.updateProgress(doneCount);
						}
						// result code 0: success
						notifyResult(true, 0, doneCount - 1);
					}
				}
			} };
			mMyWork.execute(actionList);
		}
		return ret;
	}

    /**
     * Rotation has nothing to undo, so rollback always reports success.
     */
    @Override
    protected boolean rollBackSilently(String[] originPath, String[] newPath) {
        return true;
    }

    /**
     * Dismisses the dialog before cancelling the worker, and does both only if a rotation has been
     * started.
     */
    @Override
    public void forceCancel() {
        super.forceCancel();
        Log.i(TAG, "Job cancelled.");
        if (mMyWork != null) {
            mMyWork.dismissDialog();
            mMyWork.cancel();
        }
    }
}
