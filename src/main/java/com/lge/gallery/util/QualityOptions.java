package com.lge.gallery.util;

import android.util.Log;

import com.lge.gallery.LGConfig;

/**
 * Holds fixed quality switches for the detail view, two of them chosen from the device tier in
 * LGConfig, and logs two of them.
 */
public class QualityOptions {

    private static final String TAG = "QualityOptions";
    private static final long LOW_MEMORY = 512;

    public static void dump() {
        Log.i(TAG, "Use LargeScreennail = " + DetailView.USE_LARGESCREENNAIL);
        Log.i(TAG, "WeakReference for LargeScreennail = "
                + DetailView.USE_WEAKREFERENCE_FOR_LARGESCREENNAIL);
    }

    public static class DetailView {

        public static final boolean USE_BRD_LARGE_SCREENNAIL = true;

        public static final boolean USE_LARGESCREENNAIL = false;

        /**
         * An undefined tier or tier 3 and below gives 2; tier 4 gives 3.
         */
        public static final int MAX_SIDE_LENGTH_SCREENNAIL = (LGConfig.Tier.IS_NOT_DEFINED
                || LGConfig.Tier.CURRENT <= 3) ? 2 : 3;

        public static final int MAX_SIDE_LENGTH_LARGESCREENNAIL;

        /**
         * True when the tier is undefined or at most 1.
         */
        public static final boolean USE_WEAKREFERENCE_FOR_LARGESCREENNAIL = LGConfig.Tier.IS_NOT_DEFINED
                || LGConfig.Tier.CURRENT <= 1;

        public static final boolean USE_TOUCH_FILTER = true;

        static {
            // The blank final is assigned here, in the static block, and is always 0.
            MAX_SIDE_LENGTH_LARGESCREENNAIL = 0;
        }
    }
}
