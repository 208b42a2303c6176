package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** M:
 * Contains all live instance of the file copy/move/rename managers
 * (Job includes copy, move, delete , lock etc.)
 * Provides lock/unlock mechanism for safe thread access.

 *
 */
public class FileManagerServer {
    private static final String TAG = "FileManagerServer";
    private static final boolean DEBUG = !true;

    /**
     * Keyed by activity hashCode, so one server per activity instance; entries are removed only by
     * cancelAndClearAll. Access is guarded by the class monitor in getInstance.
     */
    private static SparseArray<FileManagerServer> mMap = new SparseArray<FileManagerServer>();
    private ConcurrentHashMap<Integer, ManageState> mJobList =
            new ConcurrentHashMap<Integer, ManageState>();
    private AtomicInteger mId = new AtomicInteger(0);
    private Object LOCK = new Object();

    /**
     * Each finished job removes itself from the list through this listener.
     */
    private JobDoneListener mListener = new JobDoneListener() {
        @Override
        public void onCompleted(int id) {
            removeJob(id);
        }
    };

    private FileManagerServer() {
    }

    /** M:
     * Initializes and returns the {@link FileManagerServer} instance specific to
     * current {@link Activity}
     * @param activity
     * 		 --Current activity
     * @see ManageState
     */
    public static FileManagerServer getInstance(Activity activity) {
        synchronized (FileManagerServer.class) {
            FileManagerServer server = mMap.get(activity.hashCode());
            if (server == null) {
                server = new FileManagerServer();
                mMap.put(activity.hashCode(), server);
            }
            return server;
        }
    }

    /** M:
     * Registers the given task and returns the key assigned to it.
     *
     * @param job
     * 		--task to register
     */
    public int addJob(FileManagerBase job) {

        synchronized (LOCK) {
            // Keys start at 0 and increase; cancelAndClearAll resets them to 0, so keys can repeat
            // after a clear.
            int key = mId.getAndIncrement();
            mJobList.put(key, job);
            // The id and done listener are set before the key is returned, so the job can
            // unregister itself.
            job.setId(key);
            job.setDoneListener(mListener);

            return key;
        }
    }


    /** M:
     * Get specific task
     *
     * @param key
     * 		--key of the task
     */
    public ManageState getJob(int key) {

        synchronized (LOCK) {
            return mJobList.get(key);
        }
    }

    /** M:
     * Remove specific task.
     *
     * @param key
     * 		--task to remove
     */
    public void removeJob(int key) {

        synchronized (LOCK) {
            mJobList.remove(key);
        }
    }

    /** M:
     * Cancel all file operations initiated by given activity and thus start to release all resources
     *
     * @param activity
     * 		---activity
     */
    public void cancelAndClearAll(Activity activity) {

        synchronized (LOCK) {
            // Every job gets forceCancel before the list is cleared, so none is dropped while
            // still running.
            for (Iterator<Integer> iter = mJobList.keySet().iterator(); iter.hasNext();) {
                int key = iter.next();
                final ManageState job = mJobList.get(key);
                if (job != null) {
                    job.forceCancel();
                }
            }

            mJobList.clear();
            mId.set(0);
            // Removes this server's map entry under LOCK only, not under the class monitor that
            // getInstance holds.
            mMap.remove(activity.hashCode());
        }
    }
    //debug
    private void printJobListInfo() {
        Log.d(TAG, "FileServer size = " + mMap.size());
        synchronized (LOCK) {
            for (ManageState job : mJobList.values()) {
                if (job != null) {
                    Log.d(TAG, "State is remained. " + job.toString());
                }
            }
        }
    }

    /** M:
     * release resources for given task
     *
     * @param key
     * 		--key
     */
    public void cancelAndClear(int key) {

        synchronized (LOCK) {
            final ManageState job = mJobList.get(key);
            // Unknown or already removed keys are ignored.
            if (job != null) {
                job.forceCancel();
                mJobList.remove(key);
            }
        }
    }

    /** M:
     * pause file operations for given task
     *
     * @param key
     * 		--key
     */
    void pause(int key) {
        synchronized (LOCK) {
            final ManageState job = mJobList.get(key);
            if (job != null) {
                job.pause();
            }
        }
    }

    /** M:
     * pause file operations for all task
     */
    void pause() {
        synchronized (LOCK) {
            for (Iterator<Integer> iter = mJobList.keySet().iterator(); iter.hasNext();) {
                int key = iter.next();
                final ManageState job = mJobList.get(key);
                if (job != null) {
                    job.pause();
                }
            }
        }
    }

    /** M:
     * resume file operations for given task
     *
     * @param key
     * 		--key
     */
    void resume(int key) {

        synchronized (LOCK) {
            final ManageState job = mJobList.get(key);
            if (job != null) {
                job.resume();
            }
        }
    }

    /** M:
     * resume file operations for all task
     */
    void resume() {

        synchronized (LOCK) {
            for (Iterator<Integer> iter = mJobList.keySet().iterator(); iter.hasNext();) {
                int key = iter.next();
                final ManageState job = mJobList.get(key);
                if (job != null) {
                    job.resume();
                }
            }
        }

    }
}
