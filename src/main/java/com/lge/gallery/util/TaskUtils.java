/*
 * Finds the id of a running task whose top activity has the same class as the given activity,
 * returning TASK_NOT_FOUND for a null activity, a null task list or no match.
 */
package com.lge.gallery.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.util.Log;

import java.util.List;

public class TaskUtils {
    
    private final static String TAG = "TaskUtils";
    
    public static final int TASK_NOT_FOUND = -1;
    
    public static int getRunningTaskId(Activity activity) {
        if (activity != null) {
            ActivityManager am =
                    (ActivityManager)activity.getSystemService(Activity.ACTIVITY_SERVICE);
            
            // At most 100 tasks are scanned and the first match wins; a task where this activity
            // sits below another activity is not matched.
            List<RunningTaskInfo> tis = am.getRunningTasks(100);
            if (tis != null) {
                String from = activity.getClass().getName();
                Log.d(TAG, "Try to find an id of " + from);
                for (RunningTaskInfo ti : tis) {
                    if (from.equals(ti.topActivity.getClassName())) {
                        return ti.id;
                    }
                }
            } else {
                Log.d(TAG, "ensureActivityExistOnFront: cannot find running tasks.");
            }
        }
        return TASK_NOT_FOUND;
    }
}
