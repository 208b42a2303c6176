package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lge.gallery.R;
import com.lge.leap.app.BasicProgressDialog;

/**
 * Simple Popup message adapter using AsyncTask, Activity environment.
 *
 */
public class WorkerWithDialog extends AsyncTask<Runnable, Integer, Integer> {

    private static final String TAG = "WorkerWithDialog";

    // ////////////////////////////////////////////////////////////////////////////////
    //
    // Helper classes.
    //
    // ////////////////////////////////////////////////////////////////////////////////
    private static final String WAKELOCK_TAG = "Gallery_WorkerWithDialogWakeLock";

    /**
     * Callback for canceling.
     *
     */
    public static interface OnCancelListener {
        /**
         * Called when the user clicks the 'CANCEL' button of the dialog.<br/>
         * Please be reminded that it will be called inside UI-Thread.
         */
        void onCancel();
    }

    /**
     *
     * Job information to describe Batch Popup message activity.
     *
     */
    public static final class JobInformation {
        public String title;
        public String singleDoneMessage;
        public String multiDoneMessage;
        public String jobDescription;

        public int numOfJob;
        public String progressFormat;

        public boolean preventCancelProgress;

        public JobInformation() {
            this.title = "";
            this.singleDoneMessage = "";
            this.multiDoneMessage = "";
            this.jobDescription = "";
            this.numOfJob = 0;
            // Filled by onProgressUpdate with the current step and numOfJob, e.g. step 3 of 10
            // gives "(3/10)".
            this.progressFormat = "(%d/%d)";
            this.preventCancelProgress = false;
        }
    }

    private static class DialogHandler extends Handler {

        final UiStateAdapter mRoot;

        public DialogHandler(UiStateAdapter root) {
            this.mRoot = root;
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Holding the render-thread lock while the message is handled keeps dialog changes
            // from racing a frame being drawn; it is released in finally so an exception in
            // handleMessage cannot leave rendering locked.
            this.mRoot.lockRenderThread();

            try {
                super.dispatchMessage(msg);
            } finally {
                // Exceptions from unlocking are swallowed so they never replace an exception
                // thrown by the handled message.
                try {
                    this.mRoot.unlockRenderThread();
                } catch (Exception e) {
                }
            }
        }

    }

    String currentName;

    private OnCancelListener mCancelListener;

    // ////////////////////////////////////////////////////////////////////////////////
    //
    // Message codes
    //
    // ////////////////////////////////////////////////////////////////////////////////
    private static final int MSG_STARTED = 0;
    private static final int MSG_COMPLETED = 1;
    private static final int MSG_UPDATE = 2;
    private static final int MSG_CANCELED = 3;
    private static final int MSG_REQUEST_UI_BLOCK = 4;
    private static final int MSG_CLEAR_UI_BLOCK = 5;

    // ////////////////////////////////////////////////////////////////////////////////
    //
    // Member variables.
    //
    // ////////////////////////////////////////////////////////////////////////////////
    private BasicProgressDialog mPd = null;
    private Activity mActivity;
    private JobInformation ji;
    private DialogHandler myHandler;

    private int currentPhase = 0;
    private boolean isCancelled = false;
    /**
     * flag to check if we should block UI after dialog shown, set by caller with
     * {@link #requestUIBlock()}
     */
    private boolean mIsRequestUIBlock = false;
    private boolean mIsStarted = false;
    /** whether background task is terminated */
    private boolean mIsFinished = false;
    private boolean mIsToastPrevented = false;
    private boolean mDialogVisiblity = true;
    private final int mId;
    private JobDoneListener listener = null;
    private PowerManager.WakeLock mWakeLock;
    private String mTitle;
    // ////////////////////////////////////////////////////////////////////////////////
    //
    //
    // Constructors..
    //
    //
    // ////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor showing the cancel button when there is more than one job.
     *
     * @param activity
     *            with dialog
     * @param info
     *            object to configure the activity
     * @param root
     *            for thread performance when use dialog
     * @param id
     *            for performance when use JobDoneListener
     */
    public WorkerWithDialog(Activity activity, JobInformation info, UiStateAdapter root, int id) {
        this(activity, info, root, id, 0);
    }

    /**
     * Constructor with a specified job count threshold for the cancel button.
     *
     * @param activity
     *            with dialog
     * @param info
     *            object to configure the activity
     * @param root
     *            for thread performance when use dialog
     * @param id
     *            for performance when use JobDoneListener
     * @param minJobNumForCancelButton
     *            the cancel button is shown when the number of jobs exceeds this value; -1 hides it
     */
    public WorkerWithDialog(Activity activity, JobInformation info, UiStateAdapter root, int id,
            int minJobNumForCancelButton) {
        this.mActivity = activity;
        this.ji = info;
        this.mId = id;

        mPd = new BasicProgressDialog(activity);
        mPd.setProgressStyle(1);

        // This reads info before the null check further down, so a null info fails here; callers
        // must always pass a JobInformation.
        if (info.jobDescription != null && info.jobDescription.length() > 0) {
            // If this job has JobDescription, use it
            mPd.setMessage(info.jobDescription);
        }

        mPd.setOwnerActivity(activity);
        mPd.setCancelable(false);
        mPd.setOnKeyListener(getDialogKeyListener());

        if (info != null) {
            this.mTitle = info.title;
            mPd.setTitle(mTitle);
            mPd.setInfoType(1);
            mPd.setMax(info.numOfJob);
            // With numOfJob 1 and the default threshold 0 the button is shown; a threshold of -1
            // never shows it.
            if (minJobNumForCancelButton != -1 && info.numOfJob > minJobNumForCancelButton) {
                mPd.setButton(DialogInterface.BUTTON_NEGATIVE,
                        activity.getResources().getString(R.string.sp_cancel_SHORT),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    // Runs on the UI thread: the task only sees the flag at its
                                    // next isInterrupted() check, so a "canceling" dialog replaces
                                    // the progress dialog meanwhile.
                                    cancelAndWait();
                                    if (mCancelListener != null) {
                                        mCancelListener.onCancel();
                                    }
                                }
                            }
                        });
            }
        }
        // Must run last, after mPd exists, because registerUIHandler does nothing when mPd is
        // null.
        registerUIHandler(root);
    }

    // ////////////////////////////////////////////////////////////////////////////////
    //
    // Member operators.
    //
    // ////////////////////////////////////////////////////////////////////////////////
    private android.content.DialogInterface.OnKeyListener getDialogKeyListener() {
        return new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;

                // Back or Del cancels the task only when the dialog has a cancel button
                if (mPd.getButton(DialogInterface.BUTTON_NEGATIVE) != null
                        && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL)) {
                    cancel();
                    result = true;
                }
                return result;
            }

        };
    }

    /**
     * Add listener for task completion.
     *
     * NOTE) If used, JobDoneListener's onCompleted() will be called after the task has finished.
     *
     * @param l
     */
    public void addDoneListener(JobDoneListener l) {
        this.listener = l;
    }

    /**
     * set CancelListener<br/>
     * please see onCancel()<br/>
     * it will be called when cancel button is selected.
     *
     * @param l
     */
    public void addCancelListener(OnCancelListener l) {
        mCancelListener = l;
    }

    private void registerUIHandler(UiStateAdapter root) {
        if (mPd == null) {
            return;
        }

        // With a null root myHandler stays null, and onPreExecute, onProgressUpdate and
        // onPostExecute all send through it, so a root is required whenever the task is executed.
        if (root != null) {

            myHandler = new DialogHandler(root) {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case MSG_STARTED:
                        // A block requested before start is applied here, just before the dialog
                        // appears, so the lock and the dialog begin together.
                        if (mIsRequestUIBlock) {
                            mRoot.lockRenderThread();
                        }
                        mPd.show();
                        break;

                    case MSG_UPDATE:
                        mPd.setProgress(msg.arg1);
                        break;

                    case MSG_COMPLETED:
                    case MSG_CANCELED:
                        // Releases the lock taken at start or by MSG_REQUEST_UI_BLOCK so rendering
                        // resumes once the dialog goes away.
                        if (mIsRequestUIBlock) {
                            try {
                                mRoot.unlockRenderThread();
                            } catch (Exception e) {
                            }
                        }

                        try {
                            mPd.dismiss();
                        } catch (Exception e) {
                        }
                        break;

                    case MSG_REQUEST_UI_BLOCK:
                        /* already requested during dialog is showing */
                        if (mIsRequestUIBlock) {
                            break;
                        }
                        mIsRequestUIBlock = true;
                        mRoot.lockRenderThread();
                        break;

                    case MSG_CLEAR_UI_BLOCK:
                        if (mIsRequestUIBlock) {
                            mRoot.unlockRenderThread();
                            mIsRequestUIBlock = false;
                        }
                        break;

                    default:
                        break;
                    }

                }
            };
        }
    }

    public void requestUIBlock() {
        if (mIsFinished) {
            /* do nothing */
            return;
        }

        // Before onPreExecute the handler has not shown the dialog yet, so only the flag is set
        // and MSG_STARTED takes the lock.
        if (!mIsStarted) { // UI not being initialized yet
            mIsRequestUIBlock = true;
        } else {
            myHandler.sendEmptyMessage(MSG_REQUEST_UI_BLOCK);
        }
    }

    public void clearUIBlock() {
        if (mIsFinished) {
            /* do nothing */
            return;
        }

        // The flag and unlock are touched only on the UI thread, matching the handler, so the
        // check and reset happen without interleaving.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mIsRequestUIBlock) {
                    myHandler.mRoot.unlockRenderThread();
                    mIsRequestUIBlock = false;
                }
            }
        });
    }

    /**
     * Update progress. Should be called inside Runnable objects.
     *
     * NOTE) If the dialog is showing, {@link #onProgressUpdate(Integer...)} will be called after updating.
     */
    public void updateProgress(int prog) {
        this.currentPhase = prog;
        // Progress is published only while the dialog shows; the phase is still stored so
        // doInBackground returns the latest value.
        if (mPd.isShowing()) {
            publishProgress(this.currentPhase);
        }
    }

    /**
     * Check background task is interrupted.<br/>
     * NOTE) This will be called by Runnable objects.<br/>
     *
     * @return
     */
    public boolean isInterrupted() {
        return isCancelled;
    }

    /**
     * Marks the background task <b>execution<b> as cancelled.<br/>
     * Runnable objects are expected to check {@link #isInterrupted()}.
     */
    public void cancel() {
        // Setting the flag after the task finished would turn the completion toast into a cancel
        // message.
        if (!isCancelled && !mIsFinished) {
            isCancelled = true;
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////
    //
    // Overriden methods.
    //
    // ////////////////////////////////////////////////////////////////////////////////

    @Override
    protected Integer doInBackground(Runnable... runnalbes) {
        // Only the first Runnable is run; extra arguments are ignored. mIsFinished is set only if
        // it returns normally.
        runnalbes[0].run();
        this.mIsFinished = true;
        // The last phase reported through updateProgress, which onPostExecute uses to choose the
        // single or multi message.
        return this.currentPhase;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Integer result) {
        Log.i(TAG, "Cancelled");
        mPd.dismiss();
    }

    @Override
    protected void onPostExecute(Integer result) {
        final Activity activity = this.mActivity;
        final JobInformation info = ji;

        // The wake lock is acquired in onPreExecute; releasing only when held avoids an exception
        // if acquire never happened.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            Log.w(TAG, "Release PARTIAL_WAKE_LOCK.");
            mWakeLock.release();
        }

        if (info != null && !mIsToastPrevented) {
            if (this.isCancelled) {
                // Overwrites both done messages, so a cancelled run shows the cancel text whatever
                // the result count.
                setCancelMessage();
            }
            // A result of 0 or 1 is treated as a single job.
            if (result > 1) {
                Toast.makeText(activity, ji.multiDoneMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, ji.singleDoneMessage, Toast.LENGTH_SHORT).show();
            }
        }

        // Sent through the handler rather than dismissing directly so the dialog and render lock
        // are released under the same lock as the other dialog steps.
        myHandler.sendMessage(myHandler.obtainMessage(MSG_COMPLETED));

        if (listener != null) {
            listener.onCompleted(mId);
        }
    }

    @Override
    protected void onPreExecute() {
        // Set first so a requestUIBlock from now on is sent as a message instead of only setting
        // the flag.
        mIsStarted = true;

        PowerManager pm = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
        if (mWakeLock != null) {
            Log.w(TAG, "Acquire PARTIAL_WAKE_LOCK.");
            mWakeLock.acquire();
        }

        // When the dialog is hidden MSG_STARTED is never sent, so a block requested before start
        // is not locked here.
        if (mDialogVisiblity) {
            myHandler.sendMessage(myHandler.obtainMessage(MSG_STARTED));
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // 1. Update UI messages.
        if (this.mPd != null) {
            // values[0] is the current step and numOfJob the total, formatted by progressFormat.
            mPd.setMessage(String.format(ji.progressFormat, values[0], ji.numOfJob).toString());
        }

        // 2. progress bar.
        myHandler.sendMessage(myHandler.obtainMessage(MSG_UPDATE, values[0].intValue(), 0));
    }

    // ////////////////////////////////////////////////////////////////////////////////
    //
    // Getters & Setters
    //
    // ////////////////////////////////////////////////////////////////////////////////
    public void setCancelable(boolean cancelable) {
        mPd.setCancelable(cancelable);
    }

    public void dismissDialog() {
        if (mPd != null) {
            mPd.dismiss();
        }
    }

    public void showDialog() {
        if (mPd != null) {
            mPd.show();
        }
    }

    // /////////////////////////////////////////////////////////////////////
    //
    // FUNCTIONS FOR CANCEL AND K.O
    //
    // ////////////////////////////////////////////////////////////////////

    /**
     * Cancel background task <b>waiting<b>.<br/>
     * some background task required wait-task when canceling. <br/>
     * for example, it may use native code(long time delay and can not be stopped) when running background task. <br/>
     * so using cancelAndWait, <b>just wait the task to be finished</b>.<br/>
     */
    public void cancelAndWait() {
        // Acts at most once, and not after the task has finished, so only one "canceling" dialog
        // is created.
        if (!isCancelled && !mIsFinished) {
            isCancelled = true;
            if (mPd != null) {
                mPd.dismiss();
            }

            if (!ji.preventCancelProgress) {
                Resources res = this.mActivity.getResources();
                // mPd is replaced, so later dismissals, including MSG_COMPLETED, close the
                // canceling dialog rather than the old one.
                mPd = new BasicProgressDialog(this.mActivity);
                mPd.setCancelable(false);

                mPd.setProgressStyle(0);
                mPd.setMessage(res.getString(R.string.sp_canceling_NORMAL));
                mPd.show();
            }
        }
    }

    /**
     * Dismisses the dialog and cancels the AsyncTask itself.
     */
    public void forceCancel(boolean isInterrupt) {
        if (mPd != null) {
            mPd.dismiss();
        }
        // Unlike cancel(), this cancels the AsyncTask itself, so onCancelled runs instead of
        // onPostExecute and no done toast or listener call happens.
        this.cancel(isInterrupt);
    }

    protected void setCancelMessage() {
        setCancelMessage(R.string.sp_canceled_NORMAL);
    }

    protected void setCancelMessage(int resId) {
        Resources res = this.mActivity.getResources();
        if (ji != null) {
            ji.singleDoneMessage = res.getString(resId);
            ji.multiDoneMessage = res.getString(resId);
        }
    }

    public void setToastVisiblity(boolean flag) {
        mIsToastPrevented = !flag;
    }

    public void setDialogVisiblity(boolean isVisible) {
        this.mDialogVisiblity = isVisible;
    }

    /**
     * @return the ji
     */
    public JobInformation getJobInformation() {
        return ji;
    }

}
