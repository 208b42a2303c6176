package com.lge.gallery.data;

import android.os.Bundle;

import java.util.HashSet;

/**
 * The highlight items of a memories album for its slideshow: the items of the base set whose paths
 * were handed in through addSelectedList, in the base set's order. The items are listed again at
 * the first reload after the base set or the handed paths changed.
 */
public class FilterHighlightSet extends FilterBaseSet {
    /** Key of the highlight item paths (an ArrayList of path strings) in addSelectedList. */
    public static final String KEY_HIGHLIGHT_PATHS = "highlight-paths";

    // Paths handed in by addSelectedList; guarded by this.
    private HashSet<Path> mHighlightPaths = new HashSet<Path>();
    private boolean mPathsChanged;
    // The paths the items are listed by.
    private HashSet<Path> mListedPaths;

    public FilterHighlightSet(Path path, MediaSet baseSet) {
        super(path, baseSet);
    }

    /**
     * Replaces the highlight paths with those under KEY_HIGHLIGHT_PATHS; takes effect at the next
     * reload.
     */
    @Override
    public void addSelectedList(Bundle data) {
        HashSet<Path> paths = new HashSet<Path>();
        for (String path : data.getStringArrayList(KEY_HIGHLIGHT_PATHS)) {
            paths.add(Path.fromString(path));
        }
        synchronized (this) {
            mHighlightPaths = paths;
            mPathsChanged = true;
        }
        notifyContentChanged();
    }

    @Override
    protected boolean accept(MediaItem item) {
        return mListedPaths.contains(item.getPath());
    }

    @Override
    public long reload() {
        boolean changed = mBaseSet.reload() > mDataVersion;
        synchronized (this) {
            changed |= mPathsChanged;
            mPathsChanged = false;
            mListedPaths = mHighlightPaths;
        }
        if (changed) {
            listItems();
        }
        return mDataVersion;
    }
}
