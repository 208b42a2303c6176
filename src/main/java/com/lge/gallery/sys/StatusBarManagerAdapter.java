/*
 * Calls a setNavigationBackground method on the status bar system service through reflection,
 * doing nothing where the platform does not expose it. A static block resolves the service name
 * once per process, each instance fetches the service object, and the Method found is cached in a
 * static field shared by every instance.
 */
package com.lge.gallery.sys;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class StatusBarManagerAdapter {
    private static final boolean DEBUG = false;
    private static final String TAG = "StatusBarManagerAdapter";

    private static final String SERVICE_FIELD_NAME = "STATUS_BAR_SERVICE";
    private static final String SERVICE_NAME;
    private static final boolean IS_ENABLED;

    private static final String METHOD_NAME_SET_NAV_BACKGROUND = "setNavigationBackground";
    private static Method METHOD_SET_NAVIGATION_BACKGROUND;

    private Object mStatusBarManager;

    static {
        // Context.STATUS_BAR_SERVICE is read reflectively; if the field is missing or unreadable,
        // IS_ENABLED becomes false and no instance touches the service.
        boolean isEnabled = true;
        String serviceName = null;
        try {
            Field field = Context.class.getDeclaredField(SERVICE_FIELD_NAME);
            serviceName = (String) field.get(null);
        } catch (Exception e) {
            Log.w(TAG, "Cannot get the StatusBar service code.");
            isEnabled = false;
        }
        SERVICE_NAME = serviceName;
        IS_ENABLED = isEnabled;
        Log.d(TAG, "Service : " + SERVICE_NAME + ", enabled = " + IS_ENABLED);
    }

    public StatusBarManagerAdapter(Context context) {
        if (IS_ENABLED && context != null) {
            mStatusBarManager = context.getSystemService(SERVICE_NAME);
            if (mStatusBarManager == null) {
                Log.w(TAG, "Failed to get StatusBarManager.");
            } else {
                try {
                    // Resolved from the first service object obtained and reused afterwards; if
                    // the lookup fails the field stays null and a later instance tries again.
                    if (METHOD_SET_NAVIGATION_BACKGROUND == null) {
                        Class<?> clazz = mStatusBarManager.getClass();
                        METHOD_SET_NAVIGATION_BACKGROUND = clazz.getMethod(
                                METHOD_NAME_SET_NAV_BACKGROUND, new Class[] {
                                        String.class, int.class,
                                        int.class, int.class, int.class });
                    }
                } catch (Exception e) {
                    Log.w(TAG, "No method : " + METHOD_NAME_SET_NAV_BACKGROUND, e);
                }
            }
        }
    }

    /**
     * Set up navigation bar background condition.
     */
    public void setNavigationBackground(String pkgName,
            int colorOfPortrait, int colorOfLandscape, int alphaOfPortrait, int alphaOfLandscape) {
        // Any of the three checks makes the call silently do nothing; exceptions from invoke,
        // including ones thrown inside the target method, are only logged.
        if (IS_ENABLED && mStatusBarManager != null && METHOD_SET_NAVIGATION_BACKGROUND != null) {
            try {
                METHOD_SET_NAVIGATION_BACKGROUND.invoke(mStatusBarManager, pkgName,
                        colorOfPortrait, colorOfLandscape, alphaOfPortrait, alphaOfLandscape);
            } catch (Exception e) {
                Log.w(TAG, "Cannot invoke method : " + METHOD_NAME_SET_NAV_BACKGROUND);
            }
        }
    }

}
