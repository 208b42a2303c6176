/*
 * Orders MediaItems by getDateInMs through one shared instance. The SortingOrderManager is read on
 * every compare, so a changed order applies to the next sort. Order 0 sorts oldest first; any
 * other value reverses the result.
 */
package com.lge.gallery.data;

import android.content.Context;

import com.lge.gallery.common.Utils;
import com.lge.gallery.util.SortingOrderManager;

import java.util.Comparator;

// Compares two MediaItems by taken date, in the current sorting order
public class DateTakenComparator implements Comparator<MediaItem> {

    private static DateTakenComparator mComparator;

    private SortingOrderManager mManager;

    private DateTakenComparator(Context context) {
        mManager = SortingOrderManager.getInstance(context);
    }

    /**
     * Lazily creates the single instance without synchronization; only the context from the first
     * call is used, and later contexts are ignored.
     */
    public static DateTakenComparator getInstance(Context context) {
        if (mComparator == null) {
            mComparator = new DateTakenComparator(context);
        }
        return mComparator;
    }

    @Override
    public int compare(MediaItem item1, MediaItem item2) {

        int sortingOrder = mManager.getSortingOrder();
        if (sortingOrder == 0) {
            return Utils.compare(item1.getDateInMs(), item2.getDateInMs());
        } else {
            // Negating Utils.compare turns the ascending order into newest first.
            return -Utils.compare(item1.getDateInMs(), item2.getDateInMs());
        }
    }
}
