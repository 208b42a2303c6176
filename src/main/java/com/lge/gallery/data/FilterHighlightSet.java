package com.lge.gallery.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The highlight items of a memories album for its slideshow: the items of the base set whose paths
 * were handed in through addSelectedList, in the base set's order. The items are listed again at
 * the first reload after the base set or the handed paths changed.
 */
public class FilterHighlightSet extends MediaSet implements ContentListener {
    /** Key of the highlight item paths (an ArrayList of path strings) in addSelectedList. */
    public static final String KEY_HIGHLIGHT_PATHS = "highlight-paths";

    private final MediaSet mBaseSet;
    // Paths handed in by addSelectedList; guarded by this.
    private HashSet<Path> mHighlightPaths = new HashSet<Path>();
    private boolean mPathsChanged;
    private ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();

    public FilterHighlightSet(Path path, MediaSet baseSet) {
        super(path, INVALID_DATA_VERSION);
        mBaseSet = baseSet;
        mBaseSet.addContentListener(this);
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
    public String getName() {
        return mBaseSet.getName();
    }

    @Override
    public int getMediaItemCount() {
        return mItems.size();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> items = mItems;
        int end = Math.min(start + count, items.size());
        return new ArrayList<MediaItem>(items.subList(Math.min(start, end), end));
    }

    @Override
    public long reload() {
        boolean changed = mBaseSet.reload() > mDataVersion;
        HashSet<Path> paths;
        synchronized (this) {
            changed |= mPathsChanged;
            mPathsChanged = false;
            paths = mHighlightPaths;
        }
        if (changed) {
            ArrayList<MediaItem> items = new ArrayList<MediaItem>();
            for (MediaItem item : mBaseSet.getMediaItem(0, mBaseSet.getMediaItemCount())) {
                if (item != null && paths.contains(item.getPath())) {
                    items.add(item);
                }
            }
            mItems = items;
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    @Override
    public void onContentDirty() {
        notifyContentChanged();
    }
}
