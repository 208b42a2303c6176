package com.lge.gallery.app;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.ui.PhotoView;

import java.util.ArrayList;

/**
 * The model of the photo page for one item opened on its own (e.g. by a URI): the item is the
 * only one, so there is nothing to swipe to.
 */
public class SinglePhotoDataAdapter extends PhotoDataAdapter {

    public SinglePhotoDataAdapter(GalleryActivity activity, PhotoView view, MediaItem item) {
        super(activity, view, new SingleItemSet(item), item.getPath(), 0, -1, false);
    }

    @Override
    public boolean isSingleAdaptor() {
        return true;
    }

    /** A set holding nothing but the item. */
    private static class SingleItemSet extends MediaSet {
        private final MediaItem mItem;

        SingleItemSet(MediaItem item) {
            super(item.getPath().getChild("single").getChild(nextVersionNumber()),
                    nextVersionNumber());
            mItem = item;
        }

        @Override
        public String getName() {
            return mItem.getName();
        }

        @Override
        public long reload() {
            return mDataVersion;
        }

        @Override
        public int getMediaItemCount() {
            return 1;
        }

        @Override
        public ArrayList<MediaItem> getMediaItem(int start, int count) {
            ArrayList<MediaItem> list = new ArrayList<MediaItem>();
            if (start == 0 && count > 0) list.add(mItem);
            return list;
        }
    }
}
