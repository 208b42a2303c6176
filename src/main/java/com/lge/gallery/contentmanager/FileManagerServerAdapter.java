package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.util.Log;

import java.util.Vector;

/** M:
 * Initializes the instance of {@link FileManagerServer} to handle file
 * operations(delete,share) etc. for any Activity.
 * This should be used by all  common file operations.

 */
public class FileManagerServerAdapter {
    private static final String TAG = "FileManagerServerAdapter";
    private FileManagerServer mServer = null;
    /**
     * Keys registered through this adapter; only these are paused, resumed or stopped here.
     */
    private Vector<Integer> mList = new Vector<Integer>();
    private Activity mActivity;

    public FileManagerServerAdapter(Activity activity) {
        mServer = FileManagerServer.getInstance(activity);
        mActivity = activity;
    }

    /** M:
     * Creates the given file operation(copy/move/rename) and registers it
     * with the server.
     *
     * @param kind
     * 		--kind, to manage particular file operation should be one from the
     * 		 FileManagerFactory
     * @param adapter
     * 		--ui information provider
     * @param dAdapter
     * 		--data information provider
     * @param l
     * 		--FileOperationCompleteListener listener for the occurred events
     * @return the Id of the registered task, or -1 for an unknown kind
     * @see UiStateAdapter
     * @see DataStateAdapter
     * @see FileOperationCompleteListener
     */
    public int addFileOperation(int kind, UiStateAdapter adapter, DataStateAdapter dAdapter,
            FileOperationCompleteListener l) {
        FileManagerBase job = FileManagerFactory.getManager(kind, mActivity, adapter, dAdapter, l);
        // Unknown kinds register nothing and return -1.
        if (job == null) {
            return -1;
        }
        int key = mServer.addJob(job);
        mList.add(key);
        return key;
    }

    /** M:
     * Registers the given task with the server.
     *
     * @param job
     * 		--task to register
     * @return
     * 		--the Id of the registered task
     */
    public int addFileOperation(FileManagerBase job) {
        int key = mServer.addJob(job);
        mList.add(key);
        return key;
    }

    /** M:
     * Stop and clear the task
     *
     * @param key
     * 		--task to remove
     */
    public void stopAndRemoveOperation(int key) {
        mServer.cancelAndClear(key);
        // Boxed so the key value is removed, not the element at that index.
        mList.remove(Integer.valueOf(key));
    }

    /** M:
     * Stop and clear all the task
     */
    public void stopAndRemoveOperation() {
        // Size is read once; the loop catches failures per key so one bad entry does not stop the
        // others, and the list is emptied at the end regardless.
        int max = mList.size();
        for (int i = 0; i < max; i++) {
            try {
                int key = mList.get(i);
                mServer.cancelAndClear(key);
            } catch (Exception e) {
                // need to catch null pointer exception to prevent crash
                Log.w(TAG, "Key=" + i + " is already cleared.");
            }
        }

        mList.removeAllElements();
    }

    /** M:
     * pause task
     */
    public void pause() {
        int max = mList.size();
        for (int i = 0; i < max; i++) {
            // Assumes no key is removed from mList during the loop; unlike stopAndRemoveOperation
            // there is no catch here.
            int key = mList.get(i);
            mServer.pause(key);
        }
    }

    /** M:
     * resume task
     */
    public void resume() {
        int max = mList.size();
        for (int i = 0; i < max; i++) {
            int key = mList.get(i);
            mServer.resume(key);
        }
    }
}
