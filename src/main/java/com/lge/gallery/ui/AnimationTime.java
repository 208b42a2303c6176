package com.lge.gallery.ui;

import android.os.SystemClock;

/**
 * The clock the GL animations run on.
 */
public class AnimationTime {
    public static long get() {
        return SystemClock.uptimeMillis();
    }
}
