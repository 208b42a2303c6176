/*
 * Builds two views for a single memories album: a slideshow over the album's highlight media and a
 * MemoriesAlbumView over its items. The constructor looks up the highlight set for the album's
 * bucket id, creates the shared spec and slot layout, then builds both views. onSetModel gives
 * each view its own sub adapter of one model. The slideshow's visibility comes from
 * HighlightChangeListener and is recomputed on rotation and on content changes; a change in that
 * value asks mListener to lay out again. Hint index, scroll position and transition queries go to
 * the album view.
 */
package com.lge.gallery.app;

import android.graphics.Rect;

import com.android.gallery3d.app.FilterUtils;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.MemoriesMergeAlbum;
import com.lge.gallery.ui.Config;
import com.lge.gallery.ui.MemoriesAlbumSlotLayout;
import com.lge.gallery.ui.MemoriesAlbumSlotLayoutSpec;
import com.lge.gallery.ui.MemoriesAlbumSlotRenderer;
import com.lge.gallery.ui.MemoriesAlbumView;
import com.lge.gallery.ui.SlideShowableView;
import com.lge.gallery.ui.SlotView;
import com.lge.gallery.ui.TransitionManager;

public class MemoriesAlbumViewProvider extends AlbumSetViewProvider {

    private final MemoriesAlbumSlotLayoutSpec mSpec;
    private final MediaSet mMediaSet;
    private final MemoriesMergeAlbum mHighlightSet;

    private final MemoriesAlbumSlotLayout mSlotLayout;

    private final HighlightChangeListener mHighlightChangeListener;

    /**
     * The last slideshow visibility applied by setVisibility, kept so a relayout is requested only
     * when the value changes. It starts at 1.
     */
    private int mSavedHighlightVisibility = 1;

    private SlideShowableView mSlideshowView;
    private MemoriesAlbumView mMemoriesAlbumView;

    /**
     * Supplied by the owner. It is the source of the slideshow visibility, receives the matching
     * encoding-button visibility, and does the relayout in landscape.
     */
    public interface HighlightChangeListener {
        int getHighlightVisibility();
        void setEncodingButtonVisibility(int visibility);
        void requestLayout();
    }

    public MemoriesAlbumViewProvider(GalleryActivity activity, MediaSet mediaSet,
            HighlightChangeListener listener) {
        super(activity);

        mMediaSet = mediaSet;
        // May be null; generateViews and onWindowContentChanged both check for that.
        mHighlightSet =
                MemoriesMergeAlbum.getHighlightSet(mActivity.getDataManager(), mMediaSet.getBucketId());

        mSpec = new MemoriesAlbumSlotLayoutSpec(activity);
        mSlotLayout = new MemoriesAlbumSlotLayout(activity.getActivity());

        mHighlightChangeListener = listener;

        // Must run last, because generateViews uses mSpec and mSlotLayout and its final
        // setVisibility call reads mHighlightChangeListener.
        generateViews();
    }

    private void generateViews() {
        Config.MemoriesAlbumSlideViewSpec config =
                Config.MemoriesAlbumSlideViewSpec.get(mActivity.getAndroidContext());

        MediaSet highlightSet = null;

        // With no highlight set, the slideshow and its SlideshowSequentialSource both get a null
        // set.
        if (mHighlightSet != null) {
            highlightSet = FilterUtils.createFilterHighlightSet(mActivity.getDataManager(),
                    mHighlightSet.getPath().toString(), mHighlightSet.getHighlightMediaPathStrings());
        }

        mSlideshowView = new SlideShowableView(mActivity,
                Config.MemoriesAlbumSlideViewSpec.get(mActivity.getAndroidContext()).slotViewSpec,
                config.labelSpec, 0,
                highlightSet,
                new SlideshowSequentialSource(highlightSet, true));

        mSlideshowView.mIsStartPoxMovable = true;
        mSlideshowView.mIsEndPoxMovable = true;

        Config.MemoriesAlbumViewSpec configLabel =
                Config.MemoriesAlbumViewSpec.get(mActivity.getAndroidContext());
        mMemoriesAlbumView = new MemoriesAlbumView(mActivity, mSpec, configLabel.labelSpec,
                mSlotLayout, new MemoriesAlbumSlotRenderer(mActivity.getAndroidContext(),
                        configLabel.labelSpec, mSlotLayout));
        mMemoriesAlbumView.mIsStartPoxMovable = true;
        mMemoriesAlbumView.mIsEndPoxMovable = false;

        mViews.add(mSlideshowView);
        mViews.add(mMemoriesAlbumView);

        // Sets the first visibility and fills mSavedHighlightVisibility before any model is
        // attached.
        setVisibility();
    }

    @Override
    protected void onSetModel() {
        // Each view gets its own sub adapter of the same model; nothing is passed on while the
        // model is null.
        if (mModel != null) {
            mSlideshowView.setModel(mModel.getSubDataAdapter(0, 0));
            mMemoriesAlbumView.setModel(mModel.getSubDataAdapter(0, -1));
        }
    }

    @Override
    public void requestLayout(boolean isLandscape) {
        // setIsPortrait returns whether the orientation actually changed, so the album layout is
        // rebuilt only on rotation. Visibility is refreshed on every call.
        boolean onRotated = mSpec.setIsPortrait(!isLandscape);
        if (onRotated) {
            mMemoriesAlbumView.changedLayout();
        }
        setVisibility();
    }

    @Override
    public void setHintIndex(int hitIndex, int offset, boolean setHintPositionToCenter) {
        mMemoriesAlbumView.setHintIndex(hitIndex, offset, setHintPositionToCenter);
    }

    @Override
    public int getScrollPositionToMakeSlotVisible(int slotIndex, int height) {
        // The album view's scroll target is shifted by half the slideshow height. With a slot
        // target of 800 and a slideshow 300 high, the result is 950.
        return mMemoriesAlbumView.getProvider().getScrollPositionToMakeSlotVisible(
                slotIndex, height) + mSlideshowView.getHeight() / 2;
    }

    private void setVisibility() {
        final boolean IS_LANDSCAPE = !mSpec.isPortrait();
        int slideshowVisiblility = mHighlightChangeListener.getHighlightVisibility();
        // The slideshow is hidden in landscape; the album view is always shown.
        mSlideshowView.setVisibility(
                IS_LANDSCAPE ? 1 : slideshowVisiblility);
        mMemoriesAlbumView.setVisibility(0);
        // The encoding button gets the listener's value even in landscape, where the slideshow
        // itself is forced to 1.
        mHighlightChangeListener.setEncodingButtonVisibility(slideshowVisiblility);
        if (mListener != null) {
            // A relayout is requested only on a change. For example, a saved value of 1 followed
            // by a new 0 triggers needToReLayout, while 1 followed by 1 does not.
            if (mSavedHighlightVisibility != slideshowVisiblility) {
                mListener.needToReLayout();
            }
        }
        mSavedHighlightVisibility = slideshowVisiblility;
    }

    public SlideShowableView getSlideshowView() {
        return mSlideshowView;
    }

    public MemoriesAlbumView getMemoriesAlbumView() {
        return mMemoriesAlbumView;
    }

    public void udpateVisibleRange() {
        mMemoriesAlbumView.updateVisibleRange();
    }

    @Override
    public int getUnitHeight() {
        return mSpec.getUnitHeight();
    }

    @Override
    public void onWindowContentChanged(int originalSlotIndex) {
        // The highlight set is reloaded first, so the visibility read afterwards reflects the new
        // content.
        if (mHighlightSet != null) {
            mHighlightSet.reload();
        }
        // In portrait, visibility is recomputed here; in landscape the owner is asked to lay out
        // instead.
        if (mSpec.isPortrait()) {
            setVisibility();
        } else {
            mHighlightChangeListener.requestLayout();
        }
    }

    @Override
    public SlotView getTransitionView(int transitionType,
            int scrollPosition, int slotWidth) {
        SlotView targetView = null;
        // Only transition type 3 yields a target; every other type, or a missing transition
        // manager, returns null.
        if (transitionType == 3) {
            targetView = mMemoriesAlbumView;
            TransitionManager transitionManager = mActivity.getTransitionManager();
            if (transitionManager == null) {
                targetView = null;
            } else {
                // getHintSlotRect fills output with two values, which are then handed on unchanged
                // to transitionManager.setIndex.
                int output[] = new int[2];
                Rect targetRect = new Rect(((MemoriesAlbumView) targetView)
                        .getHintSlotRect(transitionManager.getIndex(),
                                output));
                transitionManager.setTargetRect(targetRect);
                // Moves the target rect from view coordinates into scroll coordinates. With a
                // scrollPosition of 500 and a view top of 200, the rect is shifted down by 300.
                int dy = scrollPosition - targetView.bounds().top;
                transitionManager.offset(0, dy);
                transitionManager.setIndex(output[0], output[1]);
                transitionManager.setTargetView(targetView);
            }
        }

        return targetView;
    }
}
