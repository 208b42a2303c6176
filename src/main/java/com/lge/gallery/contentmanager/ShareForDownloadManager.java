/*
 * Downloads one media item for sharing. It schedules a single job on a WorkerWithDialog. The job
 * asks the DataManager for a download job and runs it with this object as its cancellation
 * context, so the download can poll isCancelled. It then hands the resulting Uri to the
 * DownloadListener. Entry is through execute, which needs exactly one selected path, or through
 * excute(MediaItem). The data manager must be set first, because the job uses it without a null
 * check. mIsDone is shared between the worker job and callers, who poll it through isDone.
 */
package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.lge.gallery.R;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.Path;
import com.lge.gallery.ui.SelectionManager;
import com.lge.gallery.util.ThreadPool;

import java.util.ArrayList;

public class ShareForDownloadManager extends FileManagerBase implements ThreadPool.JobContext {

    private static final String TAG = "ShareForDownloadManager";
    private SelectionManager mSelectionManager = null;
    private DataManager mDataManager = null;
    private WorkerWithDialog myWork;
    /**
     * Set when the job gets past running its download, on a null path, when the fail toast is
     * first shown, or by forceCancel. Read by isDone.
     */
    private boolean mIsDone = false;
    /**
     * Passed to the worker to turn its own count toast off.
     */
    private static final boolean SHOW_QUANTITY = false;
    private DownloadListener mDownloadListener;

    public interface DownloadListener {
        void onDownloadComplete(Uri uri);
    }

    public interface DownloadRequester {
        public boolean requestDownloadForShare(Intent intent, boolean group);
    }

    public ShareForDownloadManager(Activity a, UiStateAdapter ua, DataStateAdapter da,
            DownloadListener downloadListener) {
        // The base class gets a no-op completion listener; results reach callers only through the
        // DownloadListener.
        super(a, ua, da, new FileOperationCompleteListener() {
            @Override
            public void FileOperationCompleted(boolean isChanged, int opNum,
                    int errCode) {
            }
        });
        mDownloadListener = downloadListener;
    }

    public void setSelectionManager(SelectionManager sm) {
        mSelectionManager = sm;
    }

    public void setDataManager(DataManager dm) {
        mDataManager = dm;
    }

    @Override
    public boolean setMode(int mode) {
        return true;
    }

    @Override
    protected boolean execute(Uri[] toUris, String[] toPathList, String destPath,
            boolean starterIsAlbumset) {
        if (mSelectionManager != null) {
            ArrayList<Path> selectedPath = mSelectionManager.getSelected(false);
            if (selectedPath.size() == 1) {
                return executeDownload(selectedPath.get(0));
            }
        }
        return false;
    }

    public boolean excute(MediaItem media) {
        if (media != null) {
            return executeDownload(media.getPath());
        }
        return false;
    }

    public boolean isDone() {
        return mIsDone;
    }

    /**
     * A null path marks the work done and fails at once. Otherwise it returns true as soon as the
     * job is scheduled, and the Uri arrives later through the listener.
     */
    private boolean executeDownload(final Path path) {
        if (path == null) {
            mIsDone = true;
            return false;
        }

        Activity a = mActivity;
        WorkerWithDialog.JobInformation jobInformation = new WorkerWithDialog.JobInformation();
        jobInformation.numOfJob = 1;
        jobInformation.title = resource.getString(R.string.sp_downloading_NORMAL);
        jobInformation.progressFormat = "";
        jobInformation.preventCancelProgress = true;
        myWork = new WorkerWithDialog(a, jobInformation, mUiAdapter, mId);
        myWork.setDialogVisiblity(mIsDialogVisible);
        myWork.setToastVisiblity(SHOW_QUANTITY);
        myWork.addDoneListener(mJobDoneListener);

        Runnable[] job = new Runnable[1];

        job[0] = new Runnable() {
            @Override
            public void run() {
                // Holding the data adapter's lock keeps this download from running alongside other
                // work guarded by the same lock.
                synchronized (mDataAdapter.lock) {
                    // If the worker was already interrupted before the job started, only the
                    // one-time fail toast is shown.
                    if (myWork.isInterrupted()) {
                        showFailToast();
                        return;
                    }

                    MediaObject.ProgressListener progressListener = 
                            new MediaObject.ProgressListener() {
                        @Override
                        public void onProgress(long position, long length) {
                            // Do nothing.
                        }
                    };
                    Uri result = null;
                    try {
                        ThreadPool.Job<Uri> downloadJob = mDataManager.requestDownload(path, 
                                progressListener);
                        if (downloadJob != null) {
                            result = downloadJob.run(ShareForDownloadManager.this);
                        }
                        mIsDone = true;
                        // The result is delivered only if the worker was not interrupted and a Uri
                        // came back. Every other outcome, including any Throwable caught below,
                        // falls through to the unavailable toast.
                        if (!myWork.isInterrupted() && result != null) {
                            if (mDownloadListener != null) {
                                mDownloadListener.onDownloadComplete(result);
                            }
                            return;
                        }
                    } catch (Throwable e) {
                    }
                    showToast(resource.getString(R.string.sp_download_unavailable_NORMAL));
                }
            }
        };
        myWork.execute(job);
        return true;
    }

    @Override
    protected boolean rollBackSilently(String[] fromPathList, String[] toPathList) {
        return true;
    }

    @Override
    public void forceCancel() {
        super.forceCancel();
        mIsDone = true;
        Log.e(TAG, "Job cancelled.");
        if (myWork != null) {
            myWork.dismissDialog();
            myWork.cancel();
        }
    }

    public void showDialog() {
        if (myWork != null) {
            myWork.showDialog();
        }
    }

    public void dissmissDialog() {
        if (myWork != null) {
            myWork.dismissDialog();
        }
    }

    /**
     * Shows the toast at most once, guarded by mIsDone. It posts to the UI thread because the
     * caller may be the worker thread.
     */
    public void showFailToast() {
        if (!mIsDone) {
            mIsDone = true;
            final Activity activity = mActivity;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity, activity.getString(R.string.sp_download_unavailable_NORMAL), 
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public boolean isCancelled() {
        return myWork.isCancelled() || myWork.isInterrupted();
    }

    @Override
    public void setCancelListener(ThreadPool.CancelListener listener) {
    }
}
