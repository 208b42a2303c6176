/*
 * Works out how much of the screen the navigation bar takes in the current orientation, and how
 * much display width is left beside it. Each method returns 0 for the bar whenever the bar does
 * not count.
 */
package com.lge.gallery.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.sys.NavigationBarHelper;

public class ViewUtils {

    public static boolean isLandscape(Activity activity) {
        return activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getNavigationWidth(GalleryActivity activity, boolean hidePopupAlbum) {
        return getNavigationWidth(activity, hidePopupAlbum, false);
    }

    /**
     * A width is reported only on a landscape phone with a navigation bar, when hidePopupAlbum is
     * false and touch exploration is off or ignored by the caller; tablets always get 0 here.
     */
    public static int getNavigationWidth(GalleryActivity activity, boolean hidePopupAlbum, boolean ignorTouchExploration) {
        int width = 0;
        if (!hidePopupAlbum && (ignorTouchExploration || !isTouchExplorationEnabled(activity))
                && NavigationBarHelper.hasNavigationBar()
                && isLandscape(activity.getActivity())
                && !LGConfig.Feature.IS_TABLET) {
            width = NavigationBarHelper.getNavigationBarWidth(activity.getAndroidContext());
        }
        return width;
    }

    public static int getNavigationHeight(GalleryActivity activity, boolean hidePopupAlbum) {
        boolean isPortrait = !isLandscape(activity.getActivity());
        int height = 0;
        // The height counts in portrait on phones and in any orientation on tablets.
        if (!hidePopupAlbum && !isTouchExplorationEnabled(activity)
                && NavigationBarHelper.hasNavigationBar()
                && (isPortrait || LGConfig.Feature.IS_TABLET)) {
            height = NavigationBarHelper.getNavigationBarHeight(activity.getAndroidContext());
        }
        return height;
    }

    private static boolean isTouchExplorationEnabled(GalleryActivity activity) {
        // Touch exploration is consulted only when LGConfig.Sdk.VERSION_2 is KITKAT or later;
        // otherwise it reads as off.
        return Build.VERSION_CODES.KITKAT <= LGConfig.Sdk.VERSION_2 && activity.getTalkBackHelper().isTouchExplorationEnabled();
    }

    public static int getDisplayWidth(GalleryActivity activity, boolean hidePopupAlbum) {
        // Uses the long side in landscape and the short side in portrait, then subtracts a bar
        // width that ignores touch exploration. A 1920x1080 landscape phone with a 130 px bar
        // gives 1790.
        int displayWidth =  ViewUtils.isLandscape(activity.getActivity())
                 ? Math.max(GalleryUtils.getDisplayWidth(), GalleryUtils.getDisplayHeight())
                 : Math.min(GalleryUtils.getDisplayWidth(), GalleryUtils.getDisplayHeight());
        displayWidth -= ViewUtils.getNavigationWidth(activity, hidePopupAlbum, true);
        return displayWidth;
    }
}
