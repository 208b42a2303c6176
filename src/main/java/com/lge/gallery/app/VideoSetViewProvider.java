/*
 * Builds the video albums page from two stacked slot views: a recently played strip first, then
 * either a grid AlbumSetView or a VideoSetListView. The choice between grid and list comes from
 * the saved video view type. onSetModel gives the strip its own RecentlyPlayedItemAdapter and the
 * main view the model's sub adapter. The strip's visibility is re-evaluated on resume, size
 * changes, window content index 0 and orientation changes. It is shown only in portrait and only
 * when it holds items.
 */
package com.lge.gallery.app;

import android.content.Context;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.ui.AlbumSetView;
import com.lge.gallery.ui.Config;
import com.lge.gallery.ui.ScalableListSlotLayout;
import com.lge.gallery.ui.SlotView;
import com.lge.gallery.ui.VideoRecentlyView;
import com.lge.gallery.ui.VideoSetListSlotRenderer;
import com.lge.gallery.ui.VideoSetListView;
import com.lge.gallery.util.Settings;

public class VideoSetViewProvider extends AlbumSetViewProvider {
    private static final String TAG = "VideoSetViewProvider";
    /**
     * The recently played strip is the first view added to mViews; onWindowContentChanged compares
     * against this index.
     */
    private static final int RECENTLY_VIDEO_INDEX = 0;
    private AlbumSetView mVideoSetView;
    private VideoSetListView mVideoSetListView;
    private VideoRecentlyView mSizeRestrictedView;
    /**
     * Starts false, so a first requestLayout in portrait changes nothing.
     */
    private boolean mIsLandScape;
    private boolean mIsGrid;

    public VideoSetViewProvider(GalleryActivity activity) {
        super(activity);
        generateViews();
    }

    private void generateViews() {
        Config.AlbumSetPage config = Config.AlbumSetPage.get((Context)mActivity);
        Config.VideoViewSpec spec = Config.VideoViewSpec.get(mActivity.getAndroidContext());

        mSizeRestrictedView = new VideoRecentlyView(mActivity, spec.recentlyViewSpec, spec.labelSpec);
        mSizeRestrictedView.mIsStartPoxMovable = true;
        mSizeRestrictedView.mIsEndPoxMovable = true;
        // view type 0 is the grid layout
        mIsGrid = Settings.getVideoViewType(mActivity.getAndroidContext()) == 0;
        mViews.add(mSizeRestrictedView);

        if (mIsGrid) {
            mVideoSetView = new AlbumSetView(mActivity, config.slotViewSpec, config.labelSpec);
            mViews.add(mVideoSetView);
            mVideoSetView.mIsStartPoxMovable = true;
            mVideoSetView.mIsEndPoxMovable = false;
        } else {
            mVideoSetListView = new VideoSetListView(mActivity, spec.listSlotViewSpec, 0,
                    new ScalableListSlotLayout(mActivity, null, false, true), config.labelSpec,
                    new VideoSetListSlotRenderer(mActivity.getAndroidContext(),
                            config.labelSpec), false);
            mViews.add(mVideoSetListView);
            mVideoSetListView.mIsStartPoxMovable = true;
            mVideoSetListView.mIsEndPoxMovable = false;
        }
    }

    /**
     * Showing needs both the request and at least one item, and a shown view gets visibility 0
     * plus resume. Otherwise the view is paused and set to visibility 1. A null view is ignored.
     */
    private void setViewableState(SlotView view, boolean isViewable) {
        if (view != null) {
            if (isViewable && view.size() > 0) {
                view.setVisibility(0);
                view.resume();
            } else {
                view.pause();
                view.setVisibility(1);
            }
        }
    }
    private void onLayoutChange() {
        VideoRecentlyView view = mSizeRestrictedView;
        if (view != null) {
            // An empty strip or landscape orientation hides it; requestLayout runs in both cases.
            if (view.size() == 0 || mIsLandScape) {
                setViewableState(view, false);
            } else {
                setViewableState(view, true);
            }
            view.requestLayout();
        }
    }

    @Override
    protected void onSetModel() {
        if (mModel != null) {
            Log.i(TAG, "setModel");
            mSizeRestrictedView.setModel(new RecentlyPlayedItemAdapter(mActivity));
            if (mIsGrid) {
                mVideoSetView.setModel(mModel.getSubDataAdapter(0, -1));
            } else {
                mVideoSetListView.setModel(mModel.getSubDataAdapter(0, -1));
            }
        }
    }

    @Override
    public void requestLayout(boolean isLandscape) {
        // If mViews is empty, the views are built again and the grid or list setting is read anew.
        if (mViews.size() == 0) {
            generateViews();
        }

        // Only an actual orientation change toggles the strip. Returning to portrait still leaves
        // an empty strip hidden, since setViewableState requires items.
        if (mIsLandScape != isLandscape) {
            mIsLandScape = isLandscape;
            setViewableState(mSizeRestrictedView, !isLandscape);
        }
    }

    @Override
    protected void sizedChanged(int size) {
        onLayoutChange();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume mSizeRestrictedView.size() = " + mSizeRestrictedView.size());
        onLayoutChange();
    }

    @Override
    public void onDestroy() {
        if (mSizeRestrictedView != null) {
            mSizeRestrictedView.onDestroyView();
       }
    }

    @Override
    public void onWindowContentChanged(int newWindowCnotentIndex) {
        // Only a change to content index 0, the recently played strip, re-evaluates its
        // visibility.
        if (newWindowCnotentIndex == RECENTLY_VIDEO_INDEX) {
            onLayoutChange();
        }
    }
}
