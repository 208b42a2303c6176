/*
 * Supplies one AlbumSetView, built from the album-set page config when the provider is constructed
 * and added to the inherited view list, then passes it the model each time a non-null model is
 * set.
 */
package com.lge.gallery.app;

import android.content.Context;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.ui.AlbumSetView;
import com.lge.gallery.ui.Config;

public class NormalAlbumSetViewProvider extends AlbumSetViewProvider {

    protected AlbumSetView mAlbumSetView;


    public NormalAlbumSetViewProvider(GalleryActivity activity) {
        super(activity);
        generateViews();
    }


    protected void generateViews() {
        Config.AlbumSetPage config = Config.AlbumSetPage.get((Context) mActivity);
        mAlbumSetView = new AlbumSetView(mActivity, config.slotViewSpec,
                config.labelSpec);
        mViews.add(mAlbumSetView);
    }


    /**
     * A null model leaves the view with whatever model it already had.
     */
    @Override
    protected void onSetModel() {
        if (mModel != null) {
            mAlbumSetView.setModel(mModel);
        }
    }


    /**
     * Orientation changes need no work here, so this is left empty.
     */
    @Override
    public void requestLayout(boolean isLandscape) {
    }

}
