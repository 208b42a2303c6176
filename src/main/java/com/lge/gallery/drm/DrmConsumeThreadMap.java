/*
 * Keeps threads by name so one can be interrupted and dropped by name. Adding a thread whose name
 * is already present first interrupts and drops the earlier one.
 */
package com.lge.gallery.drm;

import java.util.HashMap;

public class DrmConsumeThreadMap {
    HashMap<String, Thread> threadPool;

    public DrmConsumeThreadMap() {
        threadPool = new HashMap<String, Thread>();
    }

    public void put(Thread newThread) {
        if (threadPool.get(newThread.getName()) != null) {
            consume(newThread.getName());
        }
        threadPool.put(newThread.getName(), newThread);
    }

    public Thread get(String name) {
        return threadPool.get(name);
    }

    public void consume (String name) {
        Thread thread = threadPool.get(name);
        if (thread != null) {
            if (thread.isAlive()) {
                // Interrupts only a running thread; the entry is removed either way.
                thread.interrupt();
            }
            threadPool.remove(name);
        }
    }
}
