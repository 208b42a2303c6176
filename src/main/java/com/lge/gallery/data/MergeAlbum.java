/*
 * Presents several MediaSet sources as one album whose items are a merge of the sources' items,
 * ordered by a comparator. getMediaItem starts from the nearest checkpoint in mIndex and
 * repeatedly takes the smallest head item among the sources, reading each source through its own
 * paged FetchCache. reload polls every source, and if any reports a newer version it refreshes the
 * name, operations and cover, then invalidateCache resets the pages and the checkpoints. The album
 * listens to each source and forwards their dirty signals, while subclasses supply the page size
 * and extra refresh work.
 */
package com.lge.gallery.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.ui.ResourceTexture;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.gallery.webalbum.common.CloudException;

import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class MergeAlbum extends MediaSet implements ContentListener {
    private static final String TAG = "MergeAlbum";
    protected final MediaSet[] mSources;
    /**
     * Maps a merged position to how many items of each source come before it. Key 0 comes from
     * invalidateCache, and later keys are multiples of the page size, so until invalidateCache
     * runs getMediaItem finds no start point.
     */
    protected final TreeMap<Integer, int[]> mIndex = new TreeMap<Integer, int[]>();
    /**
     * Indexed by source position, like mSources, when caching is on; otherwise empty.
     */
    private FetchCache[] mFetcher;
    protected final Comparator<MediaItem> mComparator;
    protected String mName;
    protected int mSupportedOperation;
    protected MediaItem mCoverItem;
    protected boolean mIsFirst = true;

    public MergeAlbum(Path path, Comparator<MediaItem> comparator, MediaSet[] sources,
            boolean useCache) {
        super(path, -1L);
        mSources = sources;
        mComparator = comparator;
        mName = sources.length == 0 ? "" : sources[0].getName();

        // -1 has every bit set, so the AND keeps only bits that all sources share, e.g. 0b0110 &
        // 0b0011 = 0b0010; with no sources the result is 0.
        int supportedOp = sources.length == 0 ? 0 : -1;
        for (MediaSet set : mSources) {
            // Registering here routes each source's changes to onContentDirty.
            set.addContentListener(this);
            supportedOp &= set.getSupportedOperations();
        }
        mSupportedOperation = supportedOp;

        if (useCache) {
            mFetcher = new FetchCache[mSources.length];
            for (int i = 0, n = mSources.length; i < n; i++) {
                mFetcher[i] = new FetchCache(mSources[i], getCachePageSize());
            }
        } else {
            mFetcher = new FetchCache[0];
        }
    }

    public MergeAlbum(Path path, Comparator<MediaItem> comparator, MediaSet[] sources) {
        this(path, comparator, sources, true);
    }

    /**
     * Repeats the constructor's derivation after a reload, since source names and operations may
     * have changed.
     */
    private void updateData() {
        int supportedOp = mSources.length == 0 ? 0 : -1;
        for (MediaSet set : mSources) {
            supportedOp &= set.getSupportedOperations();
        }
        mSupportedOperation = supportedOp;
        mName = mSources.length == 0 ? "" : mSources[0].getName();
        updateFurtherData();
    }

    protected abstract void updateFurtherData();

    protected abstract int getCachePageSize();

    /**
     * Drops every page and checkpoint, then reseeds position 0 with a zero-filled array: before
     * any merged item, no source has been consumed.
     */
    protected void invalidateCache() {
        for (int i = 0, n = mFetcher.length; i < n; i++) {
            mFetcher[i].invalidate();
        }
        mIndex.clear();
        mIndex.put(0, new int[mFetcher.length]);
    }

    @Override
    public int getMediaItemCount() {
        return getTotalMediaItemCount();
    }

    @Override
    public long getMediaItemSize() {
        return getTotalMediaItemSize();
    }

    /**
     * Holds one page of a single source's items starting at mStartPos, behind a SoftReference so
     * the garbage collector may drop it under memory pressure.
     */
    private static class FetchCache {
        private MediaSet mBaseSet;
        private final int PAGE_SIZE;
        private SoftReference<ArrayList<MediaItem>> mCacheRef;
        private int mStartPos;

        public FetchCache(MediaSet baseSet, int pagesize) {
            mBaseSet = baseSet;
            PAGE_SIZE = pagesize;
        }

        public void invalidate() {
            mCacheRef = null;
        }

        public MediaItem getItem(int index) {
            ArrayList<MediaItem> cache = null;
            boolean needLoading = false;
            SoftReference<ArrayList<MediaItem>> cacheRef = mCacheRef;
            // Loads a new page when there is none, the index falls outside [mStartPos, mStartPos +
            // PAGE_SIZE), or the page was collected. With page size 64 and start 128, index 191
            // hits and 192 loads a page starting at 192.
            if (cacheRef == null || index < mStartPos || index >= mStartPos + PAGE_SIZE) {
                needLoading = true;
            } else {
                cache = cacheRef.get();
                if (cache == null) {
                    needLoading = true;
                }
            }
            if (needLoading) {
                cache = mBaseSet.getMediaItem(index, PAGE_SIZE);
                mCacheRef = new SoftReference<ArrayList<MediaItem>>(cache);
                mStartPos = index;
            }
            // A page shorter than requested (the end of the source) yields null past its size,
            // which the merge reads as that source being exhausted.
            synchronized (cache) {
                int i = index - mStartPos;
                return (i >= 0 && i < cache.size()) ? cache.get(i) : null;
            }
        }
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        // Keys at or below start; lastKey is the closest checkpoint the merge can resume from.
        SortedMap<Integer, int[]> head = mIndex.headMap(start + 1);

        int markPos;
        try {
            markPos = head.lastKey().intValue();
        } catch (NoSuchElementException element) {
            Log.e(TAG, "Out of Data elements");
            return items;
        }

        int[] subPos = head.get(markPos);
        if (subPos == null) {
            return items;
        }
        // Works on a copy so advancing positions does not change the stored checkpoint.
        subPos = subPos.clone();
        MediaItem[] slot = new MediaItem[mSources.length];
        for (int i = 0, n = slot.length; i < n; i++) {
            slot[i] = mFetcher[i].getItem(subPos[i]);
        }

        // Merging runs from the checkpoint, but only positions from start onward are kept. With
        // page size 50, start 130 and count 30, it resumes at 100, skips 100 to 129, returns 130
        // to 159, and stores checkpoint 150 on the way.
        for (int index = markPos; index < start + count; index++) {
            int k = -1;
            for (int i = 0, n = slot.length; i < n; i++) {
                if (slot[i] == null) {
                    continue;
                }
                // pick the index of the slot holding the smallest item
                if (k == -1 || mComparator.compare(slot[i], slot[k]) < 0) {
                    k = i;
                }
            }
            // Every source is exhausted, so fewer than count items come back.
            if (k == -1) {
                break;
            }
            // Source k has now given up one more item, so the next read from it moves forward.
            subPos[k]++;
            if (index >= start) {
                items.add(slot[k]);
            }
            slot[k] = mFetcher[k].getItem(subPos[k]);
            int serial = index + 1;
            // Stored after the advance, so the entry describes the state at the start of position
            // index + 1.
            if (serial % getCachePageSize() == 0) {
                mIndex.put(index + 1, subPos.clone());
            }

        }
        return items;
    }

    public ArrayList<MediaSet> getImageMediaSubset() {
        ArrayList<MediaSet> sets = new ArrayList<MediaSet>();
        for (MediaSet set : mSources) {
            // Sources count as image sets when their path string contains "/image".
            if (set.getPath().toString().contains("/image")) {
                sets.add(set);
            }
        }
        return sets;
    }

    public int getImageItemCount(boolean includeSubSet) {
        int count = 0;
        for (MediaSet set : mSources) {
            if (set.getPath().toString().contains("/image")) {
                // includeSubSet chooses the total count over the set's direct count.
                if (includeSubSet)
                    count += set.getTotalMediaItemCount();
                else
                    count += set.getMediaItemCount();
            }
        }
        return count;
    }

    @Override
    public int getTotalMediaItemCount() {
        int count = 0;
        for (MediaSet set : mSources) {
            count += set.getTotalMediaItemCount();
        }
        return count;
    }

    @Override
    public long getTotalMediaItemSize() {
        long count = 0;
        for (MediaSet set : mSources) {
            count += set.getTotalMediaItemSize();
        }
        return count;
    }

    @Override
    public String getName() {
        return mName;
    }

    private void clearCovers() {
        mCoverItem = null;
    }

    @Override
    public ArrayList<MediaItem> getCoverItems(int threadNum) {
        // Thread counts above 1, or a missing first source, defer to the superclass; otherwise the
        // single merged cover is returned.
        if (mSources.length == 0 || mSources[0] == null || threadNum > 1) {
            return super.getCoverItems(threadNum);
        }

        ArrayList<MediaItem> items = new ArrayList<MediaItem>();

        MediaItem item = getCoverMediaItem();
        if (item != null) {
            items.add(item);
        }
        return items;

    }

    @Override
    public MediaItem getCoverMediaItem() {
        if (mSources.length == 0 || mSources[0] == null) {
            return super.getCoverMediaItem();
        }
        // The chosen cover is reused until a dirty reload clears it.
        if (mCoverItem != null) {
            return mCoverItem;
        }

        MediaItem item = null;
        // The first non-null source cover seeds the choice. With FOCUS_LATEST_IMAGE the latest
        // date wins; otherwise the cover the comparator orders first wins.
        for (MediaSet set : mSources) {
            if (item == null) {
                item = set.getCoverItem();
                continue;
            }
            MediaItem setItem = set.getCoverItem();
            if (LGConfig.Feature.FOCUS_LATEST_IMAGE) {
                if (setItem != null
                        && (item.getDateInMs() < setItem.getDateInMs())) {
                    item = setItem;
                }
            } else {
                if (setItem != null && mComparator.compare(item, setItem) > 0) {
                    item = setItem;
                }
            }
        }

        if (item != null) {
            mCoverItem = item;
            return item;
        }
        return super.getCoverMediaItem();
    }

    @Override
    public long reload() {
        boolean dirty = false;
        for (int i = 0, n = mSources.length; i < n; i++) {
            // Every source is reloaded with no early exit, so each refreshes even after one is
            // found newer than this album's version.
            if (mSources[i].reload() > mDataVersion) {
                dirty = true;
            }
        }

        if (dirty) {
            // A new version first, then the cover, name and operations are cleared and recomputed
            // before the pages and checkpoints reset, so the next getMediaItem merges fresh data.
            mDataVersion = nextVersionNumber();
            clearCovers();
            updateData();
            invalidateCache();
        }
        mIsFirst = false;
        return mDataVersion;
    }

    @Override
    public void onContentDirty() {
        // Only forwarded; the merged state is rebuilt on the next reload.
        notifyContentChanged();
    }

    @Override
    public int getSupportedOperations() {
        return mSupportedOperation;
    }

    @Override
    public int getLGESupportedOperations() {
        // Computed on each call rather than cached, and stays -1 when there are no sources, unlike
        // mSupportedOperation.
        int outSupport = -1;
        for (MediaSet set : mSources) {
            outSupport &= set.getLGESupportedOperations();
        }
        return outSupport;
    }

    @Override
    public void delete() throws NotEnoughSpaceException, FileNotFoundException,
            CloudException {
        // Sources are handled in order; an exception from one stops the rest.
        for (MediaSet set : mSources) {
            set.delete();
        }
    }

    @Override
    public void rotate(int degrees) {
        for (MediaSet set : mSources) {
            set.rotate(degrees);
        }
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public Drawable getIcon(Context context) {
        // Needs at least one source, or indexing element 0 throws.
        return mSources[0].getIcon(context);
    }

    @Override
    public ResourceTexture getCoverIcon(Context context) {
        return mSources[0].getCoverIcon(context);
    }

    @Override
    public int getSourceType() {
        return mSources[0].getSourceType();
    }

    @Override
    public boolean hasCachedCover() {
        boolean has = false;
        // True as soon as any source reports a cached cover.
        for (MediaSet set : mSources) {
            if(set.hasCachedCover() == true) {
                has = true;
                break;
            }
        }
        return has;
    }
}
