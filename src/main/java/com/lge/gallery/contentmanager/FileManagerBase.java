package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.cache.BackgroundCacheManager;
import com.lge.gallery.data.cache.BackgroundCacheManagerFactory;
import com.lge.gallery.util.CommonDefine;
import com.lge.gallery.util.StorageStateManager;

import java.io.File;

/** M:
 * Provides an abstract base class for creating copy/move/rename functionality of files.
 * Executes file operation and DB update in the background thread.
 * Subclasses need to implement abstract method execute() which should handle the copy,move,rename
 * of files.
 *
 *
 */
public abstract class FileManagerBase implements ManageState {
    private static final String TAG = "FileManagerBase";

    // file name suffixes
    protected static final String LEFT_CLOSER = "(";
    protected static final String RIGHT_CLOSER = ")";

    // maximum retry count
    protected static final int MAX_RETRY_COUNTER = 100;
    /**
     * Not read in this class.
     */
    protected static final int MAX_NAME_LEN = 50;

    // temp filenames used/not used by default for safe file operations
    protected static final boolean USE_TEMP_FILENAME = true;

    // force cancel operations
    protected static final boolean USE_FORCE_CANCEL = true;

    // notification messages
    protected static final int REQUEST_TOAST = 0;
    protected static final int REQUEST_MEM_FULL_DIALOG = 1;

    // default folder name
    public static final String DEFAULT_FOLDER_NAME = "Gallery";


    protected Activity mActivity = null;
    protected UiStateAdapter mUiAdapter;
    protected DataStateAdapter mDataAdapter;

    /*
     * Set FileOperationCompleteListener to get notified when file operations complete
     * @see FileOperationCompleteListener
     */
    protected FileOperationCompleteListener listener = null;
    protected String toPath = null;
    protected String toFileName = null;
    protected Resources resource = null;

    // to manage copy,move,rename operation of multiple instance
    protected int mId = -1;
    protected JobDoneListener mJobDoneListener = null;


    // used by subclasses to
    // stop showing notifications when cancel is called.
    protected boolean mIsMessagePrevented = false;
    protected boolean mIsDialogVisible = true;

    protected String jobDoneMessage = null;



    private boolean mWasBackgroundJobRunning;
    /**
     * Fixed at construction; decides whether starting and finishing an operation pauses and
     * resumes background cache jobs.
     */
    private final boolean mUseAutoBlockBGJobMode;

    /*
     * Message handler to show notifications on the main thread.
     * Safe to update UI components.
     */
    private final Handler mHandler = new Handler() {

        // A single Toast is reused so rapid messages replace the text instead of queueing many
        // toasts.
        private Toast mToast = null;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_TOAST:
                    if (mActivity != null) {
                        if (mToast == null) {
                            // "" + msg.obj turns a null message into "null" instead of failing;
                            // setText below casts, so callers must pass a String.
                            mToast = Toast.makeText(mActivity, "" + msg.obj, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText((String) msg.obj);
                        }
                        mToast.show();
                    }
                break;
                case REQUEST_MEM_FULL_DIALOG:
                    if (mActivity != null)
                        StorageStateManager.showMemFullToast(mActivity, (String) msg.obj);
                break;
            }
        }
    };


    /**
     * Sole constructor.
     *
     * @param activity		--activity An Activity instance used to access resources.
     * @param adapter		--ui provider which provides UI information.
     * 						  eg. visible item range, selected items etc.
     * @param dAdapter		--content provider which provides cursor to manage
     * 						  data operation.
     * @param listener		--listener to notify file operations.
     * @param useBlockBGMode --If true, stops background jobs.
     * 							otherwise 'false'
     * @see DataStateAdapter
     * @see UiStateAdapter
     * @see FileOperationCompleteListener
     */
    public FileManagerBase(Activity activity, UiStateAdapter adapter,
            DataStateAdapter dAdapter, FileOperationCompleteListener listener,
            boolean useBlockBGMode) {
        mActivity = activity;
        mUiAdapter = adapter;
        mDataAdapter = dAdapter;
        this.listener = listener;
        // activity must not be null here even though checkCondition later tests mActivity, which
        // setActivity can clear.
        resource = activity.getResources();
        mUseAutoBlockBGJobMode = useBlockBGMode;
    }

    /*
     * @see FileManagerBase#FileManagerBase(Activity, UiStateAdapter, dAdapter, FileOperationCompleteListener, boolean)
     */
    public FileManagerBase(Activity activity, UiStateAdapter adapter,
            DataStateAdapter dAdapter, FileOperationCompleteListener listener) {
        this(activity, adapter, dAdapter, listener, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setId(int id) {
        mId = id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDoneListener(JobDoneListener l) {
        mJobDoneListener = l;
    }

    /**
     * Set  FileOperationCompleteListener to get notified when file operations complete
     * @see FileOperationCompleteListener
     */
    public void setListener(FileOperationCompleteListener l) {
        listener = l;
    }

    /**
     * Set activity
     */
    public void setActivity(Activity a) {
        mActivity = a;
    }

    /*
     * Check to ensure whether members are not null
     */
    private boolean checkCondition() {
        if (mActivity == null) {
            return false;
        }
        return true;
    }

    /*
     *  User can perform his own file operation by providing directly item at index
     *  @param contentUri  --uri(from)
     *  @param filePath  --filePath(from)
     *  @param dest	   --path(to) where to perform the file operation
     *  @param useTempFileName  --If true backup mechanism will be implemented
     *  @return true/false based on operation
     */
    public boolean doPeration(String contentUri, String filePath, String dest,
            boolean useTempFileName) {
        // Returns false with no work when there is no activity.
        if (!checkCondition())
            return false;
        if (contentUri != null) {
            return doOperation(Uri.parse(contentUri), filePath, dest, useTempFileName);
        } else {
            return doOperation((Uri) null, filePath, dest, useTempFileName);
        }
    }

    /*
     * @see FileManagerBase#doOperation(Uri[], String[], String, boolean)
     */
    public boolean doOperation(Uri contentUri, String filePath, String dest,
            boolean useTempFileName) {
        if (!checkCondition())
            return false;

        // If either the URI or the path is null, both arrays are passed as null to execute.
        if (contentUri != null && filePath != null) {
            return doOperation(new Uri[] {contentUri}, new String[] {filePath},
                    dest, useTempFileName);
        } else {
            return doOperation((Uri[]) null, (String[]) null, dest, useTempFileName);
        }
    }

    /*
     * @see FileManagerBase#doOperation(Uri[], String[], String, boolean)
     */
    public boolean doOperation(String[] contentUri, String[] filePath, String dest,
            boolean useTempFileName) {
        if (!checkCondition())
            return false;
        // filePath must be at least as long as contentUri, since the subclass receives both
        // arrays; only contentUri's length is used here.
        if (contentUri != null && filePath != null) {
            Uri[] uri = new Uri[contentUri.length];
            for (int i = 0; i < uri.length; i++) {
                uri[i] = Uri.parse(contentUri[i]);
            }
            return doOperation(uri, filePath, dest, useTempFileName);
        } else {
            return doOperation((Uri[]) null, (String[]) null, dest, useTempFileName);
        }
    }

    /*
     * User can perform his own file operation by providing directly items by value
     *
     *  @param contentUri  --uri(from)
     *  @param filePath  --filePath(from)
     *  @param dest	   --path(to) where to perform the file operation
     *  @param useTempFileName  --If true backup mechanism will be implemented
     *  @return true/false based on operation
     */
    public boolean doOperation(Uri[] contentUri, String[] filePath, String dest,
            boolean useTempFileName) {
        if (!checkCondition())
            return false;

        boolean result = execute(contentUri, filePath, dest, useTempFileName);

        // pause bg jobs, if file operation is successfully started.
        if (result && mUseAutoBlockBGJobMode) {
            pauseBackgroundJob();
        }

        return result;
    }

    /**
     * Execute file operation. subclass must implement this method to handle
     * copy/move/rename etc. of file and DB update
     *
     *  @param contentUri  --uri(from)
     *  @param filePath  --filePath(from)
     *  @param dest	   --path(to) where to perform the file operation
     *  @param backup  --If true backup mechanism will be implemented
     *  @return true/false based on operation
     */
    abstract protected boolean execute(Uri[] contentUri, String[] filePath,
            String dest, boolean backup);

    /**
     * Rollback, if file operation is unclear. Should be executed silently
     *
     * @param fromPathNames  name of 'from' file
     * @param toPathNames  name of 'to' file
     *
     * @return true/false based on operation
     */
    abstract protected boolean rollBackSilently(String[] fromPathNames,
            String[] toPathNames);

    /**
     * Stops background job threads on initialization of file operation
     * and starts back on completion/ failure.
     */
    protected void pauseBackgroundJob() {
        BackgroundCacheManager bgCacheManager =
                BackgroundCacheManagerFactory.getInstance(mActivity.getApplicationContext());
        // Remembers whether jobs were running, so resumeBackgroundJob restarts only what this
        // operation paused. A second pause before resume overwrites this, and if jobs were already
        // paused by it the later resume does nothing.
        mWasBackgroundJobRunning = bgCacheManager.isOperationAllowed();
        if (mWasBackgroundJobRunning) {
            bgCacheManager.pause();
        }
    }

    /**
     * Resumes background job threads, Called after stopping it on initialization of
     * file operation.
     */
    protected void resumeBackgroundJob() {

        // Does nothing unless pauseBackgroundJob found jobs running.
        if (mWasBackgroundJobRunning) {
            BackgroundCacheManager bgCacheManager = BackgroundCacheManagerFactory.getInstance(mActivity
                    .getApplicationContext());
            bgCacheManager.resume();
        }
    }

    /**
     * Used by subclasses to stop showing dialog notifications
     * when cancel is called.
     */
    public void forceCancel() {
        // Only suppresses messages here; subclasses extend this to stop their work.
        mIsMessagePrevented = true;

    }

    /**
     * Stops showing dialog notifications.
     *
     *  @param visible true = visible, false = hidden
     */
    public void setDialogVisiblity(boolean visible) {
        mIsDialogVisible = visible;

    }

    /**
     * Shows a message using Toast. Always invoked from the main
     * thread of the process.
     */
    final protected void showToast(String msg) {
        // Pending toast requests are dropped first so only the newest message is shown.
        mHandler.removeMessages(REQUEST_TOAST);

        Message message = mHandler.obtainMessage();
        message.what = REQUEST_TOAST;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    /**
     * Shows a popup dialog. Always invoked from the main
     * thread of the process.
     */
    final protected void showMemFullDialog(String msg) {
        // Pending requests are dropped first so repeated memory-full reports show once.
        mHandler.removeMessages(REQUEST_MEM_FULL_DIALOG);
        Message message = mHandler.obtainMessage();
        message.what = REQUEST_MEM_FULL_DIALOG;
        message.obj = msg;
        mHandler.sendMessage(message);
    }


    /**
     * Provides 'To file name' information used during the file operation, used to create new file.
     */
    public String getLastInputString() {
        return toFileName;
    }

    /**
     * Provides 'To path information' information used during the copy/move operation.
     */
    public String getLastInputPath() {
        return toPath;
    }

    /**
     * Store information for backup mechanism
     */
    protected void store() {
        // do nothing
    }

    /**
     * Copy/move done message, used by subclasses
     */
    public void setDoneMessage(String dmsg) {
        jobDoneMessage = dmsg;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void pause() {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resume() {
        // do nothing
    }

    /**
     * Used by subclasses to stop showing notifications
     * when cancel is called.
     *
     *  @param visible true = visible, false = hidden
     */
    public void setToastVisiblity(boolean visible) {
        if (visible)
            mIsMessagePrevented = false;
        else
            mIsMessagePrevented = true;

    }

    /**
     * Set access control to block/unblock File operation in view mode.
     * <br>Will be done by BGJobs/File operation thread, working for briefly
     *
     *  @param access --if access=lock then other operations like copy/delete/locking/backup will be blocked
     *                  during file operations as specified during construction
     *  @see CommonDefine.BlockAccessType
     */
    protected void setAccessibility(CommonDefine.BlockAccessType access) {
        ((GalleryActivity) mActivity).getGalleryApplication().setBlockAccess(access);
    }

    /**
     * Notifies the listener of the operation result and resumes background jobs
     * if they were paused for this operation.
     *
     * @param isChanged  whether the content was changed
     * @param errorCode  error code of the operation
     * @param duplicateFileCnt   passed on to the listener
     */
    protected void notifyResult(boolean isChanged, int errorCode, int duplicateFileCnt) {
        // The listener is told first, then background jobs resume, so listeners run before cache
        // work restarts.
        if (listener != null) {
            listener.FileOperationCompleted(isChanged, errorCode, duplicateFileCnt);
        }

        if (mUseAutoBlockBGJobMode) {
            resumeBackgroundJob();
        }
    }

    /**
     * Helper method shared among all subclasses for rollback mechanism
     *
     * @param fromFileName  name of 'from' file
     * @param toFileName   name of 'to' file to be deleted
     *
     * @return true/false based on operation
     */
    protected static boolean removeToFilesForRollback(String[] fromFileName, String[] toFileName) {
        try {
            if (fromFileName == null || toFileName == null) {
                return false;
            }
            // Only a single pair is handled; any other length, including empty or mismatched
            // arrays, returns false without deleting.
            if (fromFileName.length != toFileName.length || toFileName.length != 1) {
                return false;
            }
            int length = fromFileName.length;
            for (int i = 0; i < length; i++) {
                File toFile = new File(toFileName[i]);
                if (toFile.exists()) {
                    // The result of delete is ignored, so true means the attempt was made, not
                    // that the file is gone.
                    toFile.delete();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "fail to removeToFiles : ", e);
            return false;
        }
        return true;
    }
}
