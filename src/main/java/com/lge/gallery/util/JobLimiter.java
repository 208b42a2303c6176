/*
 * submit wraps each job in a JobWrapper and queues it at the tail. submitTasksIfAllowed starts
 * queued wrappers on the pool while free slots remain, one slot each, and passes this limiter as
 * the pool's listener. onFutureDone then frees a slot and starts the next wrapper. Each wrapper is
 * both the job run by the pool and the Future handed to the caller. It records a result or a
 * cancel, wakes threads blocked in get(), and calls the caller's listener at most once. Limiter
 * methods lock the limiter; wrapper state is guarded by the wrapper's own lock.
 */
package com.lge.gallery.util;

import android.util.Log;

import com.lge.gallery.common.Utils;
import com.lge.gallery.util.ThreadPool.Job;
import com.lge.gallery.util.ThreadPool.JobContext;

import java.util.LinkedList;

/**
 * Runs jobs on a ThreadPool with at most a given number of them at once; the others wait in
 * submission order.
 */
public class JobLimiter implements FutureListener {
    private static final String TAG = "JobLimiter";

    private final LinkedList<JobWrapper<?>> mJobs = new LinkedList<JobWrapper<?>>();
    private final ThreadPool mPool;
    /**
     * Free slots: taken when a wrapper is started, given back when the pool reports it finished.
     */
    private int mLimit;

    private static class JobWrapper<T> implements Future<T>, Job<T> {
        /**
         * Leaves INIT for DONE or CANCELLED; a cancel after DONE still sets CANCELLED and clears
         * the result.
         */
        private int mState = STATE_INIT;
        private Job<T> mJob;
        private Future<T> mDelegate;
        private FutureListener<T> mListener;
        private T mResult;

        private static final int STATE_INIT = 0;
        private static final int STATE_DONE = 1;
        private static final int STATE_CANCELLED = 2;

        public JobWrapper(Job<T> job, FutureListener<T> listener) {
            mJob = job;
            mListener = listener;
        }

        public synchronized void setFuture(Future<T> future) {
            // A wrapper cancelled before the pool's future arrives keeps no delegate.
            if (mState != STATE_INIT) {
                return;
            }
            mDelegate = future;
        }

        @Override
        public void cancel() {
            // The listener is called after the lock is released.
            FutureListener<T> listener = null;
            synchronized (this) {
                // Only a wrapper that isn't done hands over its listener, so a finished job's
                // listener isn't called a second time.
                if (mState != STATE_DONE) {
                    listener = mListener;
                    mJob = null;
                    mListener = null;
                    if (mDelegate != null) {
                        mDelegate.cancel();
                        mDelegate = null;
                    }
                }
                mState = STATE_CANCELLED;
                mResult = null;
                notifyAll();
            }
            if (listener != null) {
                listener.onFutureDone(this);
            }
        }

        @Override
        public synchronized boolean isCancelled() {
            return mState == STATE_CANCELLED;
        }

        @Override
        public synchronized boolean isDone() {
            // Both done and cancelled are final states.
            return mState != STATE_INIT;
        }

        @Override
        public synchronized T get() {
            while (mState == STATE_INIT) {
                // Wait until cancelled or done.
                Utils.waitWithoutInterrupt(this);
            }
            return mResult;
        }

        @Override
        public void waitDone() {
            get();
        }

        @Override
        public T run(JobContext jc) {
            Job<T> job = null;
            synchronized (this) {
                // A wrapper cancelled while waiting in the pool returns without running its job.
                if (mState == STATE_CANCELLED) {
                    return null;
                }
                job = mJob;
            }
            T result = null;
            try {
                result = job.run(jc);
            } catch (Throwable t) {
                Log.w(TAG, "error executing job: " + job, t);
            }
            FutureListener<T> listener = null;
            synchronized (this) {
                // Cancelled while running: the result is dropped, since cancel() has already
                // called the listener.
                if (mState == STATE_CANCELLED) {
                    return null;
                }
                mState = STATE_DONE;
                listener = mListener;
                mListener = null;
                mJob = null;
                mResult = result;
                notifyAll();
            }
            if (listener != null) {
                listener.onFutureDone(this);
            }
            return result;
        }
    }

    public JobLimiter(ThreadPool pool, int limit) {
        mPool = Utils.checkNotNull(pool);
        mLimit = limit;
    }

    public synchronized <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
        JobWrapper<T> future = new JobWrapper<T>(Utils.checkNotNull(job), listener);
        mJobs.addLast(future);
        submitTasksIfAllowed();
        return future;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void submitTasksIfAllowed() {
        // Cancelled wrappers leave the queue without taking a slot.
        while (mLimit > 0 && !mJobs.isEmpty()) {
            JobWrapper wrapper = mJobs.removeFirst();
            if (!wrapper.isCancelled()) {
                --mLimit;
                // Passing this limiter as the listener means the slot comes back when the pool
                // finishes the wrapper, even one that returned early because it was cancelled.
                wrapper.setFuture(mPool.submit(wrapper, this));
            }
        }
    }

    @Override
    public synchronized void onFutureDone(Future future) {
        // One slot is returned per finished pool job, then queued jobs may start.
        ++mLimit;
        submitTasksIfAllowed();
    }
}
