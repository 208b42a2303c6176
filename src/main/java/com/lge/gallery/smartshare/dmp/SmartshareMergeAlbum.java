package com.lge.gallery.smartshare.dmp;

import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.smartshare.RemoteMergeAlbum;

import java.util.Comparator;

/**
 * The images and videos of one media server, "/smartshare/all/serverId", merged in date order.
 */
public class SmartshareMergeAlbum extends RemoteMergeAlbum {
    public SmartshareMergeAlbum(Path path, Comparator<MediaItem> comparator, MediaSet[] sources) {
        super(path, comparator, sources);
    }
}
