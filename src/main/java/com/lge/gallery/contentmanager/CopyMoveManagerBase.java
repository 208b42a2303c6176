/*
 * Copies or moves media files into one destination folder on a background worker with a progress
 * dialog, and updates the database for each file through hooks that subclasses supply. execute
 * checks its arguments, builds a WorkerWithDialog and hands it one Runnable. That Runnable walks
 * the files in order while holding the data adapter's lock. Any failure stops the loop and reports
 * how far it got. mOptions is created fresh by each run and is shared with forceCancel and the
 * dialog cancel listener, so a cancel can reach the file operation that is running.
 */
package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.util.CommonDefine;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.gallery.util.StorageStateManager;

import java.io.File;
import java.io.FileNotFoundException;

public abstract class CopyMoveManagerBase extends FileManagerBase {

    /**
     * Mode values passed to the constructor; createJobInfomation and the worker's toasts and
     * accessibility type treat every value except MODE_COPY as a move, apart from the dialog text.
     */
    final static int MODE_DEFAULT = 0;
    final static int MODE_COPY = 1;
    final static int MODE_MOVE = 2;

    /**
     * When true, a file whose operation returns -4 is passed over without a database update or
     * rollback instead of ending the job.
     */
    private static final boolean SKIP_NO_FILE = true;

    /**
     * getClass() is resolved at run time, so the tag is the concrete subclass's simple name, not
     * this base class's.
     */
    protected final String TAG = getClass().getSimpleName();

    private ContentsOperationOptions mOptions;

    private int mMode;

    private WorkerWithDialog myWork;

    public CopyMoveManagerBase(Activity act, UiStateAdapter uiAdapter,
            DataStateAdapter dataAdapter, FileOperationCompleteListener listener,
            int mode) {
        super(act, uiAdapter, dataAdapter, listener);
        mMode = mode;
    }

    /**
     * Subclass hook that does the actual copy or move of one file. A return of -1 or -2 ends the
     * job, -4 skips the file, and exceptions pick which failure is reported. The options object
     * lets a cancel request reach a transfer that is already running.
     */
    abstract public int doCustomFileOperation(Activity act,
            String sourceFileName,
            String toFileName, boolean needScan, ContentsOperationOptions options)
            throws FileAlreadyExistException, NotEnoughSpaceException, FileNotFoundException,
            AlbumAlreadyExistException;

    /**
     * Subclass hook that records one transferred file in the database. A false result makes
     * execute delete the new file and stop the job.
     */
    abstract public boolean doCustomDBOperation(Context context, Uri uri, String fromName,
            String toName,
            String[] mimeType, int type);

    /**
     * Fills in the dialog title and done messages for the current mode. A jobDoneMessage set
     * beforehand overrides the default text for single and multiple jobs alike. MODE_DEFAULT
     * leaves title and messages unassigned.
     */
    protected WorkerWithDialog.JobInformation createJobInfomation(int queueSize) {
        WorkerWithDialog.JobInformation jobInfo = new WorkerWithDialog.JobInformation();
        jobInfo.numOfJob = queueSize;
        switch (mMode) {
            case MODE_COPY:
                jobInfo.title = resource.getString(R.string.sp_copying_title_NORMAL);
                if (jobDoneMessage == null) {
                    jobInfo.multiDoneMessage = resource.getString(R.string.sp_copied_NORMAL);
                    jobInfo.singleDoneMessage = resource.getString(R.string.sp_copied_NORMAL);
                } else {
                    jobInfo.multiDoneMessage = jobDoneMessage;
                    jobInfo.singleDoneMessage = jobDoneMessage;
                }
                break;
            case MODE_MOVE:
                jobInfo.title = resource.getString(R.string.sp_moving_SHORT);
                if (jobDoneMessage == null) {
                    jobInfo.multiDoneMessage = resource.getString(R.string.sp_moved_NORMAL);
                    jobInfo.singleDoneMessage = resource.getString(R.string.sp_moved_NORMAL);
                } else {
                    jobInfo.multiDoneMessage = jobDoneMessage;
                    jobInfo.singleDoneMessage = jobDoneMessage;
                }
                break;
            default:

        }

        return jobInfo;
    }

    /**
     * Returns false only for bad arguments. Otherwise it returns true as soon as the worker is
     * started, and the real outcome arrives later through notifyResult.
     */
    @Override
    protected boolean execute(Uri[] itemPaths, final String[] fromPath, final String toPath,
            boolean overWrite) {

        if (itemPaths == null || fromPath == null || toPath == null) {
            Log.e(TAG, "Invalid parameters.");
            return false;
        }

        // Each item URI must pair with the source path at the same index, because the loop reads
        // both arrays with one index.
        if (itemPaths.length != fromPath.length) {
            Log.e(TAG, "Invalid length.");
            return false;
        }

        if (toPath.equals("")) {
            Log.e(TAG, "Empty destination");
            return false;
        }

        final Activity activity = mActivity;
        WorkerWithDialog.JobInformation jobInfo = createJobInfomation(fromPath.length);
        jobInfo.numOfJob = fromPath.length;
        // myWork is kept in a field so forceCancel can dismiss and cancel the same worker later.
        myWork = new WorkerWithDialog(activity, jobInfo, mUiAdapter, mId);
        myWork.addDoneListener(mJobDoneListener);
        // Completion toasts start hidden; each exit path below turns them back on or leaves them
        // off.
        myWork.setToastVisiblity(false);
        myWork.setDialogVisiblity(mIsDialogVisible);
        // Must be registered before execute so a dialog cancel during the job can call
        // requestCancel.
        registerCancelListener(myWork);

        Runnable[] runnables = {
            new Runnable() {

                @Override
                public void run() {
                    // Blocks other access to the files for the whole run; every exit path below,
                    // including the early returns, sets NONE again.
                    setAccessibility(
                            mMode == MODE_COPY ? CommonDefine.BlockAccessType.COPY
                                    : CommonDefine.BlockAccessType.MOVE);

                    // Holding this lock for the whole loop makes other holders of
                    // mDataAdapter.lock wait until the batch finishes.
                    synchronized (mDataAdapter.lock) {
                        String copiedName = null;
                        // A new options object for each run, so a cancel left over from an earlier
                        // job cannot stop this one.
                        mOptions = new ContentsOperationOptions();

                        final long begin = SystemClock.uptimeMillis();
                        // Counts only files whose database update succeeded; skipped and null
                        // entries are not counted.
                        int successIndex = 0;
                        for (int i = 0; i < fromPath.length; i++) {
                            boolean doNotRollback = false;
                            // Checked before each file, so a cancel takes effect between files.
                            // The first argument of notifyResult is whether the loop got past the
                            // first item, and the last is the index it stopped at.
                            if (myWork.isInterrupted()) {
                                Log.i(TAG, "operation canclled[" + mMode + "] : " + fromPath[i]);
                                myWork.setToastVisiblity(!mIsMessagePrevented);
                                notifyResult(i != 0, 6, i);
                                setAccessibility(CommonDefine.BlockAccessType.NONE);
                                return;
                            }

                            int fileType = -1;
                            // A null URI is skipped without failing. Progress moves to i + 1
                            // except on the last index, whose final progress is set after the
                            // loop.
                            if (itemPaths[i] == null) {
                                if (i != fromPath.length - 1) {
                                    myWork.updateProgress(i + 1);
                                }
                                continue;
                            }
                            // Any other type ends the whole job at this file rather than skipping
                            // it.
                            fileType = FiletypeChecker.getFileType((itemPaths[i]));
                            // only the two media file types (0 and 1) are handled
                            if (fileType != 0 && fileType != 1) {
                                Log.e(TAG, "Not a media file.");
                                showToast(resource.getString(
                                        mMode == MODE_COPY ? R.string.sp_cannot_copy_file_NORMAL
                                                : R.string.sp_cannot_move_file_NORMAL));
                                // Failing on the first file keeps the completion toast hidden,
                                // since the error toast just shown is enough; later failures show
                                // it unless messages are prevented.
                                myWork.setToastVisiblity(i != 0 ? !mIsMessagePrevented : false);
                                notifyResult(i != 0, 4, i);
                                setAccessibility(CommonDefine.BlockAccessType.NONE);
                                return;
                            }

                            File source = new File(fromPath[i]);
                            File destination = new File(toPath);
                            // The space check runs again for each file, so a job can fail partway
                            // once earlier files have used up the destination's space.
                            if (!FileOperationUtil.checkStorageSpace(activity, source,
                                    destination)) {
                                Log.e(TAG, "Not enough space.");
                                copiedName = destination.getAbsolutePath();
                                showMemFullDialog(copiedName);
                                myWork.setToastVisiblity(i != 0 ? !mIsMessagePrevented : false);
                                notifyResult(i != 0, 3, i);
                                setAccessibility(CommonDefine.BlockAccessType.NONE);
                                return;
                            }

                            // -1: permission denied or aborted, -2: cancelled, -4: file skipped
                            int ret = 0;
                            // copiedName is picked before the transfer so a database failure can
                            // roll back that exact file; it also names the target for the
                            // full-storage dialog.
                            try {
                                copiedName = getTargetFileName(fromPath[i], toPath);
                                ret = doCustomFileOperation(activity, fromPath[i], copiedName, true,
                                        mOptions);
                                // This path releases the access block and returns without calling
                                // notifyResult.
                                if (ret == -1) {
                                    Log.e(TAG,
                                            "[Developer Message] Permission denied or unexpectedly aborted.");
                                    setAccessibility(CommonDefine.BlockAccessType.NONE);
                                    return;
                                } else if (ret == -2) {
                                    Log.i(TAG,
                                            "operation canclled during operation[" + mMode + "] : "
                                                    + fromPath[i]);
                                    myWork.setToastVisiblity(!mIsMessagePrevented);
                                    notifyResult(i != 0, 6, i);
                                    setAccessibility(CommonDefine.BlockAccessType.NONE);
                                    return;
                                }
                            } catch (FileNotFoundException ex) {
                                Log.w(TAG, "Cannot find the source file.");
                                String toastMessage = "";

                                // A missing source is blamed on removed media only if the source
                                // or the destination sits on unmounted external storage or on an
                                // OTG device that is no longer mounted. Otherwise the file is just
                                // skipped.
                                String extDir = StorageStateManager.getStoragePath(activity, true);
                                if (extDir != null
                                        && (fromPath[i].startsWith(extDir)
                                                || toPath.startsWith(extDir))
                                        && !StorageStateManager.isMountStorage(activity, true)) {
                                    Log.i(TAG, "SD card may be removed.");
                                    toastMessage = resource.getString(
                                            R.string.sp_sdcard_removed_NORMAL);
                                } else if (!StorageStateManager.isOtgMounted(activity)
                                        && (StorageStateManager.isInOTGStorage(activity,
                                                fromPath[i])
                                                || StorageStateManager.isInOTGStorage(activity,
                                                        toPath))) {
                                    Log.i(TAG, "OTG may be removed.");
                                    toastMessage = resource.getString(
                                            R.string.usb_storage_unmounted_NORMAL);
                                }

                                // An empty message means neither storage check matched, so
                                // execution falls through to the -4 skip.
                                if (!toastMessage.isEmpty()) {
                                    showToast(toastMessage);
                                    myWork.setToastVisiblity(
                                            i != 0 ? !mIsMessagePrevented : false);
                                    notifyResult(i != 0, 1, i);
                                    setAccessibility(CommonDefine.BlockAccessType.NONE);
                                    return;
                                }
                                ret = -4;
                            } catch (IllegalArgumentException ex) {
                                // An IllegalArgumentException from the hook skips the file the
                                // same way a missing file does.
                                ret = -4;
                            } catch (FileAlreadyExistException ex) {
                                showToast(
                                        resource.getString(R.string.sp_already_exists_NORMAL));
                                myWork.setToastVisiblity(i != 0 ? !mIsMessagePrevented : false);
                                notifyResult(i != 0, 2, i);
                                setAccessibility(CommonDefine.BlockAccessType.NONE);
                                return;
                            } catch (AlbumAlreadyExistException ex) {
                                showToast(
                                        resource.getString(R.string.sp_already_exists_NORMAL));
                                myWork.setToastVisiblity(i != 0 ? !mIsMessagePrevented : false);
                                notifyResult(i != 0, 2, i);
                                setAccessibility(CommonDefine.BlockAccessType.NONE);
                                return;
                            } catch (NotEnoughSpaceException ex) {
                                // copiedName was already set for this file, so the dialog names
                                // the file that did not fit.
                                showMemFullDialog(copiedName);
                                myWork.setToastVisiblity(i != 0 ? !mIsMessagePrevented : false);
                                notifyResult(i != 0, 3, i);
                                setAccessibility(CommonDefine.BlockAccessType.NONE);
                                return;
                            }

                            // With SKIP_NO_FILE true, a -4 result skips the database hook.
                            // Progress still moves on, but successIndex does not grow.
                            if (ret == -4) {
                                doNotRollback = SKIP_NO_FILE;
                            }

                            // The database hook runs only for files that were transferred;
                            // short-circuit evaluation keeps skipped files from calling it.
                            if (doNotRollback
                                    || doCustomDBOperation(activity, itemPaths[i], fromPath[i],
                                            copiedName, null,
                                            fileType)) {
                                if (!doNotRollback) {
                                    ++successIndex;
                                }
                                // Records which source was processed last; the worker's dialog may
                                // show it.
                                myWork.currentName = fromPath[i];
                                if (i != fromPath.length - 1) {
                                    myWork.updateProgress(i + 1);
                                }
                            } else {
                                // Only the file that failed is rolled back. Files finished earlier
                                // in the batch stay in place, and the failure index i tells the
                                // listener how many there were.
                                rollBackSilently(new String[] {
                                        fromPath[i]
                                }, new String[] {
                                        copiedName
                                });
                                Log.e(TAG, "[bluekite] Error while DB operation.");
                                showToast(resource.getString(
                                        mMode == MODE_COPY ? R.string.sp_cannot_copy_file_NORMAL
                                                : R.string.sp_cannot_move_file_NORMAL));
                                myWork.setToastVisiblity(i != 0 ? !mIsMessagePrevented : false);
                                notifyResult(i != 0, 5, i);
                                setAccessibility(CommonDefine.BlockAccessType.NONE);
                                return;
                            }
                        }

                        Log.i(TAG, "Operation takes " + (SystemClock.uptimeMillis() - begin)
                                + " ms");
                        // Runs only when the loop finishes without an early return.
                        store();
                        // If every file was skipped, the bar is not pushed to full and a "cannot
                        // copy/move" toast is shown. For example, three paths with one success
                        // report true at index 2, while three skips report false.
                        if (successIndex > 0) {
                            myWork.updateProgress(fromPath.length);
                        }

                        Log.i(TAG, "Operation successCount = " + successIndex);
                        myWork.setToastVisiblity(successIndex > 0 ? !mIsMessagePrevented : false);
                        if (successIndex > 0) {
                            notifyResult(true, 0, fromPath.length - 1);
                        } else {
                            showToast(resource.getString(
                                    mMode == MODE_COPY ? R.string.sp_cannot_copy_file_NORMAL
                                            : R.string.sp_cannot_move_file_NORMAL));
                            notifyResult(false, 0, fromPath.length - 1);
                        }
                        setAccessibility(CommonDefine.BlockAccessType.NONE);
                    }
                }
            },

        };
        myWork.execute(runnables);

        return true;
    }

    /**
     * A rollback removes the newly created target files by way of the base class helper; the
     * original names are passed along with them.
     */
    @Override
    protected boolean rollBackSilently(String[] orignialName, String[] changedName) {
        return removeToFilesForRollback(orignialName, changedName);
    }

    /**
     * The dialog is dismissed and the worker cancelled first; requestCancel then signals a
     * transfer already inside doCustomFileOperation, which the loop's interrupt check cannot reach
     * until the next file.
     */
    @Override
    public void forceCancel() {
        super.forceCancel();

        Log.i(TAG, "Job cancelled.");
        if (myWork != null) {
            myWork.dismissDialog();
            myWork.cancel();
        }
        // Null until the first run starts, so a cancel before that has no options object to
        // signal.
        if (mOptions != null) {
            mOptions.requestCancel();
        }
    }

    /**
     * Finds a free name in directory for the source. If img.jpg is taken, it tries the name part
     * with (1), (2) and so on before the extension part, up to (99). The loop stops once the
     * counter reaches 100 without checking the (99) name, so that name is returned even if it
     * exists.
     */
    protected String getTargetFileName(String sourceFileName, String directory) {
        String targetFileName = directory + StringUtil.PATH_SEPERATER
                + StringUtil.pickFileNameIncludeEXT(sourceFileName);
        int duplicatedNumber = 1;
        // At most 100 existence checks: the plain name plus counters 1 through 98.
        while (duplicatedNumber < 100) {
            File file = new File(targetFileName);
            if (!file.exists()) {
                break;
            }
            targetFileName = directory + StringUtil.PATH_SEPERATER
                    + StringUtil.pickFileName(sourceFileName) + "(" + duplicatedNumber
                    + ")" + StringUtil.pickEXTName(sourceFileName);
            ++duplicatedNumber;
        }

        return targetFileName;
    }

    /**
     * Connects the dialog's cancel action to mOptions. This reads the field when a cancel happens,
     * so it always reaches the options of the run in progress.
     */
    private void registerCancelListener(WorkerWithDialog wd) {
        if (wd == null) {
            return;
        }

        wd.addCancelListener(new WorkerWithDialog.OnCancelListener() {

            @Override
            public void onCancel() {
                if (mOptions != null) {
                    Log.i(TAG, "Cancel the operation.");
                    mOptions.requestCancel();
                }
            }
        });
    }
}
