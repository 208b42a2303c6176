/*
 * Overrides generateViews from NormalAlbumViewProvider to build the collections album view. It is
 * one AlbumView with a scalable square slot layout and a collections slot renderer, added to
 * mViews and given visibility 0.
 */
package com.lge.gallery.app;

import android.content.Context;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.ui.AlbumView;
import com.lge.gallery.ui.CollectionsSlotRenderer;
import com.lge.gallery.ui.Config;
import com.lge.gallery.ui.ScalableSquareSlotLayout;

public class CollectionsViewProvider extends NormalAlbumViewProvider {

    public CollectionsViewProvider(GalleryActivity activity) {
        super(activity);
    }

    @Override
    protected void generateViews() {
        final Config.AlbumSetPage config = Config.AlbumSetPage.get((Context) mActivity);
        // The slot spec comes from the album-set page config.
        mAlbumView = new AlbumView(mActivity, config.slotViewSpec, 0, new ScalableSquareSlotLayout(
                mActivity, null), new CollectionsSlotRenderer(mActivity.getAndroidContext()));
        // Only the start is movable, as in the other single-view providers.
        mAlbumView.mIsStartPoxMovable = true;
        mAlbumView.mIsEndPoxMovable = false;

        mViews.add(mAlbumView);
        mAlbumView.setVisibility(0);
    }

}
