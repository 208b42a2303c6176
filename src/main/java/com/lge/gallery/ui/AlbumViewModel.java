package com.lge.gallery.ui;

import com.lge.gallery.app.LimitedAlbumDataAdapter;

/**
 * Album data: the media items of one set, with sub adapters over parts of it addressed by their
 * start and end index.
 */
public interface AlbumViewModel extends DataModelEx {
    public LimitedAlbumDataAdapter getSubDataAdapter(int start, int end);

    public void removeSubDataAdapter(int start, int end);
}
