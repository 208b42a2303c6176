/*
 * Draws a date-grouped slot grid of memory albums with a title overlay pinned to the top, and
 * controls live thumbnail playback and entry transitions. The overlay's vertical shift depends on
 * the slot rectangle, the scroll offset, and whether the map view is showing; when the map is
 * hidden, the start offset and previous top are also used. In landscape the previous top is
 * recomputed from the action bar height, plus the status bar height outside split mode. Pausing
 * resets the saved live cover before releasing the helper's rights. Pausing, restarting and
 * scrolling all refresh the visible range.
 */
package com.lge.gallery.ui;

import android.graphics.Rect;
import android.view.View;

import com.android.gallery3d.app.GalleryActionBar;
import com.lge.gallery.LGConfig;
import com.lge.gallery.app.GoogleMapAPI2Manager;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.sys.ZdiSplitWindowManagerAdapter;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.ViewUtils;

public class MemoriesAlbumView extends TimestampView {

    /**
     * Taken from the activity and may be null, in which case the overlay treats the map as hidden.
     */
    private final GoogleMapAPI2Manager mMapManager;
    private final ZdiSplitWindowManagerAdapter mSplitManager;

    public MemoriesAlbumView(GalleryActivity activity, SlotLayoutSpec spec,
            AlbumLabelMaker.LabelSpec labelSpec, TimestampSlotLayout slotLayout,
            TimestampSlotRenderer renderer) {
        super(activity, spec, labelSpec, slotLayout, renderer);
        mMapManager = mActivity.getGoogleMapManager();
        // Used only by setPreviousTop to decide whether the status bar height is added.
        mSplitManager = new ZdiSplitWindowManagerAdapter(
                activity.getAndroidContext());
    }

    @Override
    protected int renderTopOverlayTitle(GLCanvas canvas, int index, int pass,
            boolean paperActive, boolean sizeChanged) {
        // With nothing above the view, the parent's overlay drawing is used unchanged and none of
        // the offset logic below runs.
        if (getPreviousTop() == 0) {
            return super.renderTopOverlayTitle(canvas, index, pass,
                    paperActive, sizeChanged);
        }

        boolean showMap = mMapManager != null
                && mMapManager.getVisibility() == View.VISIBLE;

        ScalableSlotProvider provider = mSlotProvider;
        Rect rect = provider.getSlotRect(index);
        // When the map is showing, the start offset is ignored and the slot bottom is used as laid
        // out.
        int baseOffset = showMap ? 0 : provider.getStartOffset();
        int bottom = rect.bottom + baseOffset;
        // Distance from the scroll position down to the slot bottom. Zero or less means the whole
        // section has scrolled past the top, so no overlay is drawn and 0 is returned.
        int scrollY = bottom - mScrollY;
        if (scrollY <= 0) {
            return 0;
        }

        canvas.save(6);
        int gap = 0;
        if (showMap) {
            // The overlay only moves up once the slot bottom is closer than one title height. With
            // a title height of 60, scrollY 200 gives a shift of 0, while scrollY 40 gives -20, so
            // the title leaves with its section.
            scrollY -= mTopOverlayTitleHeight;
            scrollY = Math.min(scrollY, 0);
        } else {
            int previousTop = getPreviousTop();
            // gap is the space between the start offset and the previous top, and minus follows
            // the scroll until it reaches that gap. For example, start offset 300 and previous top
            // 100 give gap 200; mScrollY 50 gives minus -50, and mScrollY 250 caps it at -200.
            gap = provider.getStartOffset() - previousTop;
            int minus = mScrollY > gap ? -gap : -mScrollY;
            scrollY -= mTopOverlayTitleHeight + previousTop;
            scrollY = Math.min(scrollY, 0) + minus;
        }
        canvas.translate(0, scrollY, 0);
        // The overlay gets the same slot animation as its slot, so the title moves together with
        // the scattering transition.
        if (mSlotAnimation != null && mSlotAnimation.isActive()) {
            mSlotAnimation.apply(canvas, index, rect);
        }

        canvas.fillRect(0, 0, getWidth(), mTopOverlayTitleHeight,
                mTopOverlayTitleBackgroundColor);
        // The divider appears only once the total upward shift exceeds gap. With the map showing,
        // gap is 0, so any shift shows it.
        if (gap + scrollY < 0) {
            canvas.fillRect(0, mTopOverlayTitleHeight
                    - mTopOverlayTitleDividerHeight, getWidth(),
                    mTopOverlayTitleDividerHeight, mTopOverlayTitleDividerColor);
        }

        // The title is rendered at the slot's own width and height, and the renderer's result
        // becomes this method's return value.
        int r = mRenderer.renderTitle(canvas, index, pass, rect.right
                - rect.left, rect.bottom - rect.top, sizeChanged, false, false);
        canvas.restore();
        return r;
    }

    @Override
    protected boolean isInMinimumWidth(int width) {
        // Always false, so the parent's minimum-width handling never applies to this view.
        return false;
    }

    @Override
    public void setPreviousTop(int previousTop) {
        // In landscape the caller's value is replaced entirely rather than adjusted.
        if (ViewUtils.isLandscape(mActivity.getActivity())) {
            previousTop = GalleryActionBar.getRealHeight(mActivity.getAndroidContext());
            if (!mSplitManager.isSplitMode()) {
                previousTop += GalleryUtils.getRealStatusBarHeight(
                        LGConfig.Feature.ENABLE_STATUS_BAR);
            }
        }
        super.setPreviousTop(previousTop);
    }

    @Override
    protected int getCenterOffset() {
        // The cast requires the slot layout's spec to be a MemoriesAlbumSlotLayoutSpec; any other
        // spec throws ClassCastException.
        MemoriesAlbumSlotLayoutSpec spec = (MemoriesAlbumSlotLayoutSpec) mSlotLayout
                .getSlotSpec();
        return spec.getStartOffset() - spec.getPreviousTop();
    }

    @Override
    protected Rect getRectOnScreen(Rect r) {
        // In wide mode only x scrolls, and y is offset by the parent's top. Otherwise only y
        // scrolls, and x is offset by the parent's left.
        if (mWide) {
            int xOffset = mScrollX - mBounds.left;
            return new Rect(r.left - xOffset, mParent.mBounds.top + r.top,
                    r.right - xOffset, mParent.mBounds.top + r.bottom);
        }
        int yOffset = mScrollY - mBounds.top;
        return new Rect(mParent.mBounds.left + r.left, r.top - yOffset,
                mParent.mBounds.left + r.right, r.bottom - yOffset);
    }

    /**
     * Finds the cover at the helper's saved index and sub-index and puts it back to its initial
     * state. Each level is checked before it is dereferenced.
     */
    private void releaseCurrentLiveThumbnail(LiveThumbHelper thumbHelper) {
        AlbumSetSlidingWindow dataWindow = mDataWindow;
        if (dataWindow != null) {
            int idx = thumbHelper.getSavedIndex();
            // -1 means no live thumbnail is currently saved.
            if (idx != -1) {
                AlbumSetSlidingWindow.AlbumSetEntry entry = dataWindow.get(idx);
                if (entry != null && entry.album != null) {
                    int subIdx = thumbHelper.getSavedSubIndex();
                    if (entry.covers != null && entry.covers.length > subIdx) {
                        AlbumSetSlidingWindow.CoverEntry cover = entry.covers[subIdx];
                        if (cover != null) {
                            LiveSlotEntry slotEntry = cover;
                            if (slotEntry != null && slotEntry.item != null) {
                                // media type 4 is video
                                if (slotEntry.item.getMediaType() == 4) {
                                    slotEntry.releaseVideo();
                                }
                                // Resetting the state and frame index makes the thumbnail start
                                // again from the beginning.
                                slotEntry.state = LiveSlotEntry.LiveThumbState.INIT;
                                slotEntry.index = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing without a helper or when already paused. The current cover is reset from the
     * saved indices before releaseAllRights is called.
     */
    public void pauseAnimation() {
        LiveThumbHelper thumbHelper = mListener.getLiveThumbHelper();
        if (thumbHelper == null || thumbHelper.isPaused()) {
            return;
        }
        thumbHelper.pause();
        releaseCurrentLiveThumbnail(thumbHelper);
        thumbHelper.releaseAllRights();
        updateVisibleRange();
    }

    public void restartAnimation() {
        LiveThumbHelper thumbHelper = mListener.getLiveThumbHelper();
        // Acts only when paused, mirroring pauseAnimation.
        if (thumbHelper == null || !thumbHelper.isPaused()) {
            return;
        }
        thumbHelper.restart();
        updateVisibleRange();
    }

    @Override
    public void onScrollPositionChanged(int position) {
        // The visible range is refreshed before the parent handles the new position.
        updateVisibleRange();
        super.onScrollPositionChanged(position);
    }

    @Override
    public void startTransition(int type, int[] param) {
        // Handles type 2 when the thumbnail animation feature is on. The animation needs exactly
        // two ints, used as an absolute position; any other param does nothing, and the parent is
        // not called in that case either.
        if (LGConfig.Feature.ADVANCED_ANIMATION_FOR_THUMBNAIL
                && type == 2) {
            if (param != null && param.length == 2) {
                RelativePosition position = new RelativePosition();
                position.setAbsolutePosition(param[0], param[1]);
                SlotView.SlotAnimation slotAnimation = new SlotView.ScatteringAnimation(position);
                slotAnimation
                        .setDirection(ViewUtils
                                .isLandscape(mActivity.getActivity()) ? 1
                                : 2);
                slotAnimation.start();
                // A redraw is requested only when there are slots to animate.
                if (mSlotProvider.getSlotCount() != 0) {
                    invalidate();
                }
                mSlotRender.setSlotAnimation(slotAnimation);
                // Kept so renderTopOverlayTitle applies the same animation to the overlay.
                mSlotAnimation = slotAnimation;
            }
        } else {
            super.startTransition(type, param);
        }
    }

    @Override
    public void setTransitionItems(int position) {
        // Transition items are collected only while the view is on screen and visible.
        if (!isInScreen() || getVisibility() != View.VISIBLE) {
            return;
        }
        TransitionManager manager = mActivity.getTransitionManager();
        SlotView.SlotRenderer renderer = mRenderer;
        SlotProvider provider = mSlotProvider;
        if (manager == null || renderer == null || provider == null) {
            return;
        }
        // The offset passed is the top offset minus the scroll position, which maps content
        // coordinates to screen coordinates.
        renderer.addTransitionItems(provider.getVisibleStart(),
                provider.getVisibleEnd(), manager, position, mTopOffset
                        - getScrollPosition());
    }
}
