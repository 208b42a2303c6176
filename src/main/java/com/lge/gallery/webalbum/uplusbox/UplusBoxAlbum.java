/*
 * Builds a cloud album that reads a server-backed album's images and turns cursor rows into image
 * items. The constructor sets the selection on the album id column, the sort order on date taken
 * then title, and the projection shared with UplusBoxImage. loadOrUpdateItem then reuses the item
 * cached in the data manager for a path, or creates a new one, under a lock on Path.class. The
 * rest returns fixed operation flags and icons.
 */
package com.lge.gallery.webalbum.uplusbox;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.Path;
import com.lge.gallery.ui.ResourceTexture;
import com.lge.gallery.webalbum.common.CloudAlbum;
import com.lge.gallery.webalbum.common.CloudInfo;
import com.lge.gallery.webalbum.common.CloudMediaItem;

/**
 * U+Box Album
 */
public class UplusBoxAlbum extends CloudAlbum {

    public UplusBoxAlbum(Path path, GalleryApp application, int bucketId,
            boolean isImage, String name, CloudInfo cinfo) {
        super(path, application, bucketId, isImage, name, cinfo);

        mStrFolderId = "album_id";

        // Column 1 of UplusBoxImage.PROJECTION is item_id, so the item id is read from that
        // column.
        mItemIdIndex = 1;

        // The single placeholder takes one argument, the album id of the rows to return.
        mSelection = mStrFolderId + " = ?";
        mOrderClauseASC = " date_taken ASC, title ASC";
        mOrderClauseDESC = " date_taken DESC, title DESC";

        if (isImage) {
            mProjection = UplusBoxImage.PROJECTION;
        } else {
            mProjection = UplusBoxImage.PROJECTION;
        }
    }

    @Override
    protected MediaItem loadOrUpdateItem(Path path, Cursor cursor, GalleryApp application, boolean isImage) {

        if (null == cursor) {
            return null;
        }

        CloudMediaItem item;

        // The peek and the create run under one class-wide lock, so two threads loading the same
        // path cannot build two objects for it.
        synchronized (Path.class) {
            item = (CloudMediaItem) mDataManager.peekMediaObject(path);
            // Only images are created here; for a non-image path with no cached item, null is
            // returned.
            if (item == null) {
                // U+Box has no video.
                if (isImage) {
                    item = new UplusBoxImage(path, application, mCloudInfo.mUriStrImage, cursor, mCloudInfo);
                }
            } else {
                // A cached item is refreshed in place, so anyone holding it sees the new cursor
                // values.
                item.updateContent(cursor);
            }
        }
        return item;
    }

    @Override
    public int getSupportedOperations() {
        return 1024;
    }

    @Override
    public int getLGESupportedOperations() {
        return 46;
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override
    public Drawable getIcon(Context context) {
        return (context == null) ? null : context.getResources().getDrawable(R.mipmap.ic_action_title_uplusbox);
    }

    @Override
    public ResourceTexture getCoverIcon(Context context) {
        return new ResourceTexture(context, R.drawable.frame_overlay_gallery_uplusbox);
    }

}
