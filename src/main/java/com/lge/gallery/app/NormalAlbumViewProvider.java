/*
 * Supplies a single AlbumView for the album page and hands it the model once one is set. It also
 * answers two questions for page transitions: which scroll position brings a slot into view, which
 * it passes on to the view's provider, and which view a transition should land on. For the return
 * transition it prepares the activity's TransitionManager with an offset, a target rectangle and
 * this view.
 */
package com.lge.gallery.app;

import android.content.Context;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.ui.AlbumView;
import com.lge.gallery.ui.Config;
import com.lge.gallery.ui.SlotView;
import com.lge.gallery.ui.TransitionManager;

/**
 * The albumPage view provider
 */
public class NormalAlbumViewProvider extends AlbumViewProvider {

    static private final String TAG = "CameraViewProvider";
    protected AlbumView mAlbumView;

    public NormalAlbumViewProvider(GalleryActivity activity) {
        super(activity);
        generateViews();
    }

    /**
     * The view is built from the album-page config's slot spec and added to the inherited view
     * list, so a subclass overriding this must add its own views the same way.
     */
    protected void generateViews() {
        Config.AlbumPage config = Config.AlbumPage.get((Context) mActivity);
        mAlbumView = new AlbumView(mActivity, config.slotViewSpec,
                0);
        mViews.add(mAlbumView);
    }

    @Override
    public void requestLayout(boolean isLandscape) {
        // do nothing
    }

    @Override
    protected void onSetModel() {
        if (mModel != null) {
            Log.d(TAG, "setModel");
            mAlbumView.setModel(mModel);
        }
    }

    @Override
    public int getScrollPositionToMakeSlotVisible(int slotIndex, int offset) {
        return mAlbumView.getProvider().getScrollPositionToMakeSlotVisible(
                slotIndex, offset);
    }

    @Override
    public SlotView getTransitionView(int nextTransition, int nextIndex,
            int offsetInRow) {
        SlotView view = null;
        // only the return-to-front transition (kind 3) targets this view
        if (nextTransition == 3) {
            view = mAlbumView;
            TransitionManager rtTransitionManager = mActivity.getTransitionManager();
            if (rtTransitionManager == null)
                view = null;
            else {
                // The offset is nextIndex minus offsetInRow, for example 7 and 2 give 5; the
                // target rectangle is then read for whatever index the manager reports after that
                // call.
                rtTransitionManager.offset(0, nextIndex - offsetInRow);
                rtTransitionManager.setTargetRect(view.getSlotRect(rtTransitionManager.getIndex()));
                rtTransitionManager.setTargetView(view);
            }
        }
        return view;
    }
}
