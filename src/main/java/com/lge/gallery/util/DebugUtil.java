/*
 * Reports whether the running app was built debuggable, by testing the FLAG_DEBUGGABLE bit in its
 * ApplicationInfo flags.
 */
package com.lge.gallery.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebugUtil {
    private static final boolean DEBUG_NOTIFICATION_MSG = false;
    public static boolean isDebuggable(Context context) {
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public static void updateNotiMessage(final Context context, final String title, final String msg) {
    }
}
