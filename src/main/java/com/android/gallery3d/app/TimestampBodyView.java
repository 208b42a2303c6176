/*
 * Extends AlbumSetBodyView to show timestamp groups at a given DateFormat. When the year-and-month
 * feature flag is on, it adds a date-format control over the first slot view's top overlay title
 * and drives pinch transitions through TimestampPinchTransitionManager. Format changes are queued
 * on mHandler and then passed to mTouchListener. Touches, back navigation, pinches, file paths and
 * slot indexes are turned into hint bundles or scroll positions. The overlay title height is added
 * or subtracted throughout, so positions line up with the area below the title.
 */
package com.android.gallery3d.app;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.common.Utils;
import com.lge.gallery.contentmanager.ScrollPositionNotFoundException;
import com.lge.gallery.ui.ActionModeHandler;
import com.lge.gallery.ui.AlbumSetSlidingWindow;
import com.lge.gallery.ui.DateFormatChangedListener;
import com.lge.gallery.ui.GLCanvas;
import com.lge.gallery.ui.LiveThumbHelper;
import com.lge.gallery.ui.SelectionManager;
import com.lge.gallery.ui.SlotRectPositionProvider;
import com.lge.gallery.ui.SlotView;
import com.lge.gallery.ui.SynchronizedHandler;
import com.lge.gallery.ui.TimestampChangeDateFormatView;
import com.lge.gallery.ui.TimestampPinchTransitionManager;
import com.lge.gallery.ui.TimestampSlotLayout;
import com.lge.gallery.ui.ViewProvider;
import com.lge.gallery.util.TimestampConstants.DateFormat;

import java.util.Vector;

public class TimestampBodyView extends AlbumSetBodyView implements
		DateFormatChangedListener {

	private static final int MSG_CHANGE_FORMAT = 0;

	protected DateFormat mDateFormat;

	protected boolean mIsChangeButtonEnable;
	private TimestampChangeDateFormatView mChangeDateFormatView;
	private Handler mHandler;
	private boolean mIsNoMedia;
	private TimestampPinchTransitionManager mTransitionManager;

	public TimestampBodyView(GalleryActivity activity,
			SelectionManager selectionManager,
			ActionModeHandler actionModeHandler, DateFormat dateFormat) {

		// Passes 0 as the live-thumbnail limit.
		this(activity, selectionManager, actionModeHandler, dateFormat, 0);
	}

	public TimestampBodyView(GalleryActivity activity,
			SelectionManager selectionManager,
			ActionModeHandler actionModeHandler, DateFormat dateFormat,
			int maxLiveThumb) {

		super(activity, selectionManager, actionModeHandler);

		mDateFormat = dateFormat;
		mLiveThumbHelper = new LiveThumbHelper(maxLiveThumb);

		// When the flag is false, mTransitionManager stays null and mChangeDateFormatView is never
		// created, so later uses check one or the other.
		mIsChangeButtonEnable = LGConfig.Feature.FEATURE_TIMESTAMP_YEAR_AND_MONTH;
		if (mIsChangeButtonEnable) {
			mTransitionManager = TimestampPinchTransitionManager.getInstance();
		}
		// onDateFormatChangePrepared posts here, and the format change then runs from the
		// handler's queue and not inside the reporting caller.
		mHandler = new SynchronizedHandler(activity.getGLRoot()) {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case MSG_CHANGE_FORMAT: {
					onDateFormatChanged((DateFormat) message.obj, message.arg1);
					break;
				}
				}
			}
		};
	}

	@Override
	protected void generateViews(ViewProvider viewProvider) {
		super.generateViews(viewProvider);

		if (mIsChangeButtonEnable) {
			// The control starts at the format this view was built with.
			mChangeDateFormatView = new TimestampChangeDateFormatView(
					mActivity, mDateFormat);
			mChangeDateFormatView.setDateFormatChangedListener(this);
			addComponent(mChangeDateFormatView);
		}
	}

	@Override
	public void resume() {
		if (mTransitionManager != null) {
			// Registered before super.resume and detached in pause, so the manager calls back only
			// while this view is resumed.
			mTransitionManager.setDateFormatChangedListener(this);
		}
		super.resume();
	}

	@Override
	public void pause() {
		if (mTransitionManager != null) {
			mTransitionManager.clearFlag();
			mTransitionManager.setDateFormatChangedListener(null);
		}
		if (mIsChangeButtonEnable) {
			// Needs generateViews to have run, because the control is created only there.
			mChangeDateFormatView.pause();
		}
		super.pause();
	}

	@Override
	protected void render(GLCanvas canvas) {
		super.render(canvas);

		if (mTransitionManager != null) {
			// While render returns true, the label area is redrawn over the transition and
			// invalidate asks for another frame.
			if (mTransitionManager
					.render(canvas, 0, 0, getWidth(), getHeight())) {

				renderLabelArea(canvas);
				invalidate();
			}
		}
	}

	private void renderLabelArea(GLCanvas canvas) {
		Vector<SlotView> views = mBodyViews;
		if (views.size() > 0) {
			SlotView view = views.get(0);
			if (view != null) {
				int height = view.getTopOverlayTitleHeight();
				int color = view.getTopOverlayTitleBackgroundColor();
				// Paints the title band in its own background color from startOffset, covering
				// what the transition drew there, before the title text and control are drawn on
				// it.
				canvas.fillRect(0, getStartOffset(), getWidth(), height, color);
				view.renderTopOverlayTitle(canvas);
			}
			if (mIsChangeButtonEnable) {
				renderChild(canvas, mChangeDateFormatView);
			}
		}
	}

	@Override
	protected void onLayout(boolean changeSize, int left, int top, int right,
			int bottom) {
		super.onLayout(changeSize, left, top, right, bottom);

		if (mIsChangeButtonEnable) {
			int viewHeight = getTopOverlayTitleHeight(0);

			int startOffset = getStartOffset();
			// The control takes the same band that renderLabelArea fills: from startOffset down by
			// the first title's height.
			mChangeDateFormatView.layout(left, startOffset, right,
					startOffset + viewHeight);
		}
	}

	@Override
	protected int getEdgeViewTopOffset() {
		// Edge views start below the overlay title.
		return getTopOverlayTitleHeight(0);
	}

	protected void updateChangeDateFormatView() {
		if (mIsChangeButtonEnable) {
			boolean isVisibility = !mIsNoMedia
					&& !mSelectionManager.inSelectionMode();
			// 0 shows the view, 1 hides it
			mChangeDateFormatView
					.setVisibility(isVisibility ? 0 : 1);
		}
	}

	@Override
	protected void adjustScrollPosition(boolean wasOrientationChanged,
			boolean isWidthChanged) {
		// Both flags are ignored; the scroll is pulled back only when it has passed
		// getScrollLimit.
		if (isScrollPositionOverLimit()) {
			setScrollPosition(getScrollLimit());
		}
	}

	@Override
	public Bundle getTimestampBundleDataByTouch(SlotRectPositionProvider provider,
			int position) {

		Bundle data = null;
		// -1 means the position has no sub-slot, and null is returned. Otherwise the offset is the
		// hint rect's center relative to the scroll: centerY 900 with scroll 600 gives 300.
		final int subSlotIndex = provider.getSubSlotIndex(position);
		if (subSlotIndex != -1) {
			int index = provider.getHintSlotIndex(position, -1);
			Rect startRect = provider.getHintSlotRect(position, subSlotIndex);
			data = new Bundle();
			data.putInt("time-hint-index", index);
			data.putInt("time-hint-offset",
					startRect.centerY() - getScrollPosition());
		}
		return data;
	}

	@Override
	public Bundle getTimestampBundleDataByBack() {
		Bundle data = new Bundle();
		int top = getTopOverlayTitleHeight(0);
		// The index comes from getSlotCenterIndex, and the offset is the first title's height.
		int index = getSlotCenterIndex(0, 0, top);
		data.putInt("time-hint-index", index);
		data.putInt("time-hint-offset", top);
		data.putBoolean("time-hint-focus-to-center-y", false);
		return data;
	}

	@Override
	public Bundle getTimestampBundleDataByPinch() {
		Bundle data = null;
		// Null when the feature is off. The manager's hint offset is passed through without adding
		// the title height.
		if (mTransitionManager != null) {
			data = new Bundle();
			data.putInt("time-hint-index",
					mTransitionManager.getHintIndex());
			data.putInt("time-hint-offset",
					mTransitionManager.getHintOffset());
		}
		return data;
	}

	protected int getTopOverlayTitleHeight(int index) {
		final int size = mBodyViews.size();
		// Returns 0 for any index outside mBodyViews, including an empty list.
		return index >= 0 && index < size ? mBodyViews.get(index)
				.getTopOverlayTitleHeight() : 0;
	}

	@Override
	protected int getQuickScrollTopOffset() {
		return getTopOverlayTitleHeight(0);
	}

	@Override
	public void setCenterIndex(int startIndex) {
		// Negative indexes are ignored. A valid index is placed at half the view height.
		if (startIndex >= 0) {
			mViewProvider
					.setHintIndex(startIndex, getHeight() / 2, true);
		}
	}

	@Override
	public int getScrollPositionByMediaItem(String filePath)
			throws ScrollPositionNotFoundException {
		// Starts at -1, which the final clamp keeps, so -1 is what the caller gets when no path
		// matches.
		int point = -1;
		int[] output = new int[2];
		Vector<SlotView> views = mBodyViews;
		for (SlotView slotview : views) {

			// Only slot views that are shown, unrestricted and have a non-empty window are
			// searched.
			if ((slotview.getVisibility() == 0)) {
				if (!slotview.getProvider().isRestricted()) {
					AlbumSetSlidingWindow window = (AlbumSetSlidingWindow) slotview
							.getDataWindow();

					if (window != null && window.size() > 0) {
						int windowSize = window.size();
						// index counts the covers of earlier entries, so j + index is a flat cover
						// position. With entries of 4 and 3 covers, cover 1 of the second entry is
						// at position 5.
						int index = 0;
						for (int i = 0; i < windowSize; i++) {

							AlbumSetSlidingWindow.AlbumSetEntry albumEntry = window.get(i);

							// A missing entry or cover array ends the search with
							// ScrollPositionNotFoundException.
							if (albumEntry == null || albumEntry.covers == null) {
								throw new ScrollPositionNotFoundException(
										"albumEntry Null");
							}
							AlbumSetSlidingWindow.CoverEntry[] coverEntry = albumEntry.covers;

							for (int j = 0; j < coverEntry.length; j++) {
								if (coverEntry[j] == null) {
									throw new ScrollPositionNotFoundException(
											"CoverEntry Null");
								} else {

									if (coverEntry[j] != null) {

										String entryPath = coverEntry[j].item
												.getPath().toString();

										if (entryPath.equals(filePath)) {

											int temp_index;

											TimestampSlotLayout slp = null;

											slp = (TimestampSlotLayout) slotview
													.getProvider();

											temp_index = j + index;

											point = slp
															.getHintSlotRect(
																	temp_index,
																	output).top;

											// Subtracting the title height puts the matched slot
											// just below the overlay title instead of under it.
											point -= slotview
													.getTopOverlayTitleHeight();
											break;
										}
									}
								}
							}
							if (point > -1) {
								break;
							} else {
								index += coverEntry.length;
							}
						}
					}
				}
			}
		}
		// Kept between -1 and getScrollLimit, so a match near the end of the list gives the limit.
		return Utils.clamp(point, -1, getScrollLimit());
	}

	@Override
	public int getScrollPositionByIndex(int index) {
		int point = -1;
		int[] output = new int[2];

		Vector<SlotView> views = mBodyViews;

		for (SlotView slotview : views) {
			if (slotview.getVisibility() == 0) {
				if (!slotview.getProvider().isRestricted()) {
					AlbumSetSlidingWindow window = (AlbumSetSlidingWindow) slotview
							.getDataWindow();
					if (window != null && window.size() > 0) {
						TimestampSlotLayout slp = null;
						slp = (TimestampSlotLayout) slotview.getProvider();

						// The same index is looked up in each eligible view until one gives a
						// non-negative top after subtracting its title height.
						point = slp.getHintSlotRect(index, output).top;
						point -= slotview.getTopOverlayTitleHeight();

						if (point > -1) {
							break;
						}
					}
				}
			}
		}
		return Utils.clamp(point, -1, getScrollLimit());
	}


	@Override
	public void updateNoMedia(boolean isNoMedia) {
		// Only a real change updates the control's visibility.
		if (mIsNoMedia != isNoMedia) {
			mIsNoMedia = isNoMedia;
			updateChangeDateFormatView();
		}
	}

	@Override
	public void onSelectionModeChange(int mode) {
		// The base handling runs first, so inSelectionMode already reflects the new mode when the
		// control and the manager are updated.
		super.onSelectionModeChange(mode);
		updateChangeDateFormatView();
		if (mTransitionManager != null) {
			mTransitionManager.setSelectionMode(mSelectionManager
					.inSelectionMode());
		}
	}

	@Override
	protected void onScrollFinished() {
		// Every body view is told that scrolling has ended.
		for (SlotView view : mBodyViews) {
			view.onScrollFinished();
		}
	}

	@Override
	public void onDateFormatChanged(DateFormat dateFormat, int indexHint) {

		// The change is dropped when no touch listener is set.
		if (mTouchListener != null) {
			mTouchListener.onDateFormatChanged(dateFormat, indexHint);
		}
	}

	@Override
	public void onDateFormatChangePrepared(DateFormat dateFormat, int indexHint) {
		// obj and arg1 carry the format and the index hint to handleMessage, which calls
		// onDateFormatChanged.
		Message message = mHandler.obtainMessage(MSG_CHANGE_FORMAT, null);
		message.obj = dateFormat;
		message.arg1 = indexHint;
		mHandler.sendMessage(message);
	}
}
