package com.lge.gallery.app;

import com.lge.gallery.data.ContentListener;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;

import java.util.ArrayList;

/**
 * The items of a media set in the set's order. When repeating, the positions wrap around the
 * set, so the slideshow starts again from the first item; otherwise it ends after the last one.
 * A null set is an empty source.
 */
public class SlideshowSequentialSource implements SlideshowDataAdapter.SlideshowSource {
    private static final int DATA_SIZE = 32;

    private final MediaSet mMediaSet;
    private final boolean mRepeat;

    // A window of the set's items, read DATA_SIZE at a time.
    private ArrayList<MediaItem> mData = new ArrayList<MediaItem>();
    private int mDataStart = 0;
    private long mDataVersion = MediaObject.INVALID_DATA_VERSION;

    public SlideshowSequentialSource(MediaSet mediaSet, boolean repeat) {
        mMediaSet = mediaSet;
        mRepeat = repeat;
    }

    @Override
    public void addContentListener(ContentListener listener) {
        if (mMediaSet != null) {
            mMediaSet.addContentListener(listener);
        }
    }

    @Override
    public void removeContentListener(ContentListener listener) {
        if (mMediaSet != null) {
            mMediaSet.removeContentListener(listener);
        }
    }

    @Override
    public long reload() {
        if (mMediaSet == null) {
            return MediaObject.INVALID_DATA_VERSION;
        }
        long version = mMediaSet.reload();
        if (version != mDataVersion) {
            mDataVersion = version;
            mData = new ArrayList<MediaItem>();
        }
        return version;
    }

    @Override
    public MediaItem getMediaItem(int index) {
        if (mMediaSet == null) {
            return null;
        }
        if (mRepeat) {
            int count = mMediaSet.getMediaItemCount();
            if (count == 0) {
                return null;
            }
            index %= count;
        }
        if (index < mDataStart || index >= mDataStart + mData.size()) {
            mData = mMediaSet.getMediaItem(index, DATA_SIZE);
            mDataStart = index;
        }
        int offset = index - mDataStart;
        return (offset < mData.size()) ? mData.get(offset) : null;
    }

    @Override
    public int findItemIndex(Path path, int hint) {
        return (mMediaSet == null) ? hint : mMediaSet.getIndexOfItem(path, hint);
    }
}
