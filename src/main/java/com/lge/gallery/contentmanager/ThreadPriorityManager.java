/*
 * Keeps at most one thread in the process recorded at display priority. The latest caller of
 * requestMaxPriority is boosted, and the previously recorded thread is set back to default.
 * requestNormalPriority always returns the caller to default and clears the record if the caller
 * held it. The static thread id is guarded by the class lock on both methods.
 */
package com.lge.gallery.contentmanager;

import android.os.Process;

public class ThreadPriorityManager {
    private static final int ID_NONE = 0;
    private static int mCurrentMaxTid = ID_NONE;
    
    public static synchronized void requestMaxPriority() {
        int newTid = Process.myTid();
        if (mCurrentMaxTid == ID_NONE) {
            mCurrentMaxTid = newTid;
            Process.setThreadPriority(newTid, Process.THREAD_PRIORITY_DISPLAY);
        } else if (mCurrentMaxTid != newTid) {
            // Any failure in lowering the previous thread is ignored, so the new thread is still
            // boosted.
            try {
                Process.setThreadPriority(mCurrentMaxTid, Process.THREAD_PRIORITY_DEFAULT);
            } catch (Exception e){}
            mCurrentMaxTid = newTid;
            Process.setThreadPriority(newTid, Process.THREAD_PRIORITY_DISPLAY);
        }
    }
    
    public static synchronized void requestNormalPriority() {
        int tid = Process.myTid();
        if (mCurrentMaxTid == tid) {
            mCurrentMaxTid = ID_NONE;
        }
        Process.setThreadPriority(tid, Process.THREAD_PRIORITY_DEFAULT);
    }

}
