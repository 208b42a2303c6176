/*
 * Splits each album's media items into fixed-size groups, one per cover, and loads a composite
 * thumbnail for each group in the background. setCoverEntry cancels any pending job for the entry
 * and submits a GroupCoverEntryAsyncLoader, which groups the items with getGroupCoverItems,
 * reports the cover count, and then builds GroupCoverEntry objects in loadCoverEntry. Each cover
 * carries a CRC-64 data version computed from its items' paths, modification times, rotations and
 * validity, so an old cover with the same version and orientation is reused instead of reloaded.
 * New covers get a GroupCoverLoader that requests the group thumbnail through the limited pool and
 * reports the bitmap with its slot and group index.
 */
package com.lge.gallery.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.common.Utils;
import com.lge.gallery.data.MediaItemInfo;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.JobLimiter;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.util.ViewUtils;

import java.util.ArrayList;

public class LocalTimeBasedAlbumSetSlidingWindow extends AlbumSetSlidingWindow {
    private static final String TAG = "LocalTimeBasedAlbumSetSlidingWindow";

    public LocalTimeBasedAlbumSetSlidingWindow(GalleryActivity activity,
            AlbumLabelMaker.LabelSpec labelSpec, AlbumSetViewModel source, int cacheSize) {
        this(activity, labelSpec, source, cacheSize, false);
    }

    public LocalTimeBasedAlbumSetSlidingWindow(GalleryActivity activity,
            AlbumLabelMaker.LabelSpec labelSpec, AlbumSetViewModel source, int cacheSize,
            boolean useSpecificSizeThumbnail) {
        super(activity, labelSpec, source, cacheSize, useSpecificSizeThumbnail);
    }

    @Override
    protected void setCoverEntry(AlbumSetEntry entry, MediaSet album, int index) {
        // A null album only clears the covers; no background job is started.
        if (album == null) {
            entry.covers = null;
        } else {
            // Cancelling the earlier job keeps it from publishing covers for an album this entry
            // no longer shows.
            if (entry.mEntryLoader != null) {
                entry.mEntryLoader.cancel();
            }
            entry.mEntryLoader = mThreadPool.submit(new GroupCoverEntryAsyncLoader(entry, album, index));
        }
    }

    @Override
    protected void loadCoverEntry(ThreadPool.JobContext jc, AlbumSetEntry entry, MediaSet album, int total,
            int index) {
        // Nothing can be built until the async loader has filled groupCoverItemInfos.
        if (entry == null || entry.groupCoverItemInfos == null || jc == null) {
            return;
        }
        // Orientation takes part in the reuse check because the group column and row counts are
        // read per orientation.
        boolean isPortrait = !ViewUtils.isLandscape((Activity)mActivity);
        // Covers are collected here and only published to entry.covers at the end, so a cancelled
        // pass leaves the previous covers untouched.
        CoverEntry[] covers = new GroupCoverEntry[entry.groupCoverItemInfos.length];
        for(int i = 0; i < covers.length; i++) {
            if (jc.isCancelled()) {
                Log.d(TAG, "Loading cover entry is interrupted");
                break;
            }
            // Zero means not yet computed; the version is computed up front only when an old cover
            // exists at this position to compare with.
            long dataVersion = 0;
            if(entry.covers != null && entry.covers.length > i) {
                dataVersion = getDataVersion(entry.groupCoverItemInfos[i]);
            }
            // getDataVersion returns -1 for a null or empty group, which leaves this position null
            // in the new array.
            if(dataVersion == -1) {
                continue;
            }
            // Reuse needs a nonzero version equal to the old cover's and the same orientation; for
            // example, a changed rotation of one item alters the key string and so the CRC,
            // forcing a new cover.
            if(dataVersion != 0 && dataVersion == entry.covers[i].dataVersion
                    && isPortrait == entry.covers[i].isPortrait) {
                Log.d(TAG, "cover data version is matched, re-use cover entry.");
                covers[i] = entry.covers[i];
            } else {
                GroupCoverEntry cover = new GroupCoverEntry();
                covers[i] = cover;
                cover.itemInfos = entry.groupCoverItemInfos[i];
                // With no old cover to compare, the version is computed here so every new cover
                // still stores one for later reuse checks.
                if (dataVersion == 0) {
                    dataVersion = getDataVersion(cover.itemInfos);
                }
                cover.dataVersion = dataVersion;
                cover.rotation = 0;
                cover.slotIndex = index;
                cover.subIndex = i;
                cover.album = album;
                cover.isPortrait = isPortrait;
                recycle(cover);
                // Checked again before the loader is built, so a cancelled pass stops here and its
                // partial array is never published.
                if (jc.isCancelled()) {
                    Log.d(TAG, "Loading cover entry is interrupted");
                    break;
                }
                cover.mLoader = new GroupCoverLoader(mThreadPool, mBitmapLoaderListener,
                        index, album, cover.itemInfos, cover.dataVersion, i,
                        mLimitedThreadPool, isPortrait);
            }
        }
        if (!jc.isCancelled()) {
            entry.covers = covers;
        }
    }

    /**
     * Cuts the item list into consecutive groups of col * row items, the last one holding the
     * remainder. With 4 columns and 2 rows the container size is 8; 19 items give ceil(19 / 8) = 3
     * groups starting at 0, 8 and 16 with sizes 8, 8 and 3.
     */
    private ArrayList<MediaItemInfo>[] getGroupCoverItems(MediaSet album) {
        boolean isPortrait = !ViewUtils.isLandscape((Activity)mActivity);
        int col = album.getGroupColumnCount(isPortrait);
        int row = album.getGroupLimitedRowCount(isPortrait);
        int wholeCount = album.getTotalMediaItemCount();
        int containerSize = col * row;
        int groupNums = (int)Math.ceil((double)wholeCount/containerSize);
        ArrayList<MediaItemInfo>[] itemInfos = new ArrayList[groupNums];
        ArrayList<MediaItemInfo> mediaItems = album.getMediaItemInfos();
        Log.d(TAG,"getMediaItemCount:"+wholeCount+", getMediaItem:"+mediaItems.size());
        // The reported total can differ from the list actually returned; the list size wins so
        // every subList range stays inside the list.
        if (wholeCount != mediaItems.size()) {
            Log.w(TAG, "MediaItem count mismatched");
            wholeCount = mediaItems.size();
            // regroup using the actual number of items
            groupNums = (int)Math.ceil((double)wholeCount/containerSize);
            itemInfos = new ArrayList[groupNums];
        }
        for(int i = 0; i < groupNums; i++) {
            int remained = wholeCount - i * containerSize;
            int start = i * containerSize;
            int subNum = remained > containerSize ? containerSize : remained;
            itemInfos[i] = new ArrayList<MediaItemInfo>(mediaItems.subList(start, start + subNum));
            Log.d(TAG,"group:"+i+", start:"+(start)+", size:"+subNum);
        }
        return itemInfos;
    }

    /**
     * Joins each item's path, modification time in seconds, rotation and validity flag, each
     * followed by a separator character, into one key and hashes it with Utils.crc64Long. Any
     * change in those fields, in group membership or in item order changes the key. A null or
     * empty list yields -1, which loadCoverEntry treats as no cover.
     */
    protected long getDataVersion(ArrayList<MediaItemInfo> items) {
        long dataVersion = -1;
        if (items != null && items.size() != 0) {
            Context mContext = mActivity.getAndroidContext();
            StringBuffer keyString = new StringBuffer();
            for(MediaItemInfo info : items) {
                keyString.append(info.mFilePath);
                keyString.append("?");
                keyString.append(info.mDateModifiedInSec);
                keyString.append("+");
                keyString.append(info.mRotation);
                keyString.append("*");
                keyString.append(info.isValid(mContext) ? "1" : "0");
                keyString.append("#");
            }
            dataVersion = Utils.crc64Long(GalleryUtils.getBytes(keyString.toString()));
        }
        return dataVersion;
    }

    @Override
    protected void initializeCoverLoader(CoverEntry cover) {
        // Only group covers are handled; the loader is rebuilt from the fields loadCoverEntry
        // stored on the cover, including its sub-index and orientation.
        if (cover instanceof GroupCoverEntry) {
            recycle(cover);
            ArrayList<MediaItemInfo> itemInfos = ((GroupCoverEntry)cover).itemInfos;
            cover.mLoader = new GroupCoverLoader(mThreadPool, mBitmapLoaderListener, cover.slotIndex,
                    cover.album, itemInfos, cover.dataVersion, cover.subIndex,
                    mLimitedThreadPool, cover.isPortrait);
        }
    }

    /**
     * Loads the composite thumbnail of one group of items and passes it to the listener tagged
     * with the slot index and the group index.
     */
    static class GroupCoverLoader extends BitmapLoader {
        private static final String TAG = "GroupCoverLoader";
        protected final ThreadPool mThreadPool;
        protected final ArrayList<MediaItemInfo> mMediaItemInfos;
        protected final long mDataVersion;
        protected final int mSlotIndex;
        private int mIndex;
        private BitmapListener mListener;
        private final MediaSet mMediaSet;
        private JobLimiter mLimitedPool;
        private boolean mIsPortrait;

        public GroupCoverLoader(ThreadPool threadPool,
                BitmapListener listener, int slotIndex, MediaSet mediaSet,
                ArrayList<MediaItemInfo> items, long dataVersion, int index,
                JobLimiter limitedPool, boolean isPortrait) {
            mThreadPool = threadPool;
            mMediaItemInfos = items;
            mDataVersion = dataVersion;
            mSlotIndex = slotIndex;
            mIndex = index;
            mListener = listener;
            mMediaSet = mediaSet;
            mLimitedPool = limitedPool;
            mIsPortrait = isPortrait;
        }

        /**
         * The job goes to mLimitedPool, not mThreadPool, and also passes the album's total item
         * count to requestGroupThumbnail.
         */
        @Override
        protected Future<Bitmap> submitBitmapTask(FutureListener<Bitmap> l) {
            Log.d(TAG,"submitBitmapTask, mSlotIndex:"+mSlotIndex+", mIndex:"+mIndex+", mMediaItemInfos.size():"+mMediaItemInfos.size());
            return mLimitedPool.submit(
                    mMediaSet.requestGroupThumbnail(mMediaItemInfos, mDataVersion,
                            mIsPortrait, mMediaSet.getTotalMediaItemCount()), l);
        }

        @Override
        protected void onLoadComplete(Bitmap bitmap) {
            Log.d(TAG,"onLoadComplete, mSlotIndex:"+mSlotIndex+", mIndex:"+mIndex);
            if (mListener != null) {
                LoadedData data = new LoadedData();
                data.bitmap = getBitmap();
                // A null bitmap from a cancelled or recycled loader is dropped, while a null from
                // a finished load is still reported to the listener.
                if (data.bitmap == null && (isCanceled() || isRecycled())) {
                    return;
                }
                data.slotIndex = mSlotIndex;
                // position carries the group index so the listener can match the bitmap to the
                // sub-cover; mediaItem stays null because the cover stands for a whole group.
                data.position = mIndex;
                data.mediaItem = null;
                mListener.onLoadComplete(data);
            }
        }

    }

    private class GroupCoverEntryAsyncLoader extends CoverEntryAsyncLoader {
        public GroupCoverEntryAsyncLoader(AlbumSetEntry entry, MediaSet album, int index) {
            super(entry, album, index);
        }

        /**
         * Runs in the thread pool: groups the items, stores and announces the cover count before
         * any cover is loaded, then builds the covers and refreshes image requests unless
         * cancelled.
         */
        @Override
        public Void run(ThreadPool.JobContext jc) {
            if (!jc.isCancelled()) {
                mAlbumSetEntry.groupCoverItemInfos = getGroupCoverItems(mAlbum);
                int total = mAlbumSetEntry.groupCoverItemInfos == null ? 0 : mAlbumSetEntry.groupCoverItemInfos.length;
                // Zero groups means the album has no items; covers are cleared and coverCount
                // keeps its old value.
                if (total == 0) {
                    mAlbumSetEntry.covers = null;
                } else {
                    mAlbumSetEntry.coverCount = total;
                    notifyOnSetCoverCount(total);
                    loadCoverEntry(jc, mAlbumSetEntry, mAlbum, mAlbumSetEntry.coverCount, mSlotIndex);
                    if (!jc.isCancelled()) {
                        updateAllImageRequests();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Keeps the items of its group so initializeCoverLoader can rebuild the loader without
     * regrouping the album.
     */
    public static class GroupCoverEntry extends CoverEntry {
        public ArrayList<MediaItemInfo> itemInfos;
    }
}
