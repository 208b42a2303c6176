package com.lge.gallery.data;

/**
 * The items of one media type of a base set, in the base set's order: a slideshow shows the
 * images of an album with "/filter/mediatype/2/{album}". The items are listed again at the first
 * reload after the base set changed.
 */
public class FilterTypeSet extends FilterBaseSet {
    private final int mMediaType;

    public FilterTypeSet(Path path, MediaSet baseSet, int mediaType) {
        super(path, baseSet);
        mMediaType = mediaType;
    }

    @Override
    protected boolean accept(MediaItem item) {
        return item.getMediaType() == mMediaType;
    }

    @Override
    public long reload() {
        if (mBaseSet.reload() > mDataVersion) {
            listItems();
        }
        return mDataVersion;
    }
}
