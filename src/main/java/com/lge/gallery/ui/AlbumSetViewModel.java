/*
 * Model behind album-set grids. For each index it gives the media set, its cover items and its
 * item count. For each index and sub-index it gives a limited sub-adapter, which
 * removeSubDataAdapter can remove again.
 */
package com.lge.gallery.ui;

import com.lge.gallery.app.LimitedAlbumSetDataAdapter;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;

public interface AlbumSetViewModel extends DataModelEx {
    public MediaSet getMediaSet(int index);
    public MediaItem[] getCoverItems(int index);
    public int getMediaItemCount(int index);
    public abstract LimitedAlbumSetDataAdapter getSubDataAdapter(int index, int subIndex);
    public abstract void removeSubDataAdapter(int index, int subIndex);
}
