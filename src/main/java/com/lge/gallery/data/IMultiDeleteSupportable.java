package com.lge.gallery.data;

import java.util.ArrayList;

/**
 * An object that stands for several items, which a delete removes together.
 */
public interface IMultiDeleteSupportable {
    /**
     * The paths of the other items deleted with this one.
     */
    ArrayList<Path> getSubItemPaths();

    /**
     * Called after the items of the paths were deleted.
     */
    void doMultiDeletePostProcess(ArrayList<Path> paths);
}
