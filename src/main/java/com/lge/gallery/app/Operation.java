/*
 * Base for named background jobs run through a ThreadPool: a subclass supplies execute(), and
 * run() calls it unless the job context reports cancellation.
 */
package com.lge.gallery.app;

import android.util.Log;

import com.lge.gallery.util.Future;
import com.lge.gallery.util.ThreadPool;

public abstract class Operation implements ThreadPool.Job<Void> {

    private static final String TAG = "Operation";

    private String mName;

    /**
     * Left null until OperationManager submits the operation; a non-null value is how the manager
     * knows not to submit it again.
     */
    public Future<Void> mTask;

    public Operation(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        if (mName != null && !mName.isEmpty()) {
            return mName;
        } else {
            return super.toString();
        }
    }

    @Override
    public Void run(ThreadPool.JobContext jc) {
        // A null context is treated as not cancelled, so execute() still runs.
        if (jc == null || !jc.isCancelled()) {
            Log.i(TAG, "Execute operation " + toString());
            execute();
        }
        return null;
    }

    public abstract void execute();

}
