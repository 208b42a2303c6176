package com.lge.gallery.data;

import java.util.ArrayList;

/**
 * The items of one media type of a base set, in the base set's order: a slideshow shows the
 * images of an album with "/filter/mediatype/2/{album}". The items are listed again at the first
 * reload after the base set changed.
 */
public class FilterTypeSet extends MediaSet implements ContentListener {
    private final MediaSet mBaseSet;
    private final int mMediaType;
    private ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();

    public FilterTypeSet(Path path, MediaSet baseSet, int mediaType) {
        super(path, INVALID_DATA_VERSION);
        mBaseSet = baseSet;
        mMediaType = mediaType;
        mBaseSet.addContentListener(this);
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
        if (mBaseSet.reload() > mDataVersion) {
            ArrayList<MediaItem> items = new ArrayList<MediaItem>();
            for (MediaItem item : mBaseSet.getMediaItem(0, mBaseSet.getMediaItemCount())) {
                if (item != null && item.getMediaType() == mMediaType) {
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
