package com.lge.gallery.webalbum.common;

import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.MergeAlbum;
import com.lge.gallery.data.Path;

import java.util.Comparator;

/**
 * A merge album over the image and video albums of one cloud folder. It belongs to the account of
 * its albums: a new cloud info is handed on to each of them.
 */
public class CloudMergeAlbum extends MergeAlbum implements ICloudAlbum {
    // Cloud folders are read in pages of this many items from each album.
    private static final int CACHE_PAGE_SIZE = 0xFFF;

    public CloudMergeAlbum(Path path, Comparator<MediaItem> comparator, MediaSet[] sources) {
        super(path, comparator, sources);
    }

    @Override
    protected int getCachePageSize() {
        return CACHE_PAGE_SIZE;
    }

    @Override
    protected void updateFurtherData() {
    }

    /**
     * The cloud info of the first album that has one.
     */
    @Override
    public CloudInfo getCloudInfo() {
        for (MediaSet set : mSources) {
            if (set instanceof ICloudObject) {
                return ((ICloudObject) set).getCloudInfo();
            }
        }
        return null;
    }

    @Override
    public void updateCloudInfo(CloudInfo cloudInfo) {
        for (MediaSet set : mSources) {
            if (set instanceof ICloudAlbum) {
                ((ICloudAlbum) set).updateCloudInfo(cloudInfo);
            }
        }
    }
}
