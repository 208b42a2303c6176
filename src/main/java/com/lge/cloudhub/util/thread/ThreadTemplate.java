/*
 * ThreadFactory that gives each new thread the same priority and a name made of a base name and a
 * two-digit counter.
 */
package com.lge.cloudhub.util.thread;

import java.util.concurrent.ThreadFactory;

/** 
 * @classname ThreadTemplate
 */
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
		// The pre-increment starts at 1, so the first thread is "name #01" and the tenth "name
		// #10".
		rt.setName(this.name + " #" + String.format("%02d",++count));
		rt.setPriority(this.priority);
		return rt;
	}

}
