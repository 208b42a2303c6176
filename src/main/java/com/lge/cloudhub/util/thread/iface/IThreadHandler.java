/*
 * Shared contract for both thread handlers: a name, clear to stop work, and execute to submit a
 * request id with params; the status constants are the values kept in the AtomicInteger given to
 * listeners.
 */
package com.lge.cloudhub.util.thread.iface;

/**
 * @classname IThreadHandler
 */
public abstract class IThreadHandler {

	public static final int STATUS_NONE = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_STOP = 2;
	
	public abstract String getHandlerName();
	public abstract void clear();
	public abstract void execute(int requestId, Object... params);

}
