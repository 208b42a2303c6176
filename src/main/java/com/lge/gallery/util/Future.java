package com.lge.gallery.util;

/**
 * The pending result of a job submitted to a {@link ThreadPool} or {@link JobLimiter}.
 */
public interface Future<T> {
    /** Asks the job to stop; its JobContext reports cancelled and its CancelListener is called. */
    public void cancel();

    public boolean isCancelled();

    public boolean isDone();

    /** Waits for the job to finish and returns its result (null if it failed or was cancelled). */
    public T get();

    /** Waits for the job to finish. */
    public void waitDone();
}
