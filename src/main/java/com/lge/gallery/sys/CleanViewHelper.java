package com.lge.gallery.sys;

import android.view.View;

/**
 * "Clean view": the content shown with the soft navigation bar (and, for the "WithStatusBar"
 * calls, the status bar) hidden, through the system UI visibility flags of a view of the window.
 */
@SuppressWarnings("deprecation")
public class CleanViewHelper {
    /** Whether the device has a soft navigation bar to hide. */
    public static final boolean ENABLED = NavigationBarHelper.hasNavigationBar();

    private static final int FLAGS_HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    private static final int FLAGS_HIDE_BARS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    public static boolean isInCleanView(View view) {
        return view != null
                && (view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
    }

    public static void hideNavigationBar(View view) {
        setFlags(view, FLAGS_HIDE_NAVIGATION, true);
    }

    public static void showNavigationBar(View view) {
        setFlags(view, FLAGS_HIDE_NAVIGATION, false);
    }

    /**
     * Hides both bars; immersive keeps them hidden (sticky) when the user swipes them in.
     */
    public static void hideNavigationBarWithStatusBar(View view, boolean immersive) {
        setFlags(view, immersive ? FLAGS_HIDE_BARS | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : FLAGS_HIDE_BARS, true);
    }

    /**
     * Shows both bars; immersive also ends the sticky immersive mode.
     */
    public static void showNavigationBarWithStatusBar(View view, boolean immersive) {
        setFlags(view, immersive ? FLAGS_HIDE_BARS | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : FLAGS_HIDE_BARS, false);
    }

    /** Lays the content out under the status bar. */
    public static void setFullScreenLayoutOnly(View view, boolean enable) {
        setFlags(view, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, enable);
    }

    /** Lays the content out under the status bar and the navigation bar. */
    public static void setFullScreenLayoutWidthNavigation(View view, boolean enable) {
        setFlags(view, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, enable);
    }

    /** Keeps the layout insets stable while the bars come and go. */
    public static void setStableLayout(View view, boolean enable) {
        setFlags(view, View.SYSTEM_UI_FLAG_LAYOUT_STABLE, enable);
    }

    private static void setFlags(View view, int flags, boolean set) {
        if (view == null) {
            return;
        }
        int visibility = view.getSystemUiVisibility();
        int newVisibility = set ? (visibility | flags) : (visibility & ~flags);
        if (newVisibility != visibility) {
            view.setSystemUiVisibility(newVisibility);
        }
    }
}
