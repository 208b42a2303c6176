/*
 * Album data adapter for videos that also exposes an index list, taken from the source when it is
 * a LocalVideoAlbum.
 */
package com.lge.gallery.app;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.LocalVideoAlbum;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.ui.AlbumViewModel;

import java.util.ArrayList;

public class VideoDataAdapter extends AlbumDataAdapter implements AlbumViewModel {

    public VideoDataAdapter(GalleryActivity activity, MediaSet mediaSet) {
        super(activity, mediaSet);
    }

    /**
     * Any other source type yields a new empty list.
     */
    public ArrayList<Integer> indexList() {
        ArrayList<Integer> result = new ArrayList<Integer>();
        if (mSource instanceof LocalVideoAlbum) {
            result = ((LocalVideoAlbum)mSource).getIndexList();
        }
        return result;
    }
}
