package com.lge.gallery.ui;

import android.app.Activity;

/**
 * Makes the details panel the photo page shows over its root pane.
 */
public class DetailsFactory {
    public static DetailsHelper createHelper(Activity activity, GLView rootPane,
            DetailsHelper.DetailsSource source) {
        return new DetailsHelper(activity, rootPane, source);
    }
}
