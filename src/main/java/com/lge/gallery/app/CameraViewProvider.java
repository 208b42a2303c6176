/*
 * Lays out the camera section of an album-set page with up to three slot views over one model.
 * With head-layout support, a size-restricted view gets getSubDataAdapter(CAMERA_INDEX, 0) and a
 * portrait view gets getSubDataAdapter(CAMERA_INDEX + 1, -1). A landscape view always gets
 * getSubDataAdapter(CAMERA_INDEX, -1). Orientation changes come through requestLayout and data
 * changes through sizedChanged and windowContentChanged, and both end in setVisible. A change in
 * whether the camera album is present also asks the listener to re-layout.
 */
package com.lge.gallery.app;

import android.content.Context;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.MediaSetUtils;
import com.lge.gallery.ui.AlbumSetView;
import com.lge.gallery.ui.Config;
import com.lge.gallery.ui.SizeRestrictedAlbumSetView;
import com.lge.gallery.ui.SlotView;
import com.lge.gallery.ui.SpecificRatioSlotRenderer;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.ViewUtils;

public class CameraViewProvider extends AlbumSetViewProvider {

    private static final String TAG = "CameraViewProvider";
    public static final int CAMERA_INDEX = 0;
    /**
     * This is read once in the constructor. When it is false the size-restricted and portrait
     * views are never created, so each use of them is guarded by this flag.
     */
    private final boolean mIsHeadSupported;
    private boolean mIsLandScape;
    /**
     * Starts false, so the landscape view is shown until decideVisibilityOfCameraLayout finds the
     * camera album.
     */
    private boolean mHasCameraAlbum = false;

    private AlbumSetView mAlbumSetPortraitView;
    private AlbumSetView mAlbumSetLandscapeView;
    private SizeRestrictedAlbumSetView mSizeRestrictedView;

    public CameraViewProvider(GalleryActivity activity) {
        super(activity);
        mIsHeadSupported = GalleryUtils.getSupportCameraLayout(activity.getAndroidContext());
        generateViews();
    }

    private void generateViews() {
        final Config.AlbumSetPage config = Config.AlbumSetPage.get((Context) mActivity);

        if (mIsHeadSupported) {
            final Config.CameraViewSpec albumLayoutConfig = Config.CameraViewSpec
                    .get(mActivity.getAndroidContext());
            mSizeRestrictedView = new SizeRestrictedAlbumSetView(mActivity,
                    albumLayoutConfig.slotViewSpec, config.labelSpec,
                    new SpecificRatioSlotRenderer(mActivity.getAndroidContext(), config
                            .labelSpec), true);
            // Only the size-restricted view has both ends movable. The other views set only the
            // start as movable.
            mSizeRestrictedView.mIsStartPoxMovable = true;
            mSizeRestrictedView.mIsEndPoxMovable = true;

            mAlbumSetPortraitView = new AlbumSetView(mActivity, config.slotViewSpec,
                    config.labelSpec);
            mAlbumSetPortraitView.mIsStartPoxMovable = true;
            mAlbumSetPortraitView.mIsEndPoxMovable = false;
        }

        mAlbumSetLandscapeView = new AlbumSetView(mActivity, config.slotViewSpec, config.labelSpec);
        mAlbumSetLandscapeView.mIsStartPoxMovable = true;
        mAlbumSetLandscapeView.mIsEndPoxMovable = false;

        if (mIsHeadSupported) {
            mViews.add(mSizeRestrictedView);
            mViews.add(mAlbumSetPortraitView);
        }
        mViews.add(mAlbumSetLandscapeView);
        // Initial visibility uses the real orientation while mIsLandScape keeps its default false.
        // requestLayout reapplies visibility only when its argument differs from that field.
        final boolean isLandscape = ViewUtils.isLandscape(mActivity.getActivity());

        setVisible(isLandscape, mHasCameraAlbum);
    }

    @Override
    protected void onSetModel() {
        if (mModel != null) {
            Log.d(TAG, "setModel");

            if (mIsHeadSupported) {
                mSizeRestrictedView.setModel(mModel.getSubDataAdapter(CAMERA_INDEX, 0));
                mAlbumSetPortraitView.setModel(mModel.getSubDataAdapter(CAMERA_INDEX + 1, -1));
            }
            mAlbumSetLandscapeView.setModel(mModel.getSubDataAdapter(CAMERA_INDEX, -1));
        }
    }

    /**
     * Passes 0 when viewable and 1 otherwise. Null views, which are absent without head support,
     * are skipped.
     */
    private void setViewableState(SlotView view, boolean isViewable) {
        if (view != null) {
            if (isViewable) {
                view.setVisibility(0);
            } else {
                view.setVisibility(1);
            }
        }
    }

    @Override
    public void requestLayout(boolean isLandscape) {
        // The views are built again when the list is empty.
        if (mViews.size() == 0) {
            generateViews();
        }

        if (mIsLandScape != isLandscape) {
            mIsLandScape = isLandscape;
            setVisible(mIsLandScape, mHasCameraAlbum);
        }
    }

    private void setVisible(boolean isLandscape, boolean hasCameraAlbum) {
        // Without head support this stays true, so only the landscape view shows. With support,
        // the camera pair shows only in portrait when the camera album exists. For example,
        // portrait with no camera album gives true and hides both camera views.
        boolean forceLandscape = true;
        if (mIsHeadSupported) {
            if (isLandscape || !hasCameraAlbum) {
                forceLandscape = true;
            } else {
                forceLandscape = false;
            }
        }

        if (mIsHeadSupported) {
            setViewableState(mSizeRestrictedView, !forceLandscape);
            setViewableState(mAlbumSetPortraitView, forceLandscape ?  false : true);
        }
        setViewableState(mAlbumSetLandscapeView, forceLandscape);
    }

    private void hasCameraAlbum(boolean on) {
        // It acts only on a real change, so repeated data callbacks do not cause needless
        // re-layouts.
        if (mHasCameraAlbum != on) {
            mHasCameraAlbum = on;
            setVisible(mIsLandScape, mHasCameraAlbum);

            if (mListener != null) {
                mListener.needToReLayout();
            }
        }
    }

    @Override
    protected void sizedChanged(int changedSizeId) {
        decideVisibilityOfCameraLayout();
    }

    @Override
    protected void windowContentChanged(int position) {
        // Only a change at the camera position can affect whether the camera album is present.
        if (position == CAMERA_INDEX) {
            decideVisibilityOfCameraLayout();
        }
    }

    private void decideVisibilityOfCameraLayout() {
        boolean hasCameraAlbum = false;

        // Without head support nothing is checked and mHasCameraAlbum stays false.
        if (mIsHeadSupported) {
            // Object 0 of the size-restricted view's data decides. A null set, or a bucket that is
            // not the camera album, hides the camera layout.
            MediaSet set = (MediaSet) mSizeRestrictedView.getDataModel().getMediaObjectFromSource(0);
            if (set != null && MediaSetUtils.isCameraAlbum(mActivity.getAndroidContext(),
                                                           set.getBucketId())) {
                hasCameraAlbum = true;
            }
            hasCameraAlbum(hasCameraAlbum);
        }
    }
}
