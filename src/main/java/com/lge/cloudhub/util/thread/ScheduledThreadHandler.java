/*
 * Runs requests one at a time, in arrival order, on a dedicated looper thread. The constructor
 * starts ScheduledThread and polls isRunnable until that thread has prepared its looper and
 * created threadHandler. execute turns each request into a Message whose what is the request id
 * and whose obj is the params array, and handleMessage hands both to the listener along with the
 * shared status. clear sets status to STOP and quits the looper, which ends the thread.
 */
package com.lge.cloudhub.util.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lge.cloudhub.util.thread.iface.IThreadHandler;
import com.lge.cloudhub.util.thread.iface.IThreadHandlerListener;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @classname ScheduledThreadHandler
 */
public class ScheduledThreadHandler extends IThreadHandler {

	private String handlerName = null;
	/**
	 * Passed to the listener on every request; it starts at 0 (STATUS_NONE) until the first
	 * execute.
	 */
	private AtomicInteger status = null;
	private IThreadHandlerListener listener = null;
	private Handler threadHandler = null;
	/**
	 * Set by the looper thread once threadHandler exists; the constructor waits on this flag.
	 */
	private AtomicBoolean isRunnable = new AtomicBoolean(false);

	public ScheduledThreadHandler(String name, IThreadHandlerListener listener) {
		super();
		this.handlerName = name;
		this.status = new AtomicInteger(0);
		this.listener = listener;
		isRunnable.set(false);
		ScheduledThread thread = new ScheduledThread(name);
		thread.start();
		// wait up to about 3 seconds for the looper thread to create its handler
		for(int i = 0; i < 600; i ++) {
			// If the flag is still false after 600 polls of 5 ms (about 3 seconds), the
			// constructor returns anyway; threadHandler may then be null and execute drops the
			// request.
			try { if(isRunnable.get()) break; Thread.sleep(5); }
			catch(Exception e) { }
		}
	}

	@Override
	public String getHandlerName() {
		return this.handlerName;
	}

	@Override
	public void clear() {
		this.status.set(STATUS_STOP);
		// Quitting discards messages not yet handled, and the thread's run method then returns.
		if(this.threadHandler!=null) this.threadHandler.getLooper().quit();
	}

	@Override
	public void execute(int requestId, Object... params) {
		// Status becomes RUNNING even when there is no handler to send the message to.
		this.status.set(STATUS_RUNNING);
		if(this.threadHandler!=null) {
			// The varargs params array travels as msg.obj and is cast back to Object[] in
			// handleMessage.
			this.threadHandler.sendMessage(this.threadHandler.obtainMessage(requestId, params));
		}
	}

	private class ScheduledThread extends Thread {

		public ScheduledThread(String name) {
			super();
			this.setName(name);
			this.setPriority(Thread.MAX_PRIORITY);
		}

		@Override
		public void run() {
			Looper.prepare();
			// The no-argument Handler binds to the current thread's looper, so it must come after
			// Looper.prepare on this thread.
			ScheduledThreadHandler.this.threadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						if(listener==null) throw new Exception("Invalid listener");
						// Exceptions from the listener are printed and the loop goes on to the
						// next message.
						listener.runOnThread(handlerName, status, msg.what, (Object[])msg.obj);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			};
			// Set only after threadHandler is assigned, so a constructor that sees true also finds
			// the handler in place.
			ScheduledThreadHandler.this.isRunnable.set(true);
			Looper.loop();
		}

	}

}
