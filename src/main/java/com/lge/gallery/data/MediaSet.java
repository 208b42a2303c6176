package com.lge.gallery.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.lge.gallery.util.ThreadPool;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * A set of media: items (getMediaItem) and sub-sets (getSubMediaSet), loaded by reload(), which
 * returns a data version that grows when the content changed. Listeners hear of changes through
 * notifyContentChanged.
 */
public abstract class MediaSet extends MediaObject {

    public static final int INDEX_NOT_FOUND = -1;

    /**
     * Number of items fetched in one call while looking for an item.
     */
    private static final int MEDIAITEM_BATCH_FETCH_COUNT = 500;

    protected int mBucketId;
    /**
     * Whether the set is one of the albums the user prefers, null until known.
     */
    protected Boolean mIsPreferredAlbum;
    /**
     * Set by stopReload; a reload in progress checks it to end early.
     */
    protected volatile boolean mStopReload;

    private MediaItem mCachedCoverItem;

    private final WeakHashMap<ContentListener, Object> mListeners =
            new WeakHashMap<ContentListener, Object>();

    public MediaSet(Path path, long version) {
        super(path, version);
    }

    /**
     * Lets a set loader stop early: a set gives up a request once cancel was requested.
     */
    public static class Options {
        private volatile boolean mCancelRequested;

        public void requestCancel() {
            mCancelRequested = true;
        }

        public boolean isCancelRequested() {
            return mCancelRequested;
        }
    }

    public interface ItemConsumer {
        void consume(int index, MediaItem item);
    }

    public abstract String getName();

    /**
     * Loads the content again if it changed and returns the data version.
     */
    public abstract long reload();

    public int getMediaItemCount() {
        return 0;
    }

    /**
     * Items start to start + count - 1; fewer near the end.
     */
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return new ArrayList<MediaItem>();
    }

    public ArrayList<MediaItem> getMediaItem(int start, int count, Options options) {
        return getMediaItem(start, count);
    }

    public int getSubMediaSetCount() {
        return 0;
    }

    public MediaSet getSubMediaSet(int index) {
        throw new IndexOutOfBoundsException();
    }

    public int getSubMediaSetItemCount(int index) {
        return getSubMediaSet(index).getMediaItemCount();
    }

    /**
     * The items of this set and of all its sub-sets.
     */
    public int getTotalMediaItemCount() {
        int total = getMediaItemCount();
        for (int i = 0, n = getSubMediaSetCount(); i < n; i++) {
            total += getSubMediaSet(i).getTotalMediaItemCount();
        }
        return total;
    }

    /**
     * Size in bytes of the items of this set.
     */
    public long getMediaItemSize() {
        return 0;
    }

    public long getTotalMediaItemSize() {
        long total = getMediaItemSize();
        for (int i = 0, n = getSubMediaSetCount(); i < n; i++) {
            total += getSubMediaSet(i).getTotalMediaItemSize();
        }
        return total;
    }

    public int getVideoItemCount() {
        return 0;
    }

    public int getBucketId() {
        return mBucketId;
    }

    public boolean isLeafAlbum() {
        return false;
    }

    /**
     * The first item, else the cover of the first sub-set that has one.
     */
    public MediaItem getCoverMediaItem() {
        ArrayList<MediaItem> items = getMediaItem(0, 1);
        if (items.size() > 0) {
            return items.get(0);
        }
        for (int i = 0, n = getSubMediaSetCount(); i < n; i++) {
            MediaItem cover = getSubMediaSet(i).getCoverMediaItem();
            if (cover != null) {
                return cover;
            }
        }
        return null;
    }

    /**
     * The cover given by setCoverItem, else the cover of the content.
     */
    public MediaItem getCoverItem() {
        MediaItem cover = mCachedCoverItem;
        return (cover != null) ? cover : getCoverMediaItem();
    }

    /**
     * Keeps a cover found by a set that shows this one, so it is not looked up again.
     */
    public void setCoverItem(MediaItem item) {
        mCachedCoverItem = item;
    }

    public boolean hasCachedCover() {
        return mCachedCoverItem != null;
    }

    public ArrayList<MediaItem> getCoverItems(int count) {
        return getMediaItem(0, count);
    }

    /**
     * Whether the album set view shows several covers of this set instead of one.
     */
    public boolean isSupportedFocusingSubItem() {
        return false;
    }

    /**
     * Index of the item of the path, looked for around hint first, or INDEX_NOT_FOUND.
     */
    public int getIndexOfItem(Path path, int hint) {
        int start = Math.max(0, hint - MEDIAITEM_BATCH_FETCH_COUNT / 2);
        ArrayList<MediaItem> list = getMediaItem(start, MEDIAITEM_BATCH_FETCH_COUNT);
        int index = getIndexOf(path, list);
        if (index != INDEX_NOT_FOUND) {
            return start + index;
        }

        start = (start == 0) ? MEDIAITEM_BATCH_FETCH_COUNT : 0;
        list = getMediaItem(start, MEDIAITEM_BATCH_FETCH_COUNT);
        while (true) {
            index = getIndexOf(path, list);
            if (index != INDEX_NOT_FOUND) {
                return start + index;
            }
            if (list.size() < MEDIAITEM_BATCH_FETCH_COUNT) {
                return INDEX_NOT_FOUND;
            }
            start += MEDIAITEM_BATCH_FETCH_COUNT;
            list = getMediaItem(start, MEDIAITEM_BATCH_FETCH_COUNT);
        }
    }

    private static int getIndexOf(Path path, ArrayList<MediaItem> list) {
        for (int i = 0, n = list.size(); i < n; i++) {
            MediaItem item = list.get(i);
            if (item != null && item.mPath == path) {
                return i;
            }
        }
        return INDEX_NOT_FOUND;
    }

    public void addContentListener(ContentListener listener) {
        synchronized (mListeners) {
            mListeners.put(listener, null);
        }
    }

    public void removeContentListener(ContentListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public void notifyContentChanged() {
        ArrayList<ContentListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<ContentListener>(mListeners.keySet());
        }
        for (ContentListener listener : listeners) {
            listener.onContentDirty();
        }
    }

    /**
     * Asks a reload running on another thread to end early.
     */
    public void stopReload() {
        mStopReload = true;
    }

    /**
     * Takes the selection a page hands over ("media-item-path"...).
     */
    public void addSelectedList(Bundle data) {
    }

    public boolean isAvailable(Context context) {
        return true;
    }

    /**
     * Called when the set is chosen in the navigation drawer.
     */
    public void onDrawerSelected() {
    }

    public String getDateString() {
        return null;
    }

    public ArrayList<Path> getHighlightPaths() {
        return new ArrayList<Path>();
    }

    public boolean isPreferredAlbum() {
        return mIsPreferredAlbum != null && mIsPreferredAlbum;
    }

    public void setPreferredAlbum(boolean isPreferred) {
    }

    // Grouped (timestamp) layout: a set drawn as a block of rows of thumbnails.

    public int getGroupColumnCount(boolean isPortrait) {
        return 1;
    }

    public int getGroupRowCount(boolean isPortrait) {
        return 0;
    }

    public int getGroupLimitedRowCount(boolean isPortrait) {
        return getGroupRowCount(isPortrait);
    }

    public int getMediaSetHeight(boolean isPortrait, int width) {
        return 0;
    }

    public int getSubMediaSetHeight(int index, boolean isPortrait, int width) {
        return getSubMediaSet(index).getMediaSetHeight(isPortrait, width);
    }

    /**
     * Whether requestGroupThumbnail draws the thumbnails of the block as one bitmap.
     */
    public boolean isGroupThumbnailSupported() {
        return false;
    }

    public ThreadPool.Job<Bitmap> requestGroupThumbnail(ArrayList<MediaItemInfo> mediaItemInfos,
            long version, boolean isPortrait, int minThCount) {
        return null;
    }

    public ArrayList<MediaItemInfo> getMediaItemInfos() {
        return new ArrayList<MediaItemInfo>();
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        details.addDetail(1, getName());
        return details;
    }
}
