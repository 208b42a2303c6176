/*
 * Sets or clears the stored location of gallery items, running each change as a job behind a
 * progress dialog owned by WorkerWithDialog. A single item with valid coordinates is written
 * directly. A NaN coordinate, or a batch taken from the selection manager through execute, goes to
 * a confirmation dialog whose jobs clear locations by writing NaN. Each route reports completion
 * to the listener with this manager's id, either through the worker or through the dialog's No and
 * cancel handlers. The data and selection managers must be set before a job runs, and forceCancel
 * tears down whichever dialog and worker were created last.
 */
package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.Path;
import com.lge.gallery.ui.SelectionManager;

import java.util.ArrayList;

public class GeoTagManager extends FileManagerBase {
	private static final String TAG = "GeoTagManager";

	public static final int MODE_SET = 1;
	public static final int MODE_REMOVE = 0;

	/**
	 * Worker of the most recent job; each set or clear replaces it, so forceCancel only reaches
	 * this one.
	 */
	private WorkerWithDialog myWork;
	/**
	 * Kept so forceCancel can dismiss a confirmation that is still open.
	 */
	private AlertDialog mConfirmDialog = null;

	private SelectionManager mSelectionManager = null;
	private DataManager mDataManager = null;

	public GeoTagManager(Activity activity, UiStateAdapter uiAdapter, DataStateAdapter dataAdapter,
			FileOperationCompleteListener jobDoneListener) {
		super(activity, uiAdapter, dataAdapter, jobDoneListener, false);
	}

	public void setSelectionManager(SelectionManager selectionManager) {
		mSelectionManager = selectionManager;
	}

	public void setDataManager(DataManager dataManager) {
		mDataManager = dataManager;
	}

	/**
	 * Either coordinate being NaN turns the call into a confirmed removal for just this one path;
	 * for example latitude 37.5 with longitude NaN clears the location rather than setting it.
	 */
	public void doOperation(Path p, double latitude, double longitude) {
		if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
			executeSetLocation(p, latitude, longitude);
		}else {
			ArrayList<Path> path = new ArrayList<Path>(1);
			path.add(p);
			executeDelete(path);
		}
	}

	@Override
	protected boolean execute(Uri[] fromPath, String[] fromName, String toPath, boolean mCopyFlag) {
		// The copy-style arguments are ignored; the current selection is the work list.
		ArrayList<Path> path = mSelectionManager.getSelected(false);

		return executeDelete(path);
	}

	private boolean executeDelete(final ArrayList<Path> list) {
		// An empty list finishes at once, with no dialog and no completion callback.
		if (list.size() == 0) {
			return true;
		}

		final Activity activity = mActivity;

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
		dialogBuilder.setTitle(R.string.sp_remove_location_NORMAL);
		String query = String.format(resource.getString(R.string.sp_remove_location_confirm_NORMAL), "Location Information");
		dialogBuilder.setMessage(query);

		dialogBuilder.setNegativeButton(R.string.sp_no_NORMAL, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining still reports completion, so the listener hears that the operation
				// ended even though nothing changed.
				if (mJobDoneListener != null) {
					mJobDoneListener.onCompleted(mId);
				}
			}
		});
		dialogBuilder.setPositiveButton(R.string.sp_yes_NORMAL, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				activity.runOnUiThread(new Runnable() {
					public void run() {
						final int size = list.size();

						if (size == 0) {
							return;
						}

						WorkerWithDialog.JobInformation information = new WorkerWithDialog.JobInformation();
						information.numOfJob = size;
						information.title = resource.getString(R.string.sp_removing_location_NORMAL);
						information.multiDoneMessage = resource.getString(R.string.sp_remove_location_finished_NORMAL);
						information.singleDoneMessage = resource.getString(R.string.sp_remove_location_finished_NORMAL);

						myWork = new WorkerWithDialog(activity, information, mUiAdapter, mId, -1);
						myWork.addDoneListener(mJobDoneListener);

						Runnable[] job = new Runnable[1];
						job[0] = new Runnable() {

							@Override
							public void run() {
								boolean isChanged = false;
								int errorCode = 0;

								for (int i = 0; i < size; i++) {
									// Cancellation is checked before each item, so items already
									// cleared stay cleared; with three items and a cancel before
									// the third, this reports changed true, code 6 and count 2.
									if (myWork.isInterrupted()) {
										// 6: cancelled by the user
										notifyResult(i != 0,
												6, i);
										return;
									}

									// NaN coordinates are the same marker doOperation uses to mean
									// removal.
									mDataManager.setLocation(list.get(i), Double.NaN, Double.NaN);
									isChanged = true;
									myWork.updateProgress(i + 1);
								}

								notifyResult(isChanged,
										errorCode, size - 1);
							}
						};
						myWork.execute(job);
					}

				});
			}
		});
		mConfirmDialog = dialogBuilder.create();
		mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (mJobDoneListener != null) {
					mJobDoneListener.onCompleted(mId);
				}

			}
		});
		mConfirmDialog.show();

		return true;
	}

	private boolean executeSetLocation(final Path path, final double latitude, final double longitude) {
		if (path == null) {
			return true;
		}

		final Activity activity = mActivity;
		// Dialog and worker setup is posted to the UI thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				WorkerWithDialog.JobInformation information = new WorkerWithDialog.JobInformation();
				final int doneMSGResId = R.string.sp_save_location_finished_NORMAL;
				final String doneMSGStr = resource.getString(doneMSGResId);
				information.numOfJob = 1;
				information.title = resource.getString(R.string.sp_saving_progress_title_SHORT);
				information.multiDoneMessage = doneMSGStr;
				information.singleDoneMessage = doneMSGStr;
				information.preventCancelProgress = false;

				myWork = new WorkerWithDialog(activity, information, mUiAdapter, mId, -1);
				myWork.addDoneListener(mJobDoneListener);

				Runnable[] job = new Runnable[1];
				job[0] = new Runnable() {

					@Override
					public void run() {
						boolean isChanged = false;
						int errorCode = 0;

						mDataManager.setLocation(path, latitude, longitude);

						isChanged = true;
						myWork.updateProgress(1);

						notifyResult(isChanged,
								errorCode, 1);

					}
				};
				myWork.execute(job);
			}
		});
		return true;
	}

	@Override
	protected boolean rollBackSilently(String[] fromName, String[] toName) {
		return false;   // can't rollback
	}

	@Override
	public void forceCancel() {
		super.forceCancel();
		Log.e(TAG, "Job cancelled.");
		// The confirm dialog exists only after a removal was requested, and the worker only after
		// a job started, so either may be null.
		if (mConfirmDialog != null) {
			mConfirmDialog.dismiss();
		}

		if (myWork != null) {
			myWork.dismissDialog();
			myWork.cancel();
		}
	}
}
