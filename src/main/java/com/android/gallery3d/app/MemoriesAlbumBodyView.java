/*
 * Builds the memories album screen from a static background, an album body view, a landscape
 * slideshow pane, a portrait slideshow view supplied by MemoriesAlbumViewProvider, and a
 * save-video button. Visibility of the slideshow panes comes from whether the highlight set
 * supports highlights or the map is visible; it is cached in mSavedHighlightVisibility, and a
 * change requests a new layout. In landscape, with that visibility VISIBLE, onLayout gives the
 * left part of the width to the slideshow and the rest to the body; otherwise the body gets the
 * whole area. Scrolling, focus, key and slot queries are forwarded to the body view. Thumbnail
 * animation is paused in floating or split mode or during encoding, and a main-looper handler
 * restarts it.
 */
package com.android.gallery3d.app;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.app.GoogleMapAPI2Manager;
import com.lge.gallery.app.MemoriesAlbumViewProvider;
import com.lge.gallery.app.SlideshowDataAdapter;
import com.lge.gallery.app.SlideshowSequentialSource;
import com.lge.gallery.app.TalkBackHelper;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.contentmanager.ScrollPositionNotFoundException;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.MemoriesMergeAlbum;
import com.lge.gallery.sys.FloatingHelper;
import com.lge.gallery.sys.LanguageHelper;
import com.lge.gallery.sys.ZdiSplitWindowManagerAdapter;
import com.lge.gallery.ui.ActionModeHandler;
import com.lge.gallery.ui.AlbumSetViewModel;
import com.lge.gallery.ui.ButtonView;
import com.lge.gallery.ui.Config;
import com.lge.gallery.ui.DataModel;
import com.lge.gallery.ui.GLCanvas;
import com.lge.gallery.ui.GLView;
import com.lge.gallery.ui.KeyPadHandler;
import com.lge.gallery.ui.MemoriesAlbumView;
import com.lge.gallery.ui.ScrollPositionProvider;
import com.lge.gallery.ui.SelectionManager;
import com.lge.gallery.ui.SlideShowableView;
import com.lge.gallery.ui.SlideshowSetAlbumSlidingWindow;
import com.lge.gallery.ui.SlotLayoutSpec;
import com.lge.gallery.ui.SlotRectPositionProvider;
import com.lge.gallery.ui.SlotView;
import com.lge.gallery.ui.StaticBackground;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.TimestampConstants;
import com.lge.gallery.util.ViewUtils;

public class MemoriesAlbumBodyView extends CompositionView {

	private static final String TAG = "MemoriesAlbumBodyView";
    /**
     * Fraction of the render width given to the landscape slideshow pane; the body starts one slot
     * gap to the right of that pane.
     */
    public static final float LANDSCAPE_SPLIT_RATIO = 0.5f;
    /**
     * Multiplied by the larger display dimension to give a minimum render width, applied only in
     * landscape split mode.
     */
    private static final float MIN_WIDTH_RATIO_ON_SPLITVIEW = 0.4f;
    private static final int MSG_RESTART_ANIMATION = 1;
    /**
     * Delay between restart attempts while the window is floating.
     */
    private static final int DELAY_MILLIS_RESTART_ANIMATION = 5000;

	/**
	 * Orientation seen by the last layout; onLayout compares it with the current one to detect a
	 * rotation.
	 */
	private boolean mIsLandScape;

    private MemoriesAlbumViewProvider mMemoriesAlbumViewProvider;
    protected LayoutListener mLayoutListener;

	/**
	 * For AlbumView
	 */
	private MemoriesBodyView mMemoriesBodyView;

	/**
	 * Default SlideshowView Composited by Landscape View
	 */
	private SlideShowableView mLandSlideshowView;
	/**
	 * The slideshowView that will be shown on the top in portrait mode.
	 */
	private SlideShowableView mPortSlideshowView;

	/**
	 * Slideshow data window
	 */
	private SlideshowSetAlbumSlidingWindow mSlideshowDataWindow;

	/**
	 * Save-video button
	 */
    private ButtonView mEncodingButton;
	/**
	 * Margin from bezel to save-video button.
	 */
    private int mSaveBtnMargin;

	private StaticBackground mStaticBackground;

    private MemoriesAlbumView    mMemoriesAlbumView;
    private MediaSet             mMediaSet;
    private MediaSet             mSlideshowableSet;
	private final MemoriesMergeAlbum mHighlightSet;

	private boolean mR2L;
	private SlotView.Listener mListener;
    /**
     * Multiplied by 3 to give the size of the slideshow sliding window in setModel.
     */
    private int mMaxVerticalSoltCounter = 1;
	private GalleryActivity mActivity;
    private GoogleMapAPI2Manager mGoogleManager;
	/**
	 * Mode 2 is the only selection mode in which the encoding button may be shown; the field
	 * starts at 2.
	 */
	private int mSelectionMode = 2;

    protected ZdiSplitWindowManagerAdapter mZdiSplitWindowManagerAdapter = null;

	/**
	 * Handed to the view provider: requestLayout recomputes visibility here, and button visibility
	 * requests are forced to INVISIBLE unless the selection mode is 2.
	 */
	private final MemoriesAlbumViewProvider.HighlightChangeListener mhighlightChangeListener =
			new MemoriesAlbumViewProvider.HighlightChangeListener() {

		@Override
		public void requestLayout() {
			setVisibility();
		}

        @Override
        public int getHighlightVisibility() {
            return MemoriesAlbumBodyView.this.getHighlightVisibility();
        }

		@Override
		public void setEncodingButtonVisibility(int visibility) {
			if (mEncodingButton != null) {
	            int buttonVisibility = (mSelectionMode == 2)
	            		? visibility : GLView.INVISIBLE;
				mEncodingButton.setVisibility(buttonVisibility);
			}
		}
	};

	/**
	 * Set by pauseAllAnimations and cleared by restartAllAnimations; while set, the handler will
	 * not restart the thumbnail animation.
	 */
	private boolean mIsAnimationStoped = false;

	/**
	 * Restart loop: while floating, the message reposts itself every 5000 ms. Once floating ends,
	 * the animation restarts only if not in split mode and not stopped for encoding. In split mode
	 * nothing is reposted, so the loop ends until splitModeCanceled or restartAllAnimations sends
	 * a new message. Any other message code raises AssertionError.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
	    @Override
	    public void handleMessage(Message message) {
	        switch (message.what) {
	        case MSG_RESTART_ANIMATION:
	            StringBuilder builder = new StringBuilder();
	            builder.append("Restart thumbnail");
                boolean isFloating = FloatingHelper
                        .isFloatingAny(mActivity.getAndroidContext());
                boolean isSplitMode = false;
                if (isFloating) {
                    sendEmptyMessageDelayed(MSG_RESTART_ANIMATION,
                            DELAY_MILLIS_RESTART_ANIMATION);
                    builder.append(",delayed");
                } else {
                    isSplitMode = isSplitMode();
                    if (!isSplitMode && !mIsAnimationStoped) {
                        // Drops queued duplicates so one restart does not trigger another.
                        removeMessages(MSG_RESTART_ANIMATION);
                        mMemoriesAlbumView.restartAnimation();
                        builder.append(",restarted");
                    }
                }
	            builder.append(",floating-").append(isFloating)
	            .append(",split-").append(isSplitMode)
	            .append(",encoding-" + mIsAnimationStoped);
	            Log.i(TAG, builder.toString());
	            break;
	        default:
	            throw new AssertionError();
	        }
	    }
	};

    public MemoriesAlbumBodyView(GalleryActivity activity,
            SelectionManager selectionManager,
            ActionModeHandler actionModeHandler,
            TimestampConstants.DateFormat dateFormat, int cacheSize, MediaSet mediaSet) {

        mActivity = activity;
        mMediaSet = mediaSet;
        // The highlight set may be null; then mSlideshowableSet stays null and that null is passed
        // to the landscape slideshow and to the slideshow data source.
        MemoriesMergeAlbum highlightSet = MemoriesMergeAlbum.getHighlightSet(
                mActivity.getDataManager(), mediaSet.getBucketId());
        if (highlightSet != null) {
            mSlideshowableSet = FilterUtils.createFilterHighlightSet(
                    mActivity.getDataManager(), highlightSet.getPath()
                            .toString(),
                    highlightSet.getHighlightMediaPathStrings());
        }
        mHighlightSet = highlightSet;

        mStaticBackground = new StaticBackground(activity.getAndroidContext());
        // Language direction value 2 selects right-to-left placement of the encoding button.
        mR2L = LanguageHelper.getLanguageDirection() == 2;
		addComponent(mStaticBackground);

		// mSlideshowableSet and mActivity must be set before this call. mGoogleManager and the
		// split adapter are assigned only after it, so the visibility computed during
		// initialisation treats the map as not visible.
		initViews(activity, selectionManager, actionModeHandler, dateFormat, cacheSize, mediaSet);
		mGoogleManager = mActivity.getGoogleMapManager();
        mZdiSplitWindowManagerAdapter = new ZdiSplitWindowManagerAdapter(activity.getActivity());
	}

	/**
	 * Creates the child views and adds them as components. The portrait slideshow view is taken
	 * from the provider and is not added here. Ends with onOrientationChanged so the initial
	 * visibility matches the current orientation.
	 */
	private void initViews(GalleryActivity activity,
	        SelectionManager selectionManager,
	        ActionModeHandler actionModeHandler,
	        TimestampConstants.DateFormat dateFormat, int maxLiveThumbs, MediaSet mediaSet) {
		mMemoriesBodyView = new MemoriesBodyView(activity, selectionManager,
				actionModeHandler, dateFormat, maxLiveThumbs);
		mMemoriesBodyView.setNeedFocusLatestImage(false);

		mMemoriesAlbumViewProvider =
		        new MemoriesAlbumViewProvider(activity, mediaSet, mhighlightChangeListener);
		mPortSlideshowView = mMemoriesAlbumViewProvider.getSlideshowView();
		mMemoriesAlbumView = mMemoriesAlbumViewProvider.getMemoriesAlbumView();
		mMemoriesBodyView.setViewProvider(mMemoriesAlbumViewProvider);

		addComponent(mMemoriesBodyView);

		Config.MemoriesAlbumSlideViewSpec landViewSpec =
				Config.MemoriesAlbumSlideViewLandSpec.get(activity.getAndroidContext());
		mLandSlideshowView = new SlideShowableView(activity,
				landViewSpec.slotViewSpec, landViewSpec.labelSpec,
				0, mSlideshowableSet);
		mLandSlideshowView.mIsStartPoxMovable = true;
		mLandSlideshowView.mIsEndPoxMovable = true;
		addComponent(mLandSlideshowView);

		createEncodingButton();
		// The margin is read after the button exists but before any layout, so
		// updateEncodingButton always sees it.
		mSaveBtnMargin = activity.getResources()
				.getDimensionPixelSize(R.dimen.memories_save_video_margin);
		addComponent(mEncodingButton);
        mMemoriesBodyView.setEncodingButton(mEncodingButton);

		mIsLandScape = ViewUtils.isLandscape(mActivity.getActivity());
		onOrientationChanged(mIsLandScape);
	}

	/**
	 * Selecting the button sends the save-video drawable id to the touch listener as the button
	 * identifier and always reports the event as handled; hovering asks TalkBack to announce the
	 * save-video string.
	 */
	private void createEncodingButton() {
		mEncodingButton = new ButtonView(mActivity.getActivity(),
				R.drawable.gallery_memories_save_video_n,
				R.drawable.gallery_memories_save_video_p);
		mEncodingButton.setListener(new ButtonView.Listener() {
			@Override
			public boolean onButtonSelected(ButtonView buttonView) {
				if (mListener != null) {
					mListener.onButtonSelected(R.drawable.gallery_memories_save_video_n);
				}
				return true;
			}
			@Override
			public void onButtonHovered(ButtonView buttonView) {
				TalkBackHelper helper = mActivity.getTalkBackHelper();
				helper.requestTalkBack(
						mActivity.getResources().getString(R.string.sp_talkback_save_video),
						1);
			}
		});
	}

	/**
	 * Update layout of encoding button
	 */
	private void updateEncodingButton() {
		// Anchors the button to a bottom corner of the slideshow pane for the current orientation,
		// inset by the margin. Example: pane left 0, bottom 1000, margin 20, button 100x50 gives
		// (20, 930, 120, 980) left-to-right, or the mirrored bottom-right corner in right-to-left.
		// Called from onLayout only in the landscape branch with a visible slideshow.
		ButtonView view = mEncodingButton;
		int margin = mSaveBtnMargin;

		Rect rect;
		if (mIsLandScape) {
		    rect = mLandSlideshowView.bounds();
		} else {
		    rect = mPortSlideshowView.bounds();
		}

		if (mR2L) {
			view.layout(
					rect.right - margin - view.getWidth(),
					rect.bottom - margin - view.getHeight(),
					rect.right - margin,
					rect.bottom - margin);
		} else {
			view.layout(
					rect.left + margin,
					rect.bottom - margin - view.getHeight(),
					rect.left + margin + view.getWidth(),
					rect.bottom - margin);
		}
	}

    public void setHintIndex(int slotIdx, int confidence,
            boolean setHintPositionToCenter) {
        mMemoriesAlbumViewProvider.setHintIndex(slotIdx, confidence,
                setHintPositionToCenter);
    }
	
	@Override
	protected void onOrientationChanged(boolean isLand) {
        // Visibility is recomputed after the provider relayout so that the pane matching the new
        // orientation is the one shown.
        mLandSlideshowView.setOrientationLandscape(isLand);
        mMemoriesAlbumViewProvider.requestLayout(isLand);
		setVisibility();
	}

	private boolean isSupportHighlight() {
		return mHighlightSet != null && mHighlightSet.isSupportedHighlight();
	}

	private int mSavedHighlightVisibility = GLView.INVISIBLE;
	/**
	 * VISIBLE when the highlight set supports highlights or the map manager reports the map as
	 * visible; otherwise INVISIBLE.
	 */
	private int getHighlightVisibility() {
        int visibility = (isSupportHighlight() || (mGoogleManager != null && mGoogleManager
                .isVisible())) ? GLView.VISIBLE : GLView.INVISIBLE;
		return visibility;
	}

	/**
	 * Set visibility of slideshowView
	 */
	private void setVisibility() {
		int visibility = getHighlightVisibility();
		boolean isChangedVisibility = (mSavedHighlightVisibility != visibility);
		mSavedHighlightVisibility = visibility;

        this.setVisibleEncodingButton();

		boolean isLand = ViewUtils.isLandscape(mActivity.getActivity());
        mLandSlideshowView
                .setVisibility(isLand ? visibility : GLView.INVISIBLE);

		mPortSlideshowView.setVisibility(isLand ? GLView.INVISIBLE : visibility);

		if (isChangedVisibility) {
		    mMemoriesAlbumViewProvider.udpateVisibleRange();

			// Layouts should be updated
			this.requestLayout();
		}
	}

	/**
	 * Example: a 1080x2160 display in landscape split mode gives 2160 * 0.4 = 864; in every other
	 * case it returns 0, so the actual width wins in onLayout's max.
	 */
	private int getMinimumDisplaySize() {
	    boolean isLand = ViewUtils.isLandscape(mActivity.getActivity());
        int displayWidth = GalleryUtils.getDisplayWidth();
        int displayHeight = GalleryUtils.getDisplayHeight();

        return (this.isSplitMode() && isLand) ? (int) (Math.max(
                displayWidth, displayHeight) * MIN_WIDTH_RATIO_ON_SPLITVIEW)
                : 0;
	}

	/**
	 * The orientation check runs first because onOrientationChanged refreshes
	 * mSavedHighlightVisibility, which the branch below reads.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		mStaticBackground.layout(0, 0, right - left, bottom - top);

		boolean isLand = ViewUtils.isLandscape(mActivity.getActivity());
		if (mIsLandScape != isLand) {
			onOrientationChanged(isLand);
			mIsLandScape = isLand;
		}

		int minimumDisPlaySize = getMinimumDisplaySize();
		// Example: in landscape split mode with width 700 and minimum 864, the layout uses 864 as
		// the render width.
		int renderWidth = Math.max(minimumDisPlaySize, right - left);

        // The map is resized only when the bounds actually changed.
        if ((mGoogleManager != null) && (changed)) {
            mGoogleManager.setMapSize(renderWidth, bottom - top);
        }

		if (isLand) {
			if (mSavedHighlightVisibility == GLView.INVISIBLE) {
                mMemoriesBodyView.layout(left, top, right, bottom);
			} else {
                // Example: render width 2000 and left 0 give a slideshow from 0 to 1000 and a body
                // from 1000 plus the slot gap to 2000; the slideshow top follows the body's start
                // offset.
                int albumWidth = (int) (renderWidth * LANDSCAPE_SPLIT_RATIO);
				int slideshowRight = left + albumWidth;
                mMemoriesBodyView.layout(
                        mMemoriesBodyView.getSlotGap() + slideshowRight, top,
                        renderWidth, bottom);
                int offset = mMemoriesBodyView.getStartOffset();
                mLandSlideshowView.layout(left, offset, slideshowRight, bottom);

				updateEncodingButton();
			}
		} else {
            // In portrait the body takes the whole area; the portrait slideshow only receives the
            // root height.
            mPortSlideshowView.setRootHeight(bottom - top);
			mMemoriesBodyView.layout(left, top, right, bottom);
		}

	    // Runs after every layout, then the external layout listener is notified with the same
	    // bounds.
	    mMemoriesAlbumViewProvider.udpateVisibleRange();
		onLayoutOfListener(changed, left, top, right, bottom);
	}

    /**
     * In landscape the end offset is the navigation bar width, which depends on split mode; in
     * portrait it is 0.
     */
    @Override
    protected int getBoundEndOffset() {
        final boolean isLandscape = ViewUtils.isLandscape(mActivity
                .getActivity());
        return isLandscape ? ViewUtils.getNavigationWidth(mActivity,
                isSplitMode()) : 0;
    }

    /**
     * In landscape the bottom offset is the navigation bar height, which depends on split mode; in
     * portrait it is 0.
     */
    @Override
    protected int getBoundBottomOffset() {
        final boolean isLandscape = ViewUtils.isLandscape(mActivity
                .getActivity());
        return isLandscape ? ViewUtils.getNavigationHeight(mActivity,
                isSplitMode()) : 0;
    }

    private void onLayoutOfListener(boolean changed, int left, int top,
			int right, int bottom) {
		if (mLayoutListener != null) {
			mLayoutListener.onLayout(changed, left, top, right, bottom);
		}
	}

	@Override
	public void setModel(DataModel model) {
		// Models that are not AlbumSetViewModel are ignored, leaving the slideshow views without
		// data.
		if (model instanceof AlbumSetViewModel) {
			AlbumSetViewModel slotView = (AlbumSetViewModel) model;
			mMemoriesAlbumViewProvider.setModel(slotView);

			Config.CameraViewSpec spec = Config.CameraViewSpec.get(mActivity.getAndroidContext());
			MediaItem coverItem = mMediaSet.getCoverItem();
			// Both slideshow views share this one window. It uses a sequential source over the
			// highlight-filtered set and starts from the cover item's path, or null when the set
			// has no cover.
			mSlideshowDataWindow = new SlideshowSetAlbumSlidingWindow(mActivity, spec.labelSpec,
					slotView.getSubDataAdapter(0, 0), mMaxVerticalSoltCounter * 3,
					new SlideshowDataAdapter(mActivity, new SlideshowSequentialSource(
							mSlideshowableSet, true), 0, coverItem != null ? coverItem.getPath()
							: null, 4,
							false));

			mLandSlideshowView.setModel(slotView, mSlideshowDataWindow);
			mPortSlideshowView.setModel(slotView, mSlideshowDataWindow);
		}
	}

	/**
	 * Without highlight support, visibility depends on the map alone, so it is recomputed on every
	 * toggle. When the map has become hidden, the slideshow for the current orientation is relaid
	 * out; in portrait the visible range is refreshed too.
	 */
	@Override
	public void onMapToggled() {
		mMemoriesBodyView.onMapToggled();
		if (!isSupportHighlight()) {
			mMemoriesAlbumViewProvider.requestLayout(mIsLandScape);
			setVisibility();
		}
                if (mGoogleManager != null && !mGoogleManager.isVisible()) {
                        if ( mIsLandScape ) {
                                 mLandSlideshowView.requestLayout();
                        }
                 else {
                                mPortSlideshowView.requestLayout();
                                mMemoriesAlbumViewProvider.udpateVisibleRange();
                        }
                }
	}

	/**
	 * In floating mode the animation is paused and a restart attempt is scheduled. In split mode
	 * it is only paused; the restart comes from splitModeCanceled.
	 */
	@Override
	public void resume() {
		mLandSlideshowView.resume();
        mMemoriesBodyView.resume();
        boolean isFloating = FloatingHelper.isFloatingAny(mActivity
                .getAndroidContext());
        if (isFloating) {
            mMemoriesAlbumView.pauseAnimation();
            mHandler.sendEmptyMessageDelayed(MSG_RESTART_ANIMATION,
                    DELAY_MILLIS_RESTART_ANIMATION);
            Log.i(TAG, "stop thumbnail animation by floating");
        } else if (isSplitMode()) {
            Log.i(TAG, "stop thumbnail animation by split mode");
            mMemoriesAlbumView.pauseAnimation();
        }
	}

	@Override
	public void pause() {
		mLandSlideshowView.pause();
        mMemoriesBodyView.pause();
        // Pending restarts are removed so the handler does not restart the animation while paused.
        mHandler.removeMessages(MSG_RESTART_ANIMATION);
	}

	@Override
	public void destroy() {
		mLandSlideshowView.destroy();
		mMemoriesBodyView.destroy();
	}

	/**
	 * Stored so the encoding button can report its selection through the same listener.
	 */
	@Override
	public void setTouchListener(SlotView.Listener listener) {
		mListener = listener;
		mLandSlideshowView.setListener(listener);
		mMemoriesBodyView.setTouchListener(listener);
	}

	@Override
	public boolean isEmpty(){
		return mMemoriesBodyView.isEmpty();
	}

	@Override
	public int size(){
		return mMemoriesBodyView.size();
	}

	@Override
	public void startTransition(int transitionKind, int baseOffset[]) {
		mLandSlideshowView.startTransition(transitionKind, baseOffset);
		mMemoriesBodyView.startTransition(transitionKind, baseOffset);
	}

	@Override
    public int getSlotGap() {
        return mMemoriesBodyView.getSlotGap();
    }

	/**
	 * A touch inside the visible landscape slideshow counts as slot 0; any other touch is resolved
	 * by the body view. The portrait slideshow is not checked here.
	 */
	@Override
	public int getSlotIndexByPosition(float x, float y) {
        GLView landSlideshowView = mLandSlideshowView;
        return (landSlideshowView.getVisibility() == GLView.VISIBLE)
                && landSlideshowView.bounds().contains((int) x, (int) y) ? 0
                : mMemoriesBodyView.getSlotIndexByPosition(x, y);
	}

	/**
	 * For a hit on the landscape slideshow this returns true without writing into index.
	 */
	@Override
	public boolean getSlotIndexByPosition(float x, float y, int[] index) {
        GLView landSlideshowView = mLandSlideshowView;
        return (landSlideshowView.getVisibility() == GLView.VISIBLE)
                && landSlideshowView.bounds().contains((int) x, (int) y) ? true
                : mMemoriesBodyView.getSlotIndexByPosition(x, y, index);
	}

    @Override
    public int getBottomOffset() {
        return mMemoriesBodyView.getBottomOffset();
    }

	/**
	 * No-op; the start offset comes from the body view.
	 */
	@Override
	public void setStartOffset(int offset) {
	}

	@Override
	public int getStartOffset() {
		return mMemoriesBodyView.getStartOffset();
	}

	@Override
	public int getContentLength() {
		return mMemoriesBodyView.getContentLength();
	}

	@Override
	public void setScrollPosition(int position) {
		mMemoriesBodyView.setScrollPosition(position);
	}

	@Override
	public int getScrollPosition() {
		return mMemoriesBodyView.getScrollPosition();
	}

	@Override
	public int getScrollLimit() {
		return mMemoriesBodyView.getScrollLimit();
	}

	@Override
	public void setScrollPositionProvider(ScrollPositionProvider provider) {
		mMemoriesBodyView.setScrollPositionProvider(provider);
	}

	@Override
	public void setValidState(boolean isValid) {
	}

	/**
	 * Always valid and never restricted; setValidState and the restricted queries do not change
	 * this.
	 */
	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean isRestricted() {
		return false;
	}

	@Override
	public int getRestrictedSize() {
		return 0;
	}

	@Override
	public void updateLayout() {
	}

	@Override
	public void setPreviousTop(int previousTop) {
	}

	@Override
	public void setLayoutListener(LayoutListener layoutListener) {
		mLayoutListener = layoutListener;
	}

	@Override
	public void addQuickScrollBar(boolean useIndex, int mode, boolean showThinBarOnly) {
		mMemoriesBodyView.addQuickScrollBar(useIndex, mode, showThinBarOnly);
	}

	@Override
	public void setViewFocusedByIndex(int slidingIndex) {
		mMemoriesBodyView.setViewFocusedByIndex(slidingIndex);
	}

	@Override
	public void setDefaultFocus(int newIndex) {
		mMemoriesBodyView.setDefaultFocus(newIndex);
	}

    @Override
    public void setViewFocusedAtLast() {
        mMemoriesBodyView.setViewFocusedAtLast();
    }

	@Override
	public void clearFocus() {
		mMemoriesBodyView.clearFocus();
	}

	@Override
	public void setCenterIndex(int slideIndex) {
		mMemoriesBodyView.setCenterIndex(slideIndex);
	}

	@Override
	public void scrollToPosition(int position) {
		mMemoriesBodyView.scrollToPosition(position);
	}

	@Override
	public int getScrollPositionByMediaItem(String itemPath) throws ScrollPositionNotFoundException {
		return mMemoriesBodyView.getScrollPositionByMediaItem(itemPath);
	}

	@Override
	public int getScrollPositionByIndex(int index) {
		return mMemoriesBodyView.getScrollPositionByIndex(index);
	}

	@Override
	public KeyPadHandler.KeyPadHandlerResult onKeyPadDown(int keyCode) {
		return mMemoriesBodyView.onKeyPadDown(keyCode);
	}

	@Override
	public KeyPadHandler getKeyPadHandler() {
		return mMemoriesBodyView.getKeyPadHandler();
	}

	@Override
	public KeyPadHandler.KeyPadHandlerResult onKeyPadUp(int keyCode) {
		return mMemoriesBodyView.onKeyPadUp(keyCode);
	}

	@Override
	public KeyPadHandler.KeyPadHandlerResult onKeyPadDown(int keyCode, boolean canFocusActionBar) {
		return mMemoriesBodyView.onKeyPadDown(keyCode, canFocusActionBar);
	}

	@Override
	public void setCleanView(boolean clean) {
		mMemoriesBodyView.setCleanView(clean);
	}

	@Override
	public void savePositions() {
		mMemoriesBodyView.savePositions();
	}

    @Override
    public void setSlotSpec(SlotLayoutSpec spec) {
        mMemoriesBodyView.setSlotSpec(spec);
    }

    @Override
    public boolean setSlotCount(int slotCount) {
        return mMemoriesBodyView.setSlotCount(slotCount);
    }

    @Override
    public int getSlotCount() {
        return mMemoriesBodyView.getSlotCount();
    }

    @Override
    public int getSlotWidth(int slotIndex) {
        return mMemoriesBodyView.getSlotWidth(slotIndex);
    }

    @Override
    public int getSlotHeight(int slotIndex) {
        return mMemoriesBodyView.getSlotHeight(slotIndex);
    }

    @Override
    public Rect getSlotRect(int slotIndex) {
        return mMemoriesBodyView.getSlotRect(slotIndex);
    }

    @Override
    public int getScrollPositionToMakeSlotVisible(int slotIndex, int height) {
        return mMemoriesBodyView.getScrollPositionToMakeSlotVisible(
                slotIndex, height);
    }

    @Override
    public void setBottomOffset(int offset) {
        mMemoriesBodyView.setBottomOffset(offset);
    }

    @Override
    public int getUnitCount() {
        return mMemoriesBodyView.getUnitCount();
    }

    @Override
    public void setSize(int width, int height) {
        mMemoriesBodyView.setSize(width, height);
    }

    @Override
    public int getVerticalPadding() {
        return mMemoriesBodyView.getVerticalPadding();
    }

    @Override
    public int getHorizontalPadding() {
        return mMemoriesBodyView.getHorizontalPadding();
    }

    @Override
    public int getVisibleStart() {
        return mMemoriesBodyView.getVisibleStart();
    }

    @Override
    public int getVisibleEnd() {
        return mMemoriesBodyView.getVisibleEnd();
    }

    @Override
    public int getVisibleStartInScreen() {
        return mMemoriesBodyView.getVisibleStartInScreen();
    }

    @Override
    public int getVisibleEndInScreen() {
        return mMemoriesBodyView.getVisibleEndInScreen();
    }

    @Override
    public Rect getRelativeSlotRect(int slotIndex) {
        return mMemoriesBodyView.getRelativeSlotRect(slotIndex);
    }

    @Override
    public Bundle getTimestampBundleDataByBack() {
        return mMemoriesBodyView.getTimestampBundleDataByBack();
    }

    @Override
    public Bundle getTimestampBundleDataByTouch(
            SlotRectPositionProvider provider, int slotIndex) {
        return mMemoriesBodyView.getTimestampBundleDataByTouch(
                provider, slotIndex);
    }

	/**
	 * The mode is stored before the button is updated because setVisibleEncodingButton reads it.
	 */
	@Override
	public void onSelectionModeChange(int mode) {
		super.onSelectionModeChange(mode);
		mMemoriesBodyView.onSelectionModeChange(mode);
		mSelectionMode = mode;
		setVisibleEncodingButton();
	}

	@Override
	public void loadingFinished(boolean loadChanged) {
		mMemoriesBodyView.loadingFinished(loadChanged);
	}

	@Override
	public void updateNoMedia(boolean noMediaChanged) {
		mMemoriesBodyView.updateNoMedia(noMediaChanged);
	}

	/**
	 * Shown only when highlights are supported, the cached highlight visibility is VISIBLE, and
	 * the selection mode is 2.
	 */
	private void setVisibleEncodingButton() {
		mEncodingButton.setVisibility(
				(isSupportHighlight()
						&& (mSavedHighlightVisibility == GLView.VISIBLE)
						&& (mSelectionMode == 2)
						) ? GLView.VISIBLE : GLView.INVISIBLE);
	}

    public boolean isSplitMode() {
        return mZdiSplitWindowManagerAdapter.isSplitMode();
    }

    /**
     * Pauses only the slideshow for the current orientation, plus the album view; the flag keeps
     * the handler from restarting it.
     */
    @Override
	public void pauseAllAnimations() {
		mIsAnimationStoped = true;
		if (mIsLandScape) {
			mLandSlideshowView.pauseAnimation();
		} else {
			mPortSlideshowView.pauseAnimation();
		}
		Log.i(TAG, "stop thumbnail animation by highlight encoding");
		mMemoriesAlbumView.pauseAnimation();
	}
	
    /**
     * The restart message is posted at once, but the handler still holds it back while floating or
     * in split mode.
     */
    @Override
	public void restartAllAnimations() {
		mIsAnimationStoped = false;
		if (mIsLandScape) {
			mLandSlideshowView.restartAnimation();
		} else {
			mPortSlideshowView.restartAnimation();
		}
		mHandler.sendEmptyMessage(MSG_RESTART_ANIMATION);
	}

    /**
     * The restart is left to splitModeCanceled.
     */
    @Override
    public void splitModePrepared() {
        Log.i(TAG, "stop thumbnail animation by split mode");
        mMemoriesAlbumView.pauseAnimation();
    }

    @Override
    public void splitModeCanceled() {
        mHandler.sendEmptyMessage(MSG_RESTART_ANIMATION);
    }

	/**
	 * The layout listener draws after the composed children.
	 */
	@Override
	protected void render(GLCanvas canvas) {
		super.render(canvas);
        if (mLayoutListener != null) {
        	mLayoutListener.render(canvas);
        }
	}
	
    @Override
    public void updateTouchExplorationState() {
        mMemoriesBodyView.updateTouchExplorationState();
        mLandSlideshowView.updateTouchExplorationState();
    }

    @Override
    public void setTransitionItems() {
        mMemoriesBodyView.setTransitionItems();
    }
}
