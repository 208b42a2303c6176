/*
 * Presents one time key's image and video albums as a single album, summing their counts and
 * taking grid layout and name from the first source. It caches the combined item count and the
 * portrait and landscape row counts. setMediaItemCount, called by the album set when it reuses
 * this album, pushes new counts into the sources and recomputes both.
 */
package com.lge.gallery.data;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.util.TimestampConstants;

import java.util.Comparator;

public class LocalTimeBasedMergeAlbum extends LocalTimeBasedUnifiedAlbum {

    private int mItemCount;

    private int mRowsInPortrait;

    private int mRowsInLandscape;

    public LocalTimeBasedMergeAlbum(GalleryApp application, int installID, Path path,
            Comparator<MediaItem> comparator, MediaSet[] sources, String whereArg,
            TimestampConstants.DateFormat dateFormat) {
        super(application, installID, path, comparator, sources, whereArg, dateFormat);
        // The count is set before calculateRows, which derives the rows from it.
        mItemCount = getMediaItemCount();
        calculateRows(mItemCount);
    }

    @Override
    public int getGroupColumnCount(boolean isPortrait) {
        return mSources[0].getGroupColumnCount(isPortrait);
    }

    @Override
    public int getGroupRowCount(boolean isPortrait) {
        return isPortrait ? mRowsInPortrait : mRowsInLandscape;
    }

    @Override
    public int getGroupLimitedRowCount(boolean isPortrait) {
        return mSources[0].getGroupLimitedRowCount(isPortrait);
    }

    @Override
    public int getMediaSetHeight(boolean isPortrait, int width) {
        // Cells are square: each is width / columns wide and as tall, so width 1080 with 4 columns
        // gives 270, and 3 rows give a height of 810.
        int columnCount = getGroupColumnCount(isPortrait);
        int width_col = width / columnCount;
        int height = getGroupRowCount(isPortrait) * width_col;
        return height;
    }

    @Override
    public int getMediaItemCount() {
        // Zero means not yet computed, so an empty album re-sums its sources on every call.
        if (mItemCount == 0) {
            int itemCount = 0;
            int size = mSources.length;
            for (int i = 0; i < size; i++) {
                itemCount += mSources[i].getMediaItemCount();
            }
            mItemCount = itemCount;
        }
        return mItemCount;
    }

    @Override
    public int getTotalMediaItemCount() {
        return getMediaItemCount();
    }

    @Override
    public int getVideoItemCount() {
        // Not cached, unlike the total count; summed from the sources on each call.
        int itemCount = 0;
        for (MediaSet set : mSources) {
            itemCount += set.getVideoItemCount();
        }
        return itemCount;
    }

    @Override
    public boolean isSupportedFocusingSubItem() {
        return mSources[0].isSupportedFocusingSubItem();
    }

    // This method is for LocalTimeBasedAlbum
    public void setMediaItemCount(int imageCount, int videoCount) {
        // Each LocalTimeBasedAlbum source takes the image or the video count according to its
        // mIsImage flag; other sources are left unchanged.
        int size = mSources.length;
        for (int i = 0; i < size; i++) {
            if (mSources[i] instanceof LocalTimeBasedAlbum) {
                LocalTimeBasedAlbum album = (LocalTimeBasedAlbum) mSources[i];
                album.setMediaItemCount(album.mIsImage ? imageCount : videoCount);
            }
        }
        mItemCount = imageCount + videoCount;
        calculateRows(mItemCount);
    }

    private void calculateRows(int itemCount) {
        // Rows round up, so 10 items in 4 columns need 3 rows. When the first source is not a
        // LocalTimeBasedAlbum, the previous row counts are kept.
        if (mSources.length > 0 && mSources[0] instanceof LocalTimeBasedAlbum) {
            LocalTimeBasedAlbum album = (LocalTimeBasedAlbum) mSources[0];
            mRowsInPortrait = (int) Math.ceil((double) itemCount / album
                    .getGroupColumnCount(true));
            mRowsInLandscape = (int) Math.ceil((double) itemCount / album
                    .getGroupColumnCount(false));
        }
    }

    @Override
    public String getName() {
        return mSources[0].getName();
    }
}
