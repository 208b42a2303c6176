package com.android.gallery3d.app;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.ui.ActionModeHandler;
import com.lge.gallery.ui.SelectionManager;

/**
 * The body of an album page: the item grid (or grids) of its view provider in one scroll.
 */
public class AlbumBodyView extends BodyCompositionView {

    public AlbumBodyView(GalleryActivity activity, SelectionManager selectionManager,
            ActionModeHandler actionModeHandler) {
        super(activity, selectionManager, actionModeHandler);
    }
}
