/*
 * An album-set body view that only changes focus handling: focus left on a hidden first slot view
 * moves to the second view if that view is shown.
 */
package com.android.gallery3d.app;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.ui.ActionModeHandler;
import com.lge.gallery.ui.SelectionManager;
import com.lge.gallery.ui.SlotView;

public class VideoAlbumSetBodyView extends AlbumSetBodyView  {

    public VideoAlbumSetBodyView(GalleryActivity activity, SelectionManager selectionManager,
            ActionModeHandler actionModeHandler) {
        super(activity, selectionManager, actionModeHandler);
    }

    @Override
    protected void changeFocusPosition() {
        SlotView focusedView = mFocusedView;

        if (focusedView != null) {
            // When the first view is focused and hidden, get(1) is called, so mBodyViews must then
            // hold at least two views. change(secondView, 0) runs only if that second view is
            // shown.
            SlotView firstView = mBodyViews.get(0);
            // visibility 0 means the view is shown
            if (focusedView.equals(firstView)) {
                if (firstView.getVisibility() != 0) {
                    SlotView secondView = mBodyViews.get(1);
                    if (secondView.getVisibility() == 0) {
                        change(secondView, 0);
                    }
                }
            }
        }
    }
}
