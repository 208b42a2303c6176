/*
 * Shows a fixed index range of a parent AlbumSetViewModel as a zero-based album-set model. Each
 * local index is shifted by mStartIndex before it goes to the parent. Out-of-range or inactive
 * indexes give null, an empty cover array or INVALID_COUNT. The active window and range-provider
 * registration are forwarded as in the album adapter. Height and item count are read from the
 * parent's source MediaSet.
 */
package com.lge.gallery.app;

import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.RangeProvider;
import com.lge.gallery.ui.AlbumSetViewModel;

public class LimitedAlbumSetDataAdapter extends LimitedDataAdapter implements AlbumSetViewModel, RangeProvider {
    /**
     * Returned by getMediaItemCount for an index outside the range or inactive in the parent.
     */
    public static final int INVALID_COUNT = -1;
    private final AlbumSetViewModel mParentModel;

    public LimitedAlbumSetDataAdapter(AlbumSetViewModel dataAdatper, int from, int to) {
        super(from, to);
        mParentModel = dataAdatper;
    }

    @Override
    public MediaObject getMediaObject(int index) {
        if(!isActive(index)) {
            return null;
        }
        return mParentModel.getMediaObject(mStartIndex + index);
    }

    @Override
    public MediaItem[] getCoverItems(int index) {
        if(!isActive(index)) {
            // An empty array rather than null, so callers can iterate covers without a null check.
            return new MediaItem[0];
        }

        return mParentModel.getCoverItems(mStartIndex + index);
    }

    @Override
    public int getMediaItemCount(int index) {
        if(!isActive(index)) {
            return INVALID_COUNT;
        }

        return mParentModel.getMediaItemCount(mStartIndex + index);
    }

    @Override
    public MediaSet getMediaSet(int index) {
        if(!isActive(index)) {
            return null;
        }
        return mParentModel.getMediaSet(mStartIndex + index);
    }

    @Override
    public int size() {
        return calculateSize();
    }

    @Override
    public void setActiveWindow(int start, int end) {
        // The base class shifts the window. A negative start unregisters this adapter from the
        // parent, and the parent then gets the shifted or NOT_INIT window.
        super.setActiveWindow(start, end);
        if(start >= 0) {
            mParentModel.registerActiveRangeProvider(mHashKey, this);
        } else {
            mParentModel.unregisterActiveRangeProvider(mHashKey);
        }
        mParentModel.setActiveWindow(mActiveStart, mActiveEnd);
    }

    @Override
    public LimitedAlbumSetDataAdapter getSubDataAdapter(int start, int end) {
        // not supported
        return this;
    }

    @Override
    public void removeSubDataAdapter(int start, int end) {
        // not supported
    }

    @Override
    protected int getParentSize() {
        return mParentModel.size();
    }

    @Override
    public boolean isActive(int index) {
        if(!super.isActive(index)) {
            return false;
        }

        return mParentModel.isActive(mStartIndex + index);
    }

    @Override
    public int getMediaObjectHeight(int index, boolean isPortrait, int windowWidth) {
        // Asks the source MediaSet at the shifted index with no range check; with start 5, local 2
        // queries sub-set 7.
        return getSource().getSubMediaSetHeight(mStartIndex + index, isPortrait, windowWidth);
    }

    @Override
    public int getMediaObjectCount(int index) {
        return getSource().getSubMediaSetItemCount(mStartIndex + index);
    }

    @Override
    public MediaSet getSource() {
        return mParentModel.getSource();
    }

    @Override
    public MediaItem get(int index) {
        MediaObject object = getMediaObject(index);
        // instanceof is false for null, so an inactive index also yields null.
        return object instanceof MediaItem? (MediaItem)object : null;
    }

    @Override
    public int getStartIndex() {
        return mStartIndex;
    }

    @Override
    public void setVisibleSlotMaxCount(int visibleSlotCount) {
        mParentModel.setVisibleSlotMaxCount(visibleSlotCount);
    }

    @Override
    public long getDataVersion() {
        return mParentModel.getDataVersion();
    }

    @Override
    public MediaObject getMediaObjectFromSource(int index) {
        return mParentModel.getMediaObjectFromSource(mStartIndex + index);
    }


}
