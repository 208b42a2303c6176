/*
 * Holds a single process-wide list of background operations grouped by a caller key. Callers first
 * set an executor, then add operations under a key and submit them; until setExecutor has been
 * called, submit does nothing and added operations just wait. Each submitted operation's future is
 * kept on the operation, and a completion listener removes it from its key's list. clear(key)
 * drops a key's operations and cancels any that are still running. The map is guarded by locking
 * on itself.
 */
package com.lge.gallery.app;

import android.util.Log;

import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.JobLimiter;
import com.lge.gallery.util.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;

public class OperationManager {

    private static final String TAG = "OperationManager";

    private static OperationManager sInstance = null;

    /**
     * Key to list of operations; the same operation added twice appears twice in its list.
     */
    private final ArrayListMultiMap<Object, Operation> mOperations = new ArrayListMultiMap<Object, Operation>();

    private JobLimiter mLimitedThreadPool;

    private OperationManager() {
        // do nothing
    }

    /**
     * Wraps the pool in a JobLimiter with a limit of 2; calling this again replaces the limiter,
     * while operations already submitted keep the futures they were given.
     */
    public void setExecutor(ThreadPool pool) {
        mLimitedThreadPool = new JobLimiter(pool, 2);
    }

    /**
     * Lazily creates the one instance; the method is synchronized so two threads cannot each
     * create one.
     */
    public synchronized static OperationManager getInstance() {
        if (sInstance == null) {
            sInstance = new OperationManager();
        }
        return sInstance;
    }

    public void add(Object key, Operation operation) {
        synchronized (mOperations) {
            Log.i(TAG, "Add operation " + operation);
            mOperations.putEntry(key, operation);
        }
    }

    public void submit() {
        for (Object key : mOperations.keySet()) {
            submit(key);
        }
    }

    /**
     * Submits only operations whose mTask is still null, so calling this repeatedly sends each
     * operation once and picks up only ones added since.
     */
    public void submit(final Object key) {
        if (mLimitedThreadPool == null) {
            return;
        }
        synchronized (mOperations) {
            ArrayList<Operation> operationList = mOperations.get(key);
            for (final Operation operation : operationList) {
                if (operation == null || operation.mTask != null) {
                    continue;
                }
                operation.mTask = mLimitedThreadPool.submit(operation,
                        new FutureListener<Void>() {
                            @Override
                            public void onFutureDone(Future<Void> future) {
                                // Removal runs under the same lock as add and clear; once
                                // clear(key) has removed the list, this finds nothing to remove.
                                synchronized (mOperations) {
                                    Log.i(TAG, "Done operation " + operation);
                                    mOperations.removeEntry(key, operation);
                                }
                            }
                        });
            }
        }
    }

    /**
     * The list is taken out of the map before cancelling, so operations never submitted are simply
     * dropped and only futures not yet done or cancelled get cancel().
     */
    public void clear(Object key) {
        synchronized (mOperations) {
            ArrayList<Operation> list = mOperations.remove(key);
            if (list != null) {
                for (Operation operation : list) {
                    if (operation != null && operation.mTask != null
                            && !operation.mTask.isDone()
                            && !operation.mTask.isCancelled()) {
                        operation.mTask.cancel();
                    }
                }
            }
        }
    }

    public void clear() {
        synchronized (mOperations) {
            // iterate over a copy, clear(key) removes entries from the map
            for (Object key : new ArrayList<Object>(mOperations.keySet())) {
                clear(key);
            }
            mOperations.clear();
        }
    }

    private class ArrayListMultiMap<K, V> extends HashMap<K, ArrayList<V>> {

        /**
         * Creates the list on the first value for a key and returns the list the value went into.
         */
        public ArrayList<V> putEntry(K key, V value) {
            ArrayList<V> list = get(key);
            if (list == null) {
                list = new ArrayList<V>();
            }
            list.add(value);
            put(key, list);
            return list;
        }

        /**
         * Removes only the first equal value and returns it, or null when the key or value is
         * absent; an emptied list stays in the map under its key.
         */
        public V removeEntry(K key, V value) {
            ArrayList<V> list = get(key);
            if (list != null) {
                return list.remove(value) ? value : null;
            }
            return null;
        }
    }
}
