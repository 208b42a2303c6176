/*
 * Deletes the media items selected in a SelectionManager, after an optional confirmation dialog,
 * on a WorkerWithDialog that shows progress. execute chooses the dialog text and, on confirmation
 * or when the dialog is blocked, calls innerDelete, which builds one Runnable job for the worker.
 * The job pauses background jobs and deletes each selected path while holding mDataAdapter.lock.
 * Small selections call delete per item; larger ones gather ContentProviderOperations through a
 * BulkDeleteListener and send them to MediaStore in batches. setSelectionManager and
 * setDataManager must be called before execute, because both managers are used without null
 * checks. forceCancel closes the dialog and cancels the worker, and the delete loop checks for
 * that before each item.
 */
package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.data.ClusterAlbum;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.performance.TestManager;
import com.lge.gallery.sys.PowerManagerHelper;
import com.lge.gallery.ui.SelectionManager;
import com.lge.gallery.util.CommonDefine;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.gallery.util.StorageStateManager;
import com.lge.gallery.webalbum.common.CloudException;
import com.lge.gallery.webalbum.common.CloudHubHelper;
import com.lge.leap.app.BasicConfirmDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Random;

public class DeleteManager extends FileManagerBase {

    private static final String TAG = "DeleteManager";

    /**
     * Passed to PowerManagerHelper.boost when a delete starts.
     */
    private static final int ID_ERASE_APP_ITEMS = 17;

    /**
     * Batch size for flushing bulk operations; it applies only when USE_SMOOTH_UI_UPDATE is false.
     */
    private static final int DELETE_UNIT = 100;
    /**
     * Base for the randomized flush threshold; the threshold falls between this value and twice
     * this value.
     */
    private static final int SMOOTH_DELTE_UNIT = 60;
    
    private static final boolean USE_SMOOTH_UI_UPDATE = true;
    /**
     * Selections with at least this many paths use bulkDelete and batched provider operations;
     * smaller ones use delete per item.
     */
    private static final int MIN_SIZE_FOR_BATCH_DELETE = 30;

    /**
     * Kept so forceCancel can dismiss a dialog that is still showing.
     */
    private BasicConfirmDialog mConfirmDialog = null;
    private SelectionManager mSelectionManager = null;
    private DataManager mDataManager = null;
    /**
     * Worker for the current delete; forceCancel cancels it, and the job loop polls its
     * isInterrupted flag.
     */
    private WorkerWithDialog myWork;
    /**
     * When true, execute starts the delete immediately without asking the user.
     */
    private boolean mBlockConfirmDialog;

    public DeleteManager(Activity activity, UiStateAdapter ui, DataStateAdapter data, FileOperationCompleteListener listener) {
        super(activity, ui, data, listener, false);
    }

    /**
     * Same as the other constructor, but block decides whether the confirmation dialog is skipped.
     */
    public DeleteManager(Activity activity, UiStateAdapter ui, DataStateAdapter data, FileOperationCompleteListener listener, boolean block) {
        super(activity, ui, data, listener, false);

        mBlockConfirmDialog = block;
    }

    public void setSelectionManager(SelectionManager sm) {
        mSelectionManager = sm;
    }
    
    public void setDataManager(DataManager dm) {
        mDataManager = dm;
    }

    @Override
    protected boolean execute(Uri[] uri, String[] fromPath, String toPath, boolean needConvertToUIPositionMedisSet) {

        final Activity activity = mActivity;
        int count = mSelectionManager.getSelectedCount();

        // Nothing is selected, so no dialog or worker is created.
        if (count == 0) {
            return true;
        }

        String message = "";

        if (count == 1) {
            // The flag means the selection holds albums, so the single-album text is used.
            if (needConvertToUIPositionMedisSet) {
                message = mActivity.getString(R.string.sp_delete_single_album);
            } else {
                ArrayList<Path> selectionList = mSelectionManager.getSelected(false);
                // The cast assumes a single non-album selection resolves to a MediaItem. An item
                // with more than one sub item gets the burst shot question.
                MediaItem item = (MediaItem) mDataManager.getMediaObject(selectionList.get(0));
                if (item != null && item.getSubMediaItemCount() > 1) {
                    message = mActivity.getString(R.string.sp_ask_delete_burstshot_image_NORMAL);
                } else
                    message = mActivity.getString(R.string.sp_delete_this_file_NORMAL);
            }
        } else {
            // For several items, select-all mode changes only the album wording; files get the
            // same question in both cases.
            if (mSelectionManager.inSelectAllMode()) {
                if (needConvertToUIPositionMedisSet) {
                    message = mActivity.getString(R.string.sp_all_albumfiles_will_be_deleted_NORMAL);
                } else {
                    message = mActivity.getString(R.string.sp_ask_delete_files);
                }

            } else {
                if (needConvertToUIPositionMedisSet) {
                    message = mActivity.getString(R.string.sp_delete_multi_albums);
                } else {
                    message = mActivity.getString(R.string.sp_ask_delete_files);
                }
            }
        }


        // In blocking mode the message built above is not shown, and innerDelete runs on the
        // caller's thread.
        if (mBlockConfirmDialog) {
            innerDelete();
        } else {
            mConfirmDialog = BasicConfirmDialog.create(mActivity, null, mActivity.getString(R.string.sp_delete_SHORT),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Log.i(TAG,
                                    "Start to delete");

                            // The confirm click posts innerDelete to the UI thread, where it
                            // builds the worker and hands it the job.
                            activity.runOnUiThread(new Runnable() {

                                public void run() {
                                    TestManager.getTestBot().addCurrent("delete-task-started");
                                    innerDelete();
                                }
                            });
                        }
                    }, mActivity.getString(R.string.sp_cancel_SHORT),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel reports an unsuccessful result and still fires the done
                            // listener, so the owner hears of completion even though nothing was
                            // deleted.
                            notifyResult(false, 6, 0);

                            if (mJobDoneListener != null) {
                                mJobDoneListener.onCompleted(mId);
                            }
                        }
                    });

            // Dismissing the dialog by back or outside touch reports the same result as the cancel
            // button.
            mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyResult(false, 6, 0);

                    if (mJobDoneListener != null) {
                        mJobDoneListener.onCompleted(mId);
                    }
                }
            });

            // Makes the first button the default selection.
            mConfirmDialog.setDefaultSelection(0);
            mConfirmDialog.setMessage(message);
            mConfirmDialog.show();
        }

        return true;
    }

    @Override
    protected boolean rollBackSilently(String[] fromPath, String[] toPath) {

        return false;
    }

    @Override
    public void forceCancel() {
        // Runs the base cancellation first, then closes whichever dialog is open and stops the
        // worker if a delete has started.
        super.forceCancel();

        Log.i(TAG, "Job cancelled.");

        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
        }

        if (myWork != null) {
            myWork.dismissDialog();
            myWork.cancel();
        }
    }

    /**
     * Returns true only when the path resolves to a ClusterAlbum with at least one item that lacks
     * the delete bit. Every other case returns false: a null object, a non-cluster object, or an
     * exception while looking the path up.
     */
    private boolean isIncludeUndeletableItem(Path paths) {
        try {
            final MediaObject mediaObj = mDataManager.getMediaObject(paths);

            if (mediaObj != null) {
                if (mediaObj instanceof ClusterAlbum) {
                    try {
                        ClusterAlbum clusterAlbum = (ClusterAlbum)mediaObj;
                        
                        // Throwing from the consumer is the only way to stop the scan at the first
                        // undeletable item. The inner catch turns that exception, or any other
                        // RuntimeException thrown during the mapping, into true.
                        MediaSet.ItemConsumer itemConsumer = new MediaSet.ItemConsumer() {
                            
                            @Override
                            public void consume(int paramInt, MediaItem mediaItem) {
                                // bit 1 marks an item that supports deletion
                                if( (mediaItem.getSupportedOperations() & 1) == 0)
                                    throw new RuntimeException();
                            }
                        };
                        
                        mDataManager.mapMediaItems(clusterAlbum.getMediaItems(), itemConsumer, 0);
                        return false;
                    } catch (RuntimeException e) {
                        return true;
                    }
                    
                }
            } else {
                return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
        return false;

    }
    
    /**
     * Builds the progress worker and its single job from the current selection. If the selection
     * is empty it returns early, though the power boost above has already been requested.
     */
    private void innerDelete() {
        final Activity activity = mActivity;

        PowerManagerHelper.boost(activity, ID_ERASE_APP_ITEMS);

        final ArrayList<Path> list = mSelectionManager.getSelected(false);

        int count = list.size();

        if (count == 0) {
            return;
        }

        // Done messages set here can be replaced by queryDelete if undeletable items are found.
        WorkerWithDialog.JobInformation info = new WorkerWithDialog.JobInformation();
        info.numOfJob = count;
        info.title = resource.getString(R.string.sp_deleting_NORMAL);
        info.multiDoneMessage = resource.getString(R.string.sp_deleted_NORMAL);
        info.singleDoneMessage = resource.getString(R.string.sp_deleted_NORMAL);

        MediaObject currentMediaset = mSelectionManager.getSourceMediaSet();
        // Media sets whose source type is 2 get the constructor with the extra -1 argument.
        if (currentMediaset != null && currentMediaset.getSourceType() == 2) {
            myWork = new WorkerWithDialog(activity, info, mUiAdapter, mId, -1);
        } else {
            myWork = new WorkerWithDialog(activity, info, mUiAdapter, mId);
        }
        // Copies the base class's dialog and toast visibility settings and its done listener onto
        // this worker.
        myWork.setDialogVisiblity(mIsDialogVisible);
        myWork.setToastVisiblity(!mIsMessagePrevented);
        myWork.addDoneListener(mJobDoneListener);
        Runnable[] job = {
                new Runnable() {
                    // Upper limit, in characters, on the where clause of each leftover-file
                    // delete.
                    private static final int MAX_QUERY_STR_LEN = 1000;

                    @Override
                    public void run() {

                        // Background jobs stay paused while the selection is deleted and are
                        // resumed afterwards; ensureDelete runs on its own thread, so it may still
                        // be running when they resume.
                        pauseBackgroundJob();

                        ArrayList<String> deletedList = queryDelete(mActivity, list, info);

                        if (LGConfig.Constant.ENSURE_DELETE_AFTER_QUERY) {
                            ensureDelete(deletedList);
                        }

                        resumeBackgroundJob();
                    }

                    // Deletes each selected path in order and returns the entry file paths it
                    // collected; the list stays empty unless ENSURE_DELETE_AFTER_QUERY is set.
                    // Holding mDataAdapter.lock keeps the whole pass atomic with respect to other
                    // users of that lock.
                    private ArrayList<String> queryDelete(Context context, ArrayList<Path> mSelectedPath, WorkerWithDialog.JobInformation info) {
                        long start = System.currentTimeMillis();
                        long forGetList = 0;

                        int count = mSelectedPath.size();
                        ArrayList<String> deletedList = new ArrayList<String>(count);

                        setAccessibility(CommonDefine.BlockAccessType.DELETE);
                        
                        synchronized (mDataAdapter.lock) {
                            Log.i(TAG, "start queryDelete job. item count : " + count);
                            boolean remainUndeletableItem = false;
                            
                            BulkDeleteListener bulkDeleteListener = createBulkDeleteListener();
                            // With the threshold at 30, 29 items use delete per item, while 30
                            // items use bulkDelete and the batched listener.
                            boolean bulk = (count >= MIN_SIZE_FOR_BATCH_DELETE);

                            int i = 0;

                            try {
                                for (i = 0; i < count; i++) {
                                    if (myWork.isInterrupted()) {
                                        // The first argument is true when at least one item was
                                        // processed before the cancel was seen; the index reached
                                        // is passed as the count.
                                        notifyResult(i != 0, 6, i);
                                        setAccessibility(CommonDefine.BlockAccessType.NONE);
                                        return deletedList;
                                    }

                                    Path paths = mSelectedPath.get(i);

                                    // Once one undeletable album is found, later paths are not
                                    // scanned again.
                                    if (!remainUndeletableItem) {
                                        if (isIncludeUndeletableItem(paths))
                                            remainUndeletableItem = true;
                                    }

                                    MediaObject imageDeleteItem = mDataManager
                                            .getMediaObjectWrapper(paths);

                                    if (imageDeleteItem != null) {
                                        ArrayList<String> list = null;
                                        // Entry paths are read before the delete, while the object
                                        // still resolves them, so ensureDelete can later remove
                                        // files that are still on disk.
                                        if (LGConfig.Constant.ENSURE_DELETE_AFTER_QUERY) {
                                            long startForGetList = System.currentTimeMillis();
                                            list = imageDeleteItem.getEntryFilePaths();
                                            forGetList += System.currentTimeMillis() - startForGetList;
                                        }

                                        if (bulk) {
                                            imageDeleteItem.bulkDelete(bulkDeleteListener);
                                        } else {
                                            imageDeleteItem.delete();
                                        }

                                        if (list != null) {
                                            deletedList.addAll(list);
                                        }

                                    } else {
                                        // A path that no longer resolves stops the whole run;
                                        // items already deleted stay deleted.
                                        Log.w(TAG,
                                                "queryDelete : getMediaObjectWrapper returns null, index : "
                                                        + i
                                                        + " , path : " + paths);

                                        showToast(resource.getString(R.string.sp_cannot_delete_NORMAL));
                                        notifyResult(i != 0, 1, i);
                                        setAccessibility(CommonDefine.BlockAccessType.NONE);
                                        return deletedList;
                                    }

                                    myWork.updateProgress(i + 1);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();

                                showToast(resource.getString(R.string.sp_cannot_delete_NORMAL));
                                notifyResult(i != 0, 1, i);
                                setAccessibility(CommonDefine.BlockAccessType.NONE);
                                return deletedList;
                            } catch (NotEnoughSpaceException e) {
                                e.printStackTrace();

                                showToast(resource.getString(R.string.sp_cannot_delete_NORMAL));
                                notifyResult(i != 0, 3, i);
                                setAccessibility(CommonDefine.BlockAccessType.NONE);
                                return deletedList;
                            } catch (CloudException e) {
                                // Lets CloudHubHelper handle the failure itself, and no
                                // notifyResult is made on this path.
                                CloudHubHelper.workExceptionCase(
                                        context, e.getMessage(), R.id.action_delete);
                                //CloudException will show error dialog. So below toast msg must be blocked
                                myWork.setToastVisiblity(false);
                                setAccessibility(CommonDefine.BlockAccessType.NONE);
                                return deletedList;
                            } finally {
                                // Runs on every exit, including the early returns and catches
                                // above. It flushes operations still pending in the listener and
                                // removes the rows for files it recorded.
                                doDelete(bulkDeleteListener.getOperations(), true);
                                deleteFilesNotRegisteredInImageView(
                                        bulkDeleteListener.getFilesShouldBeDeleted());
                            }

                            
                            
                            // Items were still deleted, but the done message changes to say some
                            // files could not be deleted.
                            if (remainUndeletableItem) {
                                info.multiDoneMessage = resource.getString(R.string.sp_cannot_delete_files_NORMAL);
                                info.singleDoneMessage = resource.getString(R.string.sp_cannot_delete_files_NORMAL);
                            }

                            TestManager.getTestBot().addCurrent("delete-task-finished");
                            
                            // Reports success with the last index, count - 1.
                            notifyResult(true, 0, count - 1);
                        }

                        Log.i(TAG, "queryDelete job done. using time : "
                                + (System.currentTimeMillis() - start) + "ms, time for getList is : "
                                + forGetList + "ms.");
                        
                        setAccessibility(CommonDefine.BlockAccessType.NONE);
                        
                        return deletedList;
                    }

                    // Collects delete operations for bulkDelete and flushes them in chunks while
                    // the loop is still running, so progress shows up as it goes. Whatever is
                    // still queued when the loop ends is flushed by the finally block in
                    // queryDelete.
                    private BulkDeleteListener createBulkDeleteListener() {
                        return new BulkDeleteListener() {
                            // The initial capacity is the selection size from innerDelete.
                            private ArrayList<ContentProviderOperation> mDelete = new ArrayList<ContentProviderOperation>(count);
                            private ArrayDeque<String> mFilesShouldBeDeleted = new ArrayDeque<String>();
                            // Zero means a new threshold must be drawn before the next size check.
                            private int mDeleteUnit;
                            private Random mRandom = new Random();
                            
                            @Override
                            public boolean onDelete(Uri uri, String filePath) {
                                // A null uri is accepted as success, with nothing queued.
                                if(uri == null)
                                    return true;
                                
                                mDelete.add(ContentProviderOperation.newDelete(uri).build());
                                if(filePath != null){
                                    mFilesShouldBeDeleted.addLast(filePath);
                                }
                                
                                if(USE_SMOOTH_UI_UPDATE && mDeleteUnit == 0){
                                    // nextInt(61) returns a value from 0 to 60, so the threshold
                                    // is between 60 and 120; for example, a draw of 15 flushes
                                    // after 75 operations.
                                    mDeleteUnit = mRandom.nextInt(SMOOTH_DELTE_UNIT + 1) + SMOOTH_DELTE_UNIT;
                                }
                                
                                if (mDelete.size() >= (USE_SMOOTH_UI_UPDATE ? mDeleteUnit : DELETE_UNIT)) {
                                    // A failed intermediate flush drops the queued operations and
                                    // returns false without a toast, because isJobDone is false.
                                    // The threshold is kept for the next chunk.
                                    if(!doDelete(mDelete, false)){
                                        mDelete.clear();
                                        return false;
                                    }
                                    
                                    // After a successful flush the queue is emptied and a new
                                    // threshold will be drawn on the next call.
                                    mDelete.clear();
                                    mDeleteUnit = 0;
                                }
                                
                                return true;
                            }
                            
                            @Override
                            public ArrayList<ContentProviderOperation> getOperations() {
                                return mDelete;
                            }
                            
                            @Override
                            public ArrayDeque<String> getFilesShouldBeDeleted() {
                                return mFilesShouldBeDeleted;
                            }
                        };
                    }
                    
                    // Deletes Files rows whose _data column matches the recorded paths, using one
                    // IN clause per chunk. Each inner pass takes paths from the head of the deque
                    // until the next one would push the clause past MAX_QUERY_STR_LEN. That path
                    // is put back at the head and starts the next statement.
                    private void deleteFilesNotRegisteredInImageView(ArrayDeque<String> filesShouldBeDeleted) {
                        if(filesShouldBeDeleted == null || filesShouldBeDeleted.isEmpty())
                            return;
                        
                        int deletedCount = 0;
                        long start = SystemClock.uptimeMillis();
                        while(!filesShouldBeDeleted.isEmpty()){
                            // The clause starts as "_data in (", which is 10 characters. Each path
                            // adds its text plus two quotes and a comma, and the trailing comma is
                            // cut before the closing parenthesis.
                            StringBuilder where = new StringBuilder(MediaStore.Files.FileColumns.DATA + " in (");
                            
                            while (!filesShouldBeDeleted.isEmpty()) {
                                String entry = filesShouldBeDeleted.remove();
                                // The length check counts the path as given, not the quote
                                // characters or comma added after it.
                                if((where.length() + entry.length()) > MAX_QUERY_STR_LEN){
                                    // The path that does not fit is returned to the front, so
                                    // order is kept for the next statement.
                                    filesShouldBeDeleted.addFirst(entry);
                                    break;
                                }else{
                                    where.append("'").append(entry.replace("'", "''")).append("',");
                                }
                            }
                            
                            where.setLength(where.length() - 1);
                            where.append(")");
                            
                            // Any failure stops the remaining chunks, and their paths are not
                            // deleted.
                            try {
                                mActivity.getContentResolver().delete(
                                      MediaStore.Files.getContentUri("external"),
                                      where.toString(), null);
                                // Counts statements executed, not rows removed; the log line below
                                // reports this number.
                                deletedCount ++;
                            } catch (Exception e) {
                                Log.w(TAG, "Exception while deleting", e);
                                break;
                            }
                        }
                        
                        Log.d(TAG, "Delete DNG from DB. : count = " + deletedCount + ", " + (SystemClock.uptimeMillis() - start));
                    }

                    // Applies the operations as one MediaStore batch and returns false on any
                    // failure. An empty or null list succeeds at once. isJobDone is true only for
                    // the final flush, and only then does a failure show a toast and report a
                    // result, with the code chosen by whether storage is full. Intermediate
                    // flushes just return false to onDelete.
                    private boolean doDelete(
                            ArrayList<ContentProviderOperation> deleteList,
                            boolean isJobDone) {
                        // Provider calls must not run on the render thread.
                        GalleryUtils.assertNotInRenderThread();

                        if (deleteList == null || deleteList.size() == 0)
                            return true;

                        boolean error = false;
                        try {
                            TestManager.getTestBot().startIteration("[Query] Delete item");
                            mActivity.getContentResolver().applyBatch(MediaStore.AUTHORITY,
                                    deleteList);
                            TestManager.getTestBot().endIteration("[Query] Delete item");

                        } catch (RemoteException e) {
                            Log.w(TAG, "Remote server is not valid.");
                            
                            error = true;

                        } catch (OperationApplicationException e) {
                            Log.w(TAG, "Delete operation is failed.");
                            error = true;
                        } catch (Exception e) {
                            Log.w(TAG, "Exception while applyBatch", e);
                            error = true;
                        } finally {
                            if (error) {

                                // Full storage picks result code 3; any other failure picks 1.
                                if (StorageStateManager.isMemoryFull(mActivity)) {

                                    if (isJobDone) {
                                        showToast(resource.getString(R.string.sp_cannot_delete_NORMAL));
                                        notifyResult(true, 3, 1);
                                    }

                                    return false;

                                } else {
                                    if (isJobDone) {
                                        showToast(resource.getString(R.string.sp_cannot_delete_NORMAL));
                                        notifyResult(true, 1, 1);
                                    }

                                    return false;
                                }
                            }
                        }

                        return true;
                    }

                    // Starts a detached thread that deletes any collected path still on disk after
                    // the provider delete. Nothing waits for it, and the result of each file
                    // delete is ignored.
                    private void ensureDelete(final ArrayList<String> list) {
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                long start = System.currentTimeMillis();
                                // count here is the selection size from innerDelete, not the
                                // number of paths in list.
                                Log.i(TAG, "ensureDelete: job start. item count : " + count);

                                for (String path : list) {
                                    // Null entries from getEntryFilePaths are skipped.
                                    if (path == null) {
                                        Log.w(TAG, "ensureDelete: path is null.");
                                        continue;
                                    }

                                    File file = new File(path);

                                    if (file.exists()) {
                                        Log.v(TAG, "ensureDelete: delete exist file : "
                                                + path.toString());
                                        file.delete();
                                    }
                                }

                                Log.i(TAG, "ensureDelete: job done. using time : "
                                        + (System.currentTimeMillis() - start) + "ms");
                            }
                        };
                        t.start();
                    }
                }
        };

        // Runs the single job through the worker, which handles progress updates and the done
        // messages.
        myWork.execute(job);
    }

}
