/*
 * Shows a loading dialog while the background cache manager still has pending jobs, or while the
 * media scanner runs with none left. resume registers the scanner receiver, forces the cache job,
 * schedules an update and subscribes to cache callbacks; pause undoes these and drops the dialog.
 * Cache callbacks and scanner broadcasts only schedule a delayed message; the handler then runs
 * updateProgressIfNeeded, which creates, advances or dismisses the dialog. A count of -1 means no
 * jobs but a running scanner, and gets the spinner style.
 */
package com.lge.gallery.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.cache.BackgroundCacheManager;
import com.lge.gallery.data.cache.BackgroundCacheManagerFactory;
import com.lge.gallery.data.cache.CachingListener;
import com.lge.gallery.ui.dialog.SimpleProgressDialog;

public class RemindCacheItemHelper implements CachingListener {
    private static final String TAG = "RemindCacheItemHelper";
    private static final boolean DEBUG = false;

    /**
     * Milliseconds between a request and the progress refresh it triggers.
     */
    private static final int UPDATE_DELAY = 2000;
    /**
     * Up to this many pending jobs, no dialog is shown.
     */
    private static final int PREVENT_BLOCK_COUNT = 300;

    public interface CacheWaitingListener {
        public void onCacheWaitingCanceled();
    }

    private static final int MSG_UPDATE_PROGRESS = 0;

    private final GalleryActivity mActivity;
    private BackgroundCacheManager mCacheManager;
    private SimpleProgressDialog mProgressDialog;
    private Handler mUpdateHandler;
    private boolean mIsActive;
    /**
     * Null means the scanner state has not been queried yet; pause resets it so the next count
     * asks again.
     */
    private Boolean mIsMediaScannerRunning;
    private CacheWaitingListener mCacheWaitingListener;

    public RemindCacheItemHelper(GalleryActivity activity) {
        mActivity = activity;
        mCacheManager = BackgroundCacheManagerFactory.getInstance(activity.getAndroidContext());
        // The handler runs on the looper of the constructing thread, and ignores updates once
        // pause has cleared mIsActive.
        mUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case MSG_UPDATE_PROGRESS:
                        if (mIsActive) {
                            updateProgressIfNeeded();
                        }
                        break;
                }
            }
        };
    }

    private void startCacheService() {
        mCacheManager.forceStartJob();
    }

    /**
     * Returns the pending job count, or -1 when it is 0 and the scanner is running. The scanner
     * state is queried only while the field is null. E.g. 5 jobs gives 5 whatever the scanner
     * does; 0 jobs with the scanner running gives -1.
     */
    private int getRemindCacheCount() {
        int count = mCacheManager.countRemainedJob();
        if (mIsMediaScannerRunning == null) {
            mIsMediaScannerRunning = GalleryUtils.isMediaScannerRunning(mActivity.getActivity());
        }
        if (count == 0 && mIsMediaScannerRunning) {
            count = -1;
        }
        return count;
    }

    private void unregisterCacheListener() {
        mCacheManager.setLoadingListener(null);
    }

    private void registerCacheListener() {
        mCacheManager.setLoadingListener(this);
    }

    /**
     * Returns true only when it creates a dialog: for count -1 or above 300. E.g. 120 gives false,
     * 301 and -1 give true.
     */
    public boolean createDialogIfNeeded() {
        int count = getRemindCacheCount();
        boolean needCreation;
        if (count >= 0 && count <= PREVENT_BLOCK_COUNT) {
            needCreation = false;
        } else {
            needCreation = true;
            createDialog(count);
        }
        return needCreation;
    }

    private void createDialog(int slotCount) {
        Activity activity = mActivity.getActivity();
        SimpleProgressDialog pd = new SimpleProgressDialog(activity);
        // A -1 count gives max 0, which updateProgressIfNeeded later replaces with the real count.
        pd.setMax(slotCount > 0 ? slotCount : 0);
        pd.setProgress(0);
        pd.setMessage(activity.getString(R.string.loading));
        pd.setCanceledOnTouchOutside(false);
        // Back and outside touches cannot close it; only the negative button reacts, by notifying
        // the waiting listener.
        pd.setCancelable(false);
        pd.setButton(DialogInterface.BUTTON_NEGATIVE,
                activity.getString(R.string.sp_talkback_view_by_date),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Copied once, so a listener cleared between the check and the call is not
                        // dereferenced.
                        CacheWaitingListener listener = mCacheWaitingListener;
                        if (listener != null) {
                            listener.onCacheWaitingCanceled();
                        }
                    }
                });
        pd.create();
        pd.setProgressStyle(getProgressStyle(slotCount));
        // A dialog already present is dismissed before the new one replaces it.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = pd;

        showDialog();
    }

    // Spinner (0) while the count is unknown, horizontal bar (1) otherwise.
    private int getProgressStyle(int slotCount) {
        int style =
                (slotCount < 0 ?
                        0 : 1);
        return style;
    }

    private void showDialog() {
        // Captured in a final local so the posted runnable shows this instance even if the field
        // changes before it runs.
        final SimpleProgressDialog dialog = mProgressDialog;
        if (dialog != null && !dialog.isShowing()) {
            Activity activity = mActivity.getActivity();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    dialog.show();
                }
            });
        }
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            final SimpleProgressDialog dialog = mProgressDialog;
            Activity activity = mActivity.getActivity();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    dialog.dismiss();
                }
            });
            // The field is cleared at once while the real dismiss runs later on the UI thread, so
            // later calls already see no dialog.
            mProgressDialog = null;
        }
    }

    private void updateProgressDelayed() {
        if (mUpdateHandler != null) {
            // Prevent too frequent update & duplicated update.
            if (!mUpdateHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
                mUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, UPDATE_DELAY);
            }
        }
    }

    /**
     * Progress is max minus the pending count. If the count grew so progress would go back, max is
     * raised by the new progress; if that is not positive, the bar restarts at 0 with max set to
     * the count. E.g. a dialog made with -1 has max 0; with 320 jobs newProgress is -320, so max
     * becomes 320 and progress 0. When the count reaches 0, progress equals max and the dialog is
     * dismissed.
     */
    private void updateProgressIfNeeded() {
        boolean dialogAlive = mProgressDialog != null;
        if (!dialogAlive) {
            dialogAlive = createDialogIfNeeded();
        }
        if (dialogAlive) {
            SimpleProgressDialog dialog = mProgressDialog;
            int count = getRemindCacheCount();
            int max = dialog.getMax();
            int progress = dialog.getProgress();
            int newProgress = max - count;
            if (newProgress < progress) {
                int newMax = max + newProgress;
                if (newMax <= 0) {
                    newProgress = 0;
                    newMax = count;
                }
                dialog.setMax(newMax);
            }
            dialog.setProgress(newProgress);
            dialog.setProgressStyle(getProgressStyle(count));

            if (count >= 0 && newProgress >= dialog.getMax()) {
                dismissDialog();
            } else {
                showDialog();
            }
        }
    }

    /**
     * The receiver and the job start come before the listener is registered; the delayed update
     * then reads the count after the job has started.
     */
    public void resume() {
        mIsActive = true;
        registerReceiver();
        startCacheService();
        updateProgressDelayed();
        registerCacheListener();
    }

    /**
     * mIsActive is cleared last; an update still queued then finds it false and does nothing.
     */
    public void pause() {
        mIsMediaScannerRunning = null;
        unregisterReceiver();
        dismissDialog();
        unregisterCacheListener();
        mIsActive = false;
    }

    public void setCacheWaitingCancelListener(CacheWaitingListener listener) {
        mCacheWaitingListener = listener;
    }

    public void onLoadingStarted() {
        updateProgressDelayed();
    }

    public void onProgressUpdated() {
        updateProgressDelayed();
    }

    public void onLoadingFinished(boolean isChanged) {
        // Dismisses whether or not isChanged is set.
        dismissDialog();
    }

    /*
     * Receive the android.intent.action.MEDIA_SCANNER_STARTED/
     * MEDIA_SCANNER_FINISHED to check the media scan status for prevent
     * progress bar display wrongly.
     */
    private final BroadcastReceiver mBoradcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A start marks the scanner running and schedules an update, which may turn a 0 count
            // into -1 and show the spinner.
            if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                mIsMediaScannerRunning = true;
                updateProgressDelayed();
            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                mIsMediaScannerRunning = false;
                // Once the scanner stops, a 0 count no longer maps to -1, so the dialog can close
                // at once.
                if (getRemindCacheCount() == 0) {
                    dismissDialog();
                }
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Scanner broadcasts carry a file URI, and an intent with data matches only a filter that
        // names its scheme.
        filter.addDataScheme("file");
        mActivity.getActivity().registerReceiver(mBoradcastReceiver, filter);
    }

    private void unregisterReceiver() {
        // Android throws IllegalArgumentException for a receiver that is not registered, so this
        // depends on resume having run first.
        mActivity.getActivity().unregisterReceiver(mBoradcastReceiver);
    }
}
