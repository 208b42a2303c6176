/*
 * Callback a handler runs on its worker thread; threadId receives the handler name, and anything
 * it throws is caught and printed.
 */
package com.lge.cloudhub.util.thread.iface;

import java.util.concurrent.atomic.AtomicInteger;

/** 
 * @classname IThreadHandlerListener
 */
public interface IThreadHandlerListener {

	void runOnThread(String threadId, AtomicInteger status, int requestId, Object... params) throws Exception;
	
}
