package com.lge.gallery.ui;

import com.lge.gallery.anim.AlphaAnimation;

/**
 * Shows and hides the photo page's bars (undo bar, film strip, burst controller) with a short
 * fade; without a root (not on screen yet) they change at once.
 */
public final class FadeHelper {
    private static final int DURATION = 300;

    public static void show(GLView view, boolean animate) {
        if (view.getVisibility() == GLView.VISIBLE) return;
        view.setVisibility(GLView.VISIBLE);
        if (animate && view.getGLRoot() != null) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(DURATION);
            view.startAnimation(fadeIn);
        }
    }

    public static void hide(GLView view) {
        if (view.getVisibility() != GLView.VISIBLE) return;
        if (view.getGLRoot() != null) {
            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(DURATION);
            view.startAnimation(fadeOut);
        }
        view.setVisibility(GLView.INVISIBLE);
    }
}
