/*
 * Base for album view providers. setModel stores an AlbumViewModel, registers this provider as its
 * listener, then calls the onSetModel hook so subclasses can give sub adapters to their views.
 * onDestroy detaches the listener again.
 */
package com.lge.gallery.app;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.ui.AlbumViewModel;
import com.lge.gallery.ui.ViewProvider;

public abstract class AlbumViewProvider extends ViewProvider {

    protected AlbumViewModel mModel;

    public AlbumViewProvider(GalleryActivity activity) {
        super(activity);
    }

    public void setModel(AlbumViewModel model) {
        mModel = model;

        if (mModel != null) {
            mModel.setModelListener(this);
        }
        // This runs even when the model is null, so overrides must check mModel.
        onSetModel();
    }

    protected void onSetModel() {
        // Implementation by sub class
    }

    @Override
    public void onResume() {
        // Implementation by sub class
    }

    @Override
    public void onPause() {
        // Implementation by sub class
    }

    @Override
    public int getScrollPositionToMakeSlotVisible(int index, int height) {
        // The default places no slot, returning 0 for any index and height.
        return 0;
    }

    @Override
    public void onDestroy() {
        if (mModel != null) {
            mModel.setModelListener(null);
        }
    }
}
