package com.lge.gallery.data;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The set of one SnailItem. notifyChange() tells the views that the item's screen nail was
 * replaced; the next reload gives the item and the set new versions.
 */
public class SnailAlbum extends MediaSet {
    private final SnailItem mItem;
    private final AtomicBoolean mDirty = new AtomicBoolean(false);

    public SnailAlbum(Path path, SnailItem item) {
        super(path, nextVersionNumber());
        mItem = item;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public int getMediaItemCount() {
        return 1;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        if (start <= 0 && start + count > 0) {
            result.add(mItem);
        }
        return result;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public long reload() {
        if (mDirty.compareAndSet(true, false)) {
            mItem.updateVersion();
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    public void notifyChange() {
        mDirty.set(true);
        notifyContentChanged();
    }
}
