package com.lge.gallery.data;

import com.lge.gallery.appinterface.GalleryApp;

import java.util.ArrayList;

/**
 * The frames of one burst shot as a set, for the burst shot player: the sub items of the burst
 * item, in frame order. The set changes when the burst item's provider rows change.
 */
public class FilterBurstShotSet extends MediaSet {
    private final MediaItem mBurstItem;
    private final ChangeNotifier mNotifier;

    public FilterBurstShotSet(Path path, GalleryApp application, MediaItem burstItem) {
        super(path, nextVersionNumber());
        mBurstItem = burstItem;
        mNotifier = new ChangeNotifier(this, burstItem.getBaseUri(), application);
    }

    @Override
    public String getName() {
        return mBurstItem.getName();
    }

    @Override
    public int getMediaItemCount() {
        return mBurstItem.getSubMediaItemCount();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return mBurstItem.getSubMediaItem(start, count);
    }

    @Override
    public long reload() {
        if (mNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    @Override
    public int getSourceType() {
        return mBurstItem.getSourceType();
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }
}
