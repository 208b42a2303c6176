/*
 * Builds the memories album set: generateViews creates a MemoriesAlbumSetView from the memories
 * spec and registers it in mViews.
 */
package com.lge.gallery.app;

import android.content.Context;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.ui.Config;
import com.lge.gallery.ui.MemoriesAlbumSetView;
import com.lge.gallery.ui.MemoriesSlotRenderer;
import com.lge.gallery.ui.ScalableSquareSlotLayout;

public class MemoriesAlbumSetViewProvider extends NormalAlbumSetViewProvider {

    public MemoriesAlbumSetViewProvider(GalleryActivity activity) {
        super(activity);
    }

    @Override
    protected void generateViews() {
        Config.AlbumSetPage config = Config.MemoriesAlbumSetViewSpec.get((Context) mActivity);

        // This one layout instance goes to both the view and its MemoriesSlotRenderer, so both
        // work from the same slot layout object.
        ScalableSquareSlotLayout slotLayout = new ScalableSquareSlotLayout(mActivity, null);

        mAlbumSetView = new MemoriesAlbumSetView(mActivity, config.slotViewSpec, config.labelSpec,
                slotLayout, new MemoriesSlotRenderer(mActivity.getAndroidContext(),
                        config.labelSpec, slotLayout), true);
        mViews.add(mAlbumSetView);
    }
}
