package com.lge.gallery.data;

import android.content.Context;

import java.util.ArrayList;

/**
 * A set whose items the user can hide from it and show again.
 */
public interface IHideShowBase {
    /**
     * The items hidden from the set.
     */
    ArrayList<Path> getHidddenPaths();

    /**
     * Hides the items of the paths and shows the others again (an empty list shows all); the
     * listener hears the result of the task. Returns 0 when the request was sent.
     */
    int hidePaths(Context context, long taskId, ArrayList<Path> paths,
            MemoriesConstants.ResultListener listener);

    /**
     * The title of the screen that picks the items to hide.
     */
    int getHideTitleResId();

    void doHidePreProcess();

    void doHidePostProcess();
}
