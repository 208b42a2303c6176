/*
 * Detects floating windows by scanning running services for the floating window service class.
 * isFloatingPackageLaunched also requires that service to belong to a given package, while
 * isFloatingAny accepts any package.
 */
package com.lge.gallery.sys;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class FloatingHelper {

    private static final String FLOATING_WINDOW_SERVICE_CLASS_NAME = "com.lge.app.floating.FloatingWindowService";

    public static boolean isFloatingPackageLaunched(final Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so a match is not cut off by a limit.
        // A null list gives false.
        List<ActivityManager.RunningServiceInfo> rservices = am.getRunningServices(Integer.MAX_VALUE);

        if (rservices != null) {
            for (int i = 0; i < rservices.size(); i++) {
                ComponentName cn = rservices.get(i).service;
                // Both class and package must match exactly; the right service class under another
                // package does not count.
                if (cn.getClassName().equals(FLOATING_WINDOW_SERVICE_CLASS_NAME)
                        && cn.getPackageName().equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static boolean isFloatingAny(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> rservices = am.getRunningServices(Integer.MAX_VALUE);

        if (rservices != null) {
            for (int i = 0; i < rservices.size(); i++) {
                ComponentName cn = rservices.get(i).service;
                if (cn.getClassName().equals(FLOATING_WINDOW_SERVICE_CLASS_NAME)) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }
}
