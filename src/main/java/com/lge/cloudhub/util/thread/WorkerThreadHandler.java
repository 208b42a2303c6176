/*
 * Runs each request as its own task on a fixed-size ThreadPoolExecutor backed by an unbounded
 * queue, so up to maxThreads requests run in parallel and the rest wait in order. execute wraps
 * the request id and params in a WorkerThread, and its run calls the listener with the shared
 * status while runningCount tracks how many tasks are inside run. clear empties the queue of
 * requests that have not started and sets STOP, which listeners can read to end their work early.
 * The pool itself is never shut down here, so execute still works after clear.
 */
package com.lge.cloudhub.util.thread;

import com.lge.cloudhub.util.thread.iface.IThreadHandler;
import com.lge.cloudhub.util.thread.iface.IThreadHandlerListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @classname WorkerThreadHandler
 */
public class WorkerThreadHandler extends IThreadHandler {

	private String handlerName = null;
	/**
	 * Starts at RUNNING here and is shared by every task this handler runs.
	 */
	private AtomicInteger status = null;
	private BlockingQueue<Runnable> workQueue = null;
	private ThreadPoolExecutor threadPool = null;
	private IThreadHandlerListener listener = null;
	/**
	 * Incremented on entry to each task's run and decremented in its finally, so it counts tasks
	 * in progress.
	 */
	private AtomicInteger runningCount = null;

	public WorkerThreadHandler(String name, int maxThreads, IThreadHandlerListener listener) {
		super();
		this.handlerName = name;
		this.status = new AtomicInteger(STATUS_RUNNING);
		this.workQueue = new LinkedBlockingQueue<Runnable>();
		// Core and maximum sizes are equal, so the 60-second keep-alive does not shrink the pool;
		// priority 5 equals Thread.NORM_PRIORITY.
		this.threadPool = new ThreadPoolExecutor(maxThreads, maxThreads, 60, TimeUnit.SECONDS, workQueue, new ThreadTemplate(name, 5));
		this.listener = listener;
		this.runningCount = new AtomicInteger(0);
	}

	@Override
	public String getHandlerName() {
		return this.handlerName;
	}

	@Override
	public void clear() {
		try {
			// Only queued tasks are removed; tasks already running continue unless the listener
			// checks status.
			this.workQueue.clear();
			this.status.set(STATUS_STOP);
		}
		catch(Exception e) { e.printStackTrace(); }
	}

	@Override
	public void execute(int requestId, Object... params) {
		// Any new request sets status back to RUNNING, which also cancels a STOP from clear for
		// tasks still running.
		this.status.set(STATUS_RUNNING);
		WorkerThread worker = new WorkerThread(this.handlerName, requestId, params);
		this.threadPool.execute(worker);
	}

	private class WorkerThread implements Runnable {

		private String handlerName = null;
		private int requestId = 0;
		private Object[] params = null;

		public WorkerThread(String handlerName, int requestId, Object[] params) {
			this.handlerName = handlerName;
			this.requestId = requestId;
			this.params = params;
		}

		@Override
		public void run() {
			try {
				// The increment sits inside try so that the finally block always balances it, even
				// when there is no listener.
				runningCount.incrementAndGet();
				if(listener==null) throw new Exception("NO LISTENER FOR WORKER THREAD");
				listener.runOnThread(handlerName, status, requestId, params);
			}
			catch(Exception e) {
				// Exceptions are printed and the pool thread goes back for the next queued task.
				e.printStackTrace();
			}
			finally {
				runningCount.decrementAndGet();
			}
		}

	}

}
