/*
 * Shows a fixed index range of a parent AlbumViewModel as a model of its own that starts at 0:
 * local index i is read from parent index mStartIndex + i. Accessors return null when the index is
 * outside the range or the parent reports it inactive. Setting the active window registers this
 * adapter with the parent under its hash key, or unregisters it, and forwards the shifted window
 * to the parent. Nesting is not supported: getSubDataAdapter returns this adapter, and the height
 * and count queries return 0.
 */
package com.lge.gallery.app;

import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.ui.AlbumViewModel;

public class LimitedAlbumDataAdapter extends LimitedDataAdapter implements AlbumViewModel{
    private final AlbumViewModel mParentModel;

    public LimitedAlbumDataAdapter(AlbumViewModel dataAdatper, int from, int to) {
        super(from, to);
        mParentModel = dataAdatper;
    }

    @Override
    public MediaObject getMediaObject(int index) {
        if(!isActive(index)) {
            return null;
        }
        // With from = 10, local index 3 reads parent index 13.
        return mParentModel.getMediaObject(mStartIndex + index);
    }

    @Override
    public MediaItem get(int index) {
        if(!isActive(index)) {
            return null;
        }

        return mParentModel.get(mStartIndex + index);
    }

    @Override
    public int size() {
        return calculateSize();
    }

    @Override
    public int getStartIndex() {
        return mStartIndex;
    }

    @Override
    public void setActiveWindow(int start, int end) {
        super.setActiveWindow(start, end);
        // A negative start, such as NOT_INIT, detaches this adapter from the parent instead of
        // registering it.
        if(start >= 0) {
            mParentModel.registerActiveRangeProvider(mHashKey, this);
        } else {
            mParentModel.unregisterActiveRangeProvider(mHashKey);
        }
        // These values are already shifted by mStartIndex, or are both NOT_INIT when the parent
        // has no items at or after mStartIndex.
        mParentModel.setActiveWindow(mActiveStart, mActiveEnd);
    }

    @Override
    public LimitedAlbumDataAdapter getSubDataAdapter(int start, int end) {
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
        // not supported
        return 0;
    }

    @Override
    public int getMediaObjectCount(int index) {
        // not supported
        return 0;
    }


    @Override
    public MediaSet getSource() {
        return mParentModel.getSource();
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
        // Shifts the index like get but skips the isActive check.
        return mParentModel.getMediaObjectFromSource(mStartIndex + index);
    }

}
