/*
 * Supplies a single album-set view for collections, built with a scalable square slot layout and a
 * collections slot renderer. It is shown as soon as it is created. When a model is set, the view
 * receives getSubDataAdapter(0, -1).
 */
package com.lge.gallery.app;

import android.content.Context;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.ui.AlbumSetView;
import com.lge.gallery.ui.CollectionsSetSlotRenderer;
import com.lge.gallery.ui.Config;
import com.lge.gallery.ui.ScalableSquareSlotLayout;

public class CollectionsSetViewProvider extends AlbumSetViewProvider {

    private AlbumSetView mAlbumSetView;
    private boolean mIsLandScape;

    public CollectionsSetViewProvider(GalleryActivity activity) {
        super(activity);
        generateViews();
    }

    private void generateViews() {
        final Context context = mActivity.getAndroidContext();
        final Config.AlbumSetPage config = Config.AlbumSetPage.get(context);

        mAlbumSetView = new AlbumSetView(mActivity, config.slotViewSpec, config.labelSpec,
                new ScalableSquareSlotLayout(mActivity, null),
                new CollectionsSetSlotRenderer(context, config.labelSpec));

        mAlbumSetView.mIsStartPoxMovable = true;
        mAlbumSetView.mIsEndPoxMovable = false;

        mViews.add(mAlbumSetView);
        // Visibility 0 is set at creation, since this provider never switches it later.
        mAlbumSetView.setVisibility(0);
    }

    @Override
    protected void onSetModel() {
        if (mModel != null) {
            mAlbumSetView.setModel(mModel.getSubDataAdapter(0, -1));
        }
    }

    @Override
    public void requestLayout(boolean isLandscape) {
        // The view is built again when the list is empty.
        if (mViews.size() == 0) {
            generateViews();
        }

        // Orientation is only recorded, because the single view needs no visibility switch.
        if (mIsLandScape != isLandscape) {
            mIsLandScape = isLandscape;
        }
    }
}
