/*
 * Merges remote source albums and uses a large cache page. Its details add the total item size and
 * a title copied from the first source. Renames and change-marking are passed on to every source.
 * Each source must be a RemoteAlbum, or the casts in updateAlbumName and fakeChange throw
 * ClassCastException.
 */
package com.lge.gallery.smartshare;

import com.lge.gallery.data.MediaDetails;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.MergeAlbum;
import com.lge.gallery.data.Path;

import java.util.Comparator;

public class RemoteMergeAlbum extends MergeAlbum {

    public RemoteMergeAlbum(Path path, Comparator<MediaItem> itemComparator, MediaSet[] sources) {
        super(path, itemComparator, sources);
    }

    @Override
    protected int getCachePageSize() {
        // 0xFFF is 4095 items per cache page.
        return 0xFFF;
    }

    @Override
    protected void updateFurtherData() {
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();

        // 17: total size of the merged items, 1: title taken from the first source
        details.addDetail(17, getTotalMediaItemSize());
        // Indexing mSources[0] requires the album to have at least one source.
        MediaDetails subMediaDetail = mSources[0].getDetails();
        details.addDetail(1, subMediaDetail
                .getDetail(1));

        return details;
    }

    public void updateAlbumName(String name) {
        for (MediaSet mediaSet : mSources) {
            RemoteAlbum album = (RemoteAlbum) mediaSet;
            album.updateAlbumName(name);
        }
    }

    public void fakeChange() {
        for (MediaSet mediaSet : mSources) {
            RemoteAlbum album = (RemoteAlbum) mediaSet;
            album.fakeChange();
        }
    }
}
