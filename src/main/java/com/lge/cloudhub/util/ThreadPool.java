/*
 * Wraps a ScheduledThreadPoolExecutor so callers can run tasks on background threads, either at
 * once or after a delay in milliseconds, and can post tasks to the Android main looper. Instances
 * come only from create, which passes the name and priority to the inner ThreadTemplate factory so
 * that every worker thread is named and prioritized the same way. After destroy the executor is
 * shut down, so later runOnWorkerThread calls are rejected.
 */
package com.lge.cloudhub.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * @classname ThreadPool
 */
public class ThreadPool {

	private ScheduledThreadPoolExecutor executor = null;

	private ThreadPool(String name, int maxThreads, int priority) {
		// maxThreads becomes the core pool size; with the executor's unbounded delay queue, at
		// most this many tasks run at once.
		executor = new ScheduledThreadPoolExecutor(maxThreads, new ThreadTemplate(name, priority));
	}

	public static ThreadPool create(String name, int maxThreads, int priority) {
		return new ThreadPool(name, maxThreads, priority);
	}

	public void destroy() {
		// shutdown stops new submissions; tasks already queued may still run.
		if(executor!=null) executor.shutdown();
	}

	public void runOnWorkerThread(Runnable task) {
		executor.execute(task);
	}

	public void runOnWorkerThread(Runnable task, long delay) {
		// delay is in milliseconds, so 500 runs the task about half a second later.
		executor.schedule(task, delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * A new Handler bound to the main looper is made on each call, so the task runs on the UI
	 * thread whichever thread calls this.
	 */
	public void runOnMainThread(Runnable task) {
		(new Handler(Looper.getMainLooper())).post(task);
	}

	public void runOnMainThread(Runnable task, long delay) {
		(new Handler(Looper.getMainLooper())).postDelayed(task, delay);
	}

	public class ThreadTemplate implements ThreadFactory {

		private String name = null;
		private int priority = 0;
		private int count = 0;

		public ThreadTemplate(String name, int priority) {
			this.name = name;
			this.priority = priority;
			this.count = 0;
		}

		@Override
		public Thread newThread(Runnable r) {
			Thread rt = new Thread(r);
			// The post-increment numbers threads from zero, so a pool named "io" gets "io #0",
			// then "io #1".
			rt.setName(name + " #" + count++);
			rt.setPriority(priority);
			return rt;
		}

	}

}
