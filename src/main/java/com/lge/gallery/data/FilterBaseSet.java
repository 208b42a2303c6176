package com.lge.gallery.data;

import java.util.ArrayList;

/**
 * The items of a base set that the subclass accepts, in the base set's order. The subclass lists
 * them again with listItems at the reload that finds the base set or its filter changed.
 */
abstract class FilterBaseSet extends MediaSet implements ContentListener {
    protected final MediaSet mBaseSet;
    private ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();

    protected FilterBaseSet(Path path, MediaSet baseSet) {
        super(path, INVALID_DATA_VERSION);
        mBaseSet = baseSet;
        mBaseSet.addContentListener(this);
    }

    /**
     * Whether the item of the base set is in this set.
     */
    protected abstract boolean accept(MediaItem item);

    /**
     * Lists the accepted items of the base set under a new data version.
     */
    protected void listItems() {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        for (MediaItem item : mBaseSet.getMediaItem(0, mBaseSet.getMediaItemCount())) {
            if (item != null && accept(item)) {
                items.add(item);
            }
        }
        mItems = items;
        mDataVersion = nextVersionNumber();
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
    public void onContentDirty() {
        notifyContentChanged();
    }
}
