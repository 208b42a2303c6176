/*
 * Reports whether the system shows a navigation bar and how large it is, using framework resources
 * looked up by name. Presence is read once from system resources when the class loads, while sizes
 * are read on each call from the given context's resources.
 */
package com.lge.gallery.sys;

import android.content.Context;
import android.content.res.Resources;

public class NavigationBarHelper {

    private static final String RES_NAME_NAV_HEIGHT = "navigation_bar_height";
    private static final String RES_NAME_NAV_WIDTH = "navigation_bar_width";
    private static final boolean IS_NAVIGATION_BAR_EXIST;

    static {
        int showHiddenNavigationResId = Resources.getSystem().getIdentifier(
                "config_showNavigationBar", "bool", "android");
        // If the identifier lookup returns 0, getBoolean throws Resources.NotFoundException and
        // class initialization fails.
        IS_NAVIGATION_BAR_EXIST = Resources.getSystem().getBoolean(showHiddenNavigationResId);
    }

    public static int getNavigationBarHeight(Context context) {
        return getNavigationBarSize(context, RES_NAME_NAV_HEIGHT);
    }

    public static int getNavigationBarWidth(Context context) {
        return getNavigationBarSize(context, RES_NAME_NAV_WIDTH);
    }

    private static int getNavigationBarSize(Context context, String resKind) {
        // A null context yields 0 instead of a size.
        if (context == null)
            return 0;
        Resources resource = context.getResources();
        int id = resource.getIdentifier(resKind, "dimen", "android");
        // Returns the dimension converted to whole pixels for the context's current configuration.
        return resource.getDimensionPixelSize(id);
    }

    public static boolean hasNavigationBar() {
        return IS_NAVIGATION_BAR_EXIST;
    }
}
