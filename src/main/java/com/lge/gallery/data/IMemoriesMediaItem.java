package com.lge.gallery.data;

/**
 * An item of a memories album.
 */
public interface IMemoriesMediaItem {
    /**
     * The activity recognised in the item (a label such as a sport), or null.
     */
    String getActivityStr();
}
