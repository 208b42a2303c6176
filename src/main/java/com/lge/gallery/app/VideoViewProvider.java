/*
 * Shows the videos of one album in a single VideoView, laid out as a square grid or a list
 * depending on the saved video view type. That setting is read each time views are generated. When
 * a model is set, the view receives the adapter's index list and then its sub adapter. Orientation
 * changes are only recorded.
 */
package com.lge.gallery.app;

import android.util.Log;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.ui.Config;
import com.lge.gallery.ui.ScalableListSlotLayout;
import com.lge.gallery.ui.ScalableSquareSlotLayout;
import com.lge.gallery.ui.VideoListSlotRenderer;
import com.lge.gallery.ui.VideoView;
import com.lge.gallery.util.Settings;

public class VideoViewProvider extends AlbumViewProvider {

    private static final String TAG = "VideoViewProvider";
    private boolean mIsLandScape;
    private boolean isGrid;
    private VideoView mVideoView;

    public VideoViewProvider(GalleryActivity activity) {
        super(activity);
        generateViews();
    }

    private void generateViews() {
        Config.VideoViewSpec spec = Config.VideoViewSpec.get(mActivity.getAndroidContext());
        // view type 0 is the grid layout
        isGrid = Settings.getVideoViewType(mActivity.getAndroidContext()) == 0;
        // Grid mode uses a square slot layout with no custom renderer. List mode uses a list slot
        // layout with a VideoListSlotRenderer, and the last flag differs between the two.
        if (isGrid) {
            mVideoView = new VideoView(mActivity, spec.slotViewSpec, 0,
                    new ScalableSquareSlotLayout(mActivity, null), spec.labelSpec, null, true);
        } else {
            mVideoView = new VideoView(mActivity, spec.listSlotViewSpec, 0,
                    new ScalableListSlotLayout(mActivity, null), spec.labelSpec,
                    new VideoListSlotRenderer(mActivity.getAndroidContext(),
                        spec.labelSpec), false);
        }
        mVideoView.mIsStartPoxMovable = true;
        mVideoView.mIsEndPoxMovable = false;
        mViews.add(mVideoView);
        mVideoView.setVisibility(0);
    }

    @Override
    protected void onSetModel() {
        if (mModel != null) {
            Log.i(TAG, "setModel");
            // mModel must be a VideoDataAdapter, or this cast throws ClassCastException.
            mVideoView.setIndexList(((VideoDataAdapter)mModel).indexList());
            mVideoView.setModel(mModel.getSubDataAdapter(0, -1));
        }
    }

    @Override
    public void requestLayout(boolean isLandscape) {
        if (mViews.size() == 0) {
            generateViews();
        }

        // Only the flag is updated; the view is not relaid out here.
        if (mIsLandScape != isLandscape) {
            mIsLandScape = isLandscape;
         }
    }
}
