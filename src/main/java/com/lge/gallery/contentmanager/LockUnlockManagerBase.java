/*
 * Runs a batch of DRM lock or unlock conversions on a background worker with a progress dialog,
 * and leaves the per-file conversion and the media database update to subclasses. execute checks
 * the arrays, builds the dialog text for the mode, and submits one Runnable. While holding
 * mDataAdapter.lock, that Runnable walks the files in order: it classifies the media type, checks
 * free space, picks a unique temporary target name, calls doCustomFileOperation, strips the
 * temporary extension, then calls doCustomDBOperation. A failure stops the rest of the batch with
 * a result code and resets accessibility. A cancel from the dialog reaches the subclass through
 * cancel().
 */
package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore.Files.FileColumns;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.Path;
import com.lge.gallery.sys.DrmHelper;
import com.lge.gallery.util.CommonDefine;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.gallery.util.StorageStateManager;

import java.io.File;
import java.io.FileNotFoundException;

public abstract class LockUnlockManagerBase extends FileManagerBase {
	private static final String TAG = "LockUnlockManagerBase";
	/**
	 * The mode is fixed at construction. MODE_DEFAULT gets no title or done messages in
	 * createJobInfomation, and every other branch treats it like unlock.
	 */
	static final int MODE_DEFAULT = 0, MODE_LOCK = 1, MODE_UNLOCK = 2;

	private static final String LOCK_EXT = ".dm";
	/**
	 * Appended to each target name while the file is being written, and removed by a rename
	 * afterwards if the written file exists.
	 */
	private static final String TEMP_EXT = ".tmp";
	
	/**
	 * Checked after each file operation and inside the name search loop; when true, the result
	 * becomes -2 and the batch ends as cancelled.
	 */
	protected boolean mIsCancel;
	protected LockOperationProxy mProxy;
	/**
	 * Overwritten for each file in the worker loop before doCustomFileOperation runs, so these
	 * describe the item currently being processed.
	 */
	protected int mMediaType;
	protected String mMimeType;

	private WorkerWithDialog myWork;
	protected int mMode;

	public LockUnlockManagerBase(Activity act, UiStateAdapter adapter,
			DataStateAdapter dAdapter, FileOperationCompleteListener listener,
			int mode) {
		super(act, adapter, dAdapter, listener);
		this.mMode = mode;
	}

	/**
	 * Sets the dialog description for length jobs. In lock or unlock mode, a non-null
	 * jobDoneMessage replaces both the single and the multi done message; otherwise the mode's
	 * default string fills both.
	 */
	private WorkerWithDialog.JobInformation createJobInfomation(int length) {
		WorkerWithDialog.JobInformation testJobInfo = new WorkerWithDialog.JobInformation();
		testJobInfo.numOfJob = length;
		testJobInfo.jobDescription = resource
				.getString(R.string.sp_take_long_time_for_large_file_NORMAL);
		switch (mMode) {
		case MODE_LOCK:
			testJobInfo.title = resource.getString(R.string.sp_locking_SHORT);
			if (jobDoneMessage == null) {
				testJobInfo.multiDoneMessage = resource
						.getString(R.string.sp_locked_SHORT);
				testJobInfo.singleDoneMessage = resource
						.getString(R.string.sp_locked_SHORT);
			} else {
				testJobInfo.multiDoneMessage = jobDoneMessage;
				testJobInfo.singleDoneMessage = jobDoneMessage;
			}
			break;
		case MODE_UNLOCK:
			testJobInfo.title = resource.getString(R.string.sp_unlocking_SHORT);
			if (jobDoneMessage == null) {
				testJobInfo.multiDoneMessage = resource
						.getString(R.string.sp_unlocked_SHORT);
				testJobInfo.singleDoneMessage = resource
						.getString(R.string.sp_unlocked_SHORT);
			} else {
				testJobInfo.multiDoneMessage = jobDoneMessage;
				testJobInfo.singleDoneMessage = jobDoneMessage;
			}
			break;
		}
		return testJobInfo;
	}

	private static final boolean SUPPORT_DB_OPERATION_CALLBACK = true;

	/**
	 * Returns false without starting anything if an argument is null, the arrays differ in length
	 * or the destination is empty. Otherwise it starts the worker and returns true at once, and
	 * the outcome is reported later through notifyResult. destinationPath is never used as the
	 * target, because each file is written beside its source.
	 */
	@Override
	protected boolean execute(Uri[] contentUri, final String[] filePath,
			String destinationPath, boolean keepOriginal) {
		if (contentUri == null || filePath == null || destinationPath == null) {
			Log.e(TAG, "Invalid parameters.");
			return false;
		}

		if (contentUri.length != filePath.length) {
			Log.e(TAG, "Invalid length.");
			return false;
		}

		if (destinationPath.equals("")) {
			Log.e(TAG, "Empty destination");
			return false;
		}

		// Display progress bar
		final Activity activity = mActivity;
		WorkerWithDialog.JobInformation jobInfo = createJobInfomation(filePath.length);
		jobInfo.numOfJob = filePath.length;
		// The anonymous subclass picks the cancel text by mode when a cancel happens.
		myWork = new WorkerWithDialog(activity, jobInfo, mUiAdapter, mId) {
			@Override
			protected void setCancelMessage() {
				setCancelMessage(LockUnlockManagerBase.this.mMode == MODE_LOCK ? R.string.sp_file_not_locked__NORMAL
						: R.string.sp_file_not_unlocked__NORMAL);
			}
		};
		myWork.addDoneListener(mJobDoneListener);
		// The error paths below switch this off again before showing their own toast or dialog.
		if (!mIsMessagePrevented) {
			myWork.setToastVisiblity(true);
		} else {
			myWork.setToastVisiblity(false);
		}
		// Routes the dialog's cancel to the abstract cancel().
		registerCancelListener(myWork);

		Runnable[] job = new Runnable[] { new Runnable() {
			public void run() {
				CommonDefine.BlockAccessType type = (mMode == MODE_LOCK) ? CommonDefine.BlockAccessType.LOCK
						: CommonDefine.BlockAccessType.UNLOCK;
				// Marks access as blocked for the whole batch; each return path below sets it back
				// to NONE.
				setAccessibility(type);

				// Holding this lock for the whole loop serializes the batch with any other code
				// synchronized on the same object.
				synchronized (mDataAdapter.lock) {
					final Context context = mActivity.getApplicationContext();
					for (int i = 0; i < filePath.length; i++) {
						boolean ignoreError = false;

						// If operation is canclled, stop scanning the medias.
						if (myWork.isInterrupted()) {
							Log.i(TAG, "operation canclled : " + filePath[i]);
							// Success means at least one earlier file finished: a cancel at i = 0
							// reports failure, while a cancel at i = 2 reports success with index
							// 2.
							final boolean operationSuccess = (i != 0);
							notifyResult(operationSuccess, 6, i);
							setAccessibility(CommonDefine.BlockAccessType.NONE);
							return;
						}

						// A null URI is skipped, but the progress count still advances past it.
						if (contentUri[i] == null) {
							myWork.updateProgress(i + 1);
							continue;
						}

						// Types 0 and 3 are handled as images and types 1 and 4 as videos; any
						// other value stops the batch with code 4.
						int fileType = FiletypeChecker.getFileType(contentUri[i]);
						File fromFile = null;
						if (fileType == 0) {
							mMediaType = FileColumns.MEDIA_TYPE_IMAGE;
							mMimeType = getMimeType(context, contentUri[i]);
						} else if (fileType == 1) {
							mMediaType = FileColumns.MEDIA_TYPE_VIDEO;
							mMimeType = getMimeType(context, contentUri[i]);
						} else if (fileType == 3) {
							mMediaType = FileColumns.MEDIA_TYPE_IMAGE;
							mMimeType = getMimeType(context, contentUri[i]);
						} else if (fileType == 4) {
							mMediaType = FileColumns.MEDIA_TYPE_VIDEO;
							mMimeType = getMimeType(context, contentUri[i]);
						} else {
							Log.w(TAG, "Not a media file.");
							myWork.setToastVisiblity(false);
							showToast(resource
									.getString(mMode == MODE_LOCK ? R.string.sp_cannot_lock_file_NORMAL
											: R.string.sp_cannot_unlock_file_NORMAL));
							final boolean operationSuccess = (i != 0);
							notifyResult(operationSuccess, 4, i);
							setAccessibility(CommonDefine.BlockAccessType.NONE);
							return;
						}

						// check space
						fromFile = new File(filePath[i]);
						// The target goes into the source's own directory, so free space is
						// checked against that directory.
						String spacePath = fromFile.getParent();
						boolean useTempFileName = true;

						File toParentFile = new File(spacePath);
						if (!FileOperationUtil.checkStorageSpace(activity,
								fromFile, toParentFile)) {
							Log.w(TAG, "Not enough space.");
							String fullStoragePath = toParentFile
									.getAbsolutePath();
							myWork.setToastVisiblity(false);
							showMemFullDialog(fullStoragePath);
							final boolean operationSuccess = (i != 0);
							notifyResult(operationSuccess, 3, i);
							setAccessibility(CommonDefine.BlockAccessType.NONE);
							return;
						}

						// tmpFilePath keeps the name that ends in TEMP_EXT, while toPath is
						// shortened later, after the rename.
						String toPath = getTargetFileName(filePath[i], spacePath);
						String tmpFilePath = toPath; // backup for rollback
														// when DB operation
														// failed
						
						try {
							// A fresh proxy is created for each file and kept in mProxy.
							mProxy = new LockOperationProxy();
							// Do locking or unlocking.
							int returnValue = doCustomFileOperation(activity, 
									filePath[i], toPath, mProxy, useTempFileName);
							// A cancel raised during the operation overrides whatever value it
							// returned.
							if(mIsCancel){
								returnValue = (-2);
							}
							// For -1, the error text comes from the code FileOperationUtil reports
							// for the source file, and the batch ends.
							if (returnValue == -1) {
								myWork.setToastVisiblity(false);
								// error list
								// 2: deleted file
								// 4: not supported type
								// 5: locked by another user
								int errorResourceId;
								int errorCode = FileOperationUtil
										.getErrorCodeFromFile(context,
												filePath[i]);
								switch (errorCode) {
								case 2:
									errorResourceId = mMode == MODE_LOCK ? R.string.sp_cannot_lock_deleted_files_NORMAL
											: R.string.sp_cannot_unlock_deleted_files_NORMAL;
									break;
								case 4:
									errorResourceId = R.string.sp_not_supported_type_NORMAL;
									break;
								case 5:
									errorResourceId = R.string.sp_locked_by_another_cannot_unlock_NORMAL;
									break;
								default:
									errorResourceId = mMode == MODE_LOCK ? R.string.sp_cannot_lock_file_NORMAL
											: R.string.sp_cannot_unlock_file_NORMAL;
									break;
								}
								showToast(resource.getString(errorResourceId));
								Log.w(TAG, "DRM API operation failed : "
										+ filePath[i]);
								setAccessibility(CommonDefine.BlockAccessType.NONE);
								return;
							} else if (returnValue == (-2)) {
								Log.i(TAG,
										"operation canclled during operation : "
												+ filePath[i]);
								final boolean operationSuccess = (i != 0);
								notifyResult(operationSuccess, 6, i);
								setAccessibility(CommonDefine.BlockAccessType.NONE);
								return;
							}
						} catch (FileNotFoundException e) {
							Log.e(TAG, "Cannot find the source file.");
							String sdcardPath = StorageStateManager
									.getStoragePath(activity, true);
							// The error counts as a removed card only if the card path is known,
							// the source or its directory lies on it, and the card is no longer
							// mounted.
							if (sdcardPath != null
									&& (filePath[i].startsWith(sdcardPath) || spacePath
											.startsWith(sdcardPath))
									&& !StorageStateManager.isMountStorage(
											activity, true)) {
								// SD card may be removed during operation.
								Log.i(TAG, "SD card may be removed.");
								myWork.setToastVisiblity(false);
								showToast(resource
										.getString(R.string.sp_sdcard_removed_NORMAL));
								final boolean operationSuccess = (i != 0);
								notifyResult(operationSuccess, 1, i);
								setAccessibility(CommonDefine.BlockAccessType.NONE);
								return;
							}
							// Skip the DB operation for this file.
							ignoreError = true;
						} catch (FileAlreadyExistException e) {
							myWork.setToastVisiblity(false);
							showToast(resource
									.getString(R.string.sp_already_exists_NORMAL));
							final boolean operationSuccess = (i != 0);
							notifyResult(operationSuccess, 2, i);
							setAccessibility(CommonDefine.BlockAccessType.NONE);
							return;
						} catch (NotEnoughSpaceException e) {
							myWork.setToastVisiblity(false);
							showMemFullDialog(toPath);
							final boolean operationSuccess = (i != 0);
							notifyResult(operationSuccess, 3, i);
							setAccessibility(CommonDefine.BlockAccessType.NONE);
							return;
						}

						// remove temporary extension
						File tmpFile = new File(toPath);
						if (tmpFile != null && tmpFile.exists()) {
							if (toPath.endsWith(TEMP_EXT)) {
								StringBuilder builder = new StringBuilder(
										toPath);
								Log.d(TAG, "temp file: " + toPath);
								int fileNameLength = builder.length();
								final int extensionLength = TEMP_EXT.length();
								// Example: /dir/a.jpg.dm.tmp has length 17, and deleting
								// characters 13 to 17 leaves /dir/a.jpg.dm.
								toPath = builder.delete(
										fileNameLength - extensionLength,
										fileNameLength).toString();
								File outputFile = new File(toPath);
								Log.d(TAG, "rename temp file to : "
										+ outputFile.getAbsolutePath());
								tmpFile.renameTo(outputFile);
							}
						}

						// On a database failure, the source path and the temporary-named target
						// are handed to rollBackSilently, and the batch stops with code 5.
						if (!ignoreError && !doCustomDBOperation(activity,
								contentUri[i], filePath[i], toPath,
								null, fileType)) {
							String[] from = { filePath[i] };
							String[] to = { tmpFilePath };
							rollBackSilently(from, to);

							Log.w(TAG, "Error while DB operation.");
							myWork.setToastVisiblity(false);
							showToast(resource
									.getString(mMode == MODE_LOCK ? R.string.sp_cannot_lock_file_NORMAL
											: R.string.sp_cannot_unlock_file_NORMAL));
							final boolean operationSuccess = (i != 0);
							notifyResult(operationSuccess, 5, i);
							setAccessibility(CommonDefine.BlockAccessType.NONE);
							return;
						}

						// This file succeeded: its name is recorded and progress moves to i + 1 of
						// filePath.length.
						myWork.currentName = filePath[i];
						myWork.updateProgress(i + 1);
					}
					// Reached only when every file has been handled; the final report uses code 0
					// and the last index.
					setAccessibility(CommonDefine.BlockAccessType.NONE);

					// All operation is done.
					notifyResult(true, 0, filePath.length - 1);
				}
			}
		} };
		myWork.execute(job);

		return true;
	}

	/**
	 * Called after the target file is in place; returning false causes a rollback and stops the
	 * batch. options is always null from execute.
	 */
	public abstract boolean doCustomDBOperation(Context context, Uri contentUri, String filePath,
			String toPath, String[] options, int fileType);

	/**
	 * A return of -1 means failure and -2 means cancelled; any other value is treated as success.
	 * Each of the three checked exceptions is handled separately in the worker loop.
	 */
	public abstract int doCustomFileOperation(Activity activity, String fromPath, String toPath,
			LockOperationProxy proxy, boolean useTempFileName)
			throws FileAlreadyExistException, NotEnoughSpaceException,
			FileNotFoundException;

	private void registerCancelListener(WorkerWithDialog workerWithDialog) {
		if (workerWithDialog != null) {
			workerWithDialog.addCancelListener(new WorkerWithDialog.OnCancelListener() {
				public void onCancel() {
					Log.i(TAG, "Cancel the operation.");
					cancel();
				}
			});
		}
	}

	/**
	 * Besides the base cancel, this dismisses the progress dialog and cancels the worker if a
	 * batch was ever started.
	 */
	@Override
	public void forceCancel() {
		super.forceCancel();
		Log.i(TAG, "Job cancelled.");
		if (myWork != null) {
			myWork.dismissDialog();
			myWork.cancel();
		}
	}

	protected abstract void cancel();

	@Override
	protected boolean rollBackSilently(String[] fromName, String[] toName) {
		return removeToFilesForRollback(fromName, toName);
	}

	/**
	 * When locking, the name is targetPath, the separator, the full file name and LOCK_EXT. When
	 * unlocking, pickFileName is used, and if the result has no extension and the DRM type is 145,
	 * the extension from the content info is added. While the name exists, addSequenceNumber
	 * replaces it, up to 65535 times, until the name is free, the result is null or unchanged, or
	 * a cancel occurs. TEMP_EXT is appended last.
	 */
	private String getTargetFileName(String fileName, String targetPath) {
		String path = targetPath;
		path += StringUtil.PATH_SEPERATER;
		if (mMode == MODE_LOCK) { // lock mode
			path += StringUtil.pickFileNameIncludeEXT(fileName);
			path += LOCK_EXT;
		} else {
			path += StringUtil.pickFileName(fileName);
			if (StringUtil.pickEXTName(path) == null) {
				int drmType = DrmHelper.getDrmTypeByFileName(fileName);
				if (drmType == 145) {
					// restore the original extension stored in the DRM content
					String drmFileExtension = DrmHelper.getContentInfo(
							fileName, 2);
					if (drmFileExtension != null
							&& drmFileExtension.length() > 0) {
						path += ("." + drmFileExtension);
					}
				}
			}
		}
		int counter = 0;
		File f = new File(path);
		while (f.exists() && !mIsCancel) {
			counter++;
			if (counter <= 65535) {
				String newName = StringUtil.addSequenceNumber(path, LOCK_EXT);
				if (newName != null && newName.compareTo(path) != 0)
					path = newName;
				else
					break;
			} else {
				break;
			}
			f = new File(path);
		}

		path += TEMP_EXT;
		return path;
	}

	private String getMimeType(Context context, Uri uri) {
		ContentResolver cr = context.getContentResolver();
		return cr.getType(uri);
	}

	protected void notifyCustomDBOperationCompleted(){
		//override function
	}
	/**
	 * The date taken is read from the source before the scan starts. Once the scanner reports the
	 * new entry's URI, that date is written onto it.
	 */
	protected void doScanFile(final Context context, Uri contentUri, final String toPath) {
		final Uri contentUri2 = Uri.fromFile(new File(toPath));

		final long dateTaken = getDateTaken(context, contentUri);

		MediaScannerConnection.scanFile(context, new String[] { toPath },
				null, new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Log.i(TAG, "DB operation completed");

						DBUtil.updateDateTaken(context, uri, dateTaken);
					}
				});
	}

	/**
	 * Uses the date of the MediaItem cached in the gallery's DataManager, and falls back to DBUtil
	 * when the URI has no path or no media item. mActivity must be a GalleryActivity, or the cast
	 * throws ClassCastException.
	 */
	private long getDateTaken(Context context, Uri contentUri) {

		DataManager manager = ((GalleryActivity) mActivity).getDataManager();
		Path path = manager.findPathByUri(contentUri);
		if (path != null) {
			MediaObject object = manager.getMediaObject(path);
			if (object != null && (object instanceof MediaItem)) {
				MediaItem item = (MediaItem) object;
				return item.getDateInMs();
			}
		}

		return DBUtil.getDateTaken(context, contentUri);
	}
}
