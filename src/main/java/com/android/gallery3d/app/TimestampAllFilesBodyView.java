/*
 * Extends AlbumBodyView with a date-format change control and a pinch transition, both present
 * only when the year-and-month timestamp feature flag is on. The control is built in generateViews
 * and placed in onLayout against the first slot view's top overlay title. It is hidden while there
 * is no media or selection mode is active. Format changes reported to onDateFormatChangePrepared
 * are queued on mHandler and then passed to mTouchListener. The getTimestampBundleData methods put
 * a slot index and a vertical offset under time-hint keys.
 */
package com.android.gallery3d.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.ui.ActionModeHandler;
import com.lge.gallery.ui.DateFormatChangedListener;
import com.lge.gallery.ui.GLCanvas;
import com.lge.gallery.ui.SelectionManager;
import com.lge.gallery.ui.SlotView;
import com.lge.gallery.ui.SynchronizedHandler;
import com.lge.gallery.ui.TimestampChangeDateFormatView;
import com.lge.gallery.ui.TimestampPinchTransitionManager;
import com.lge.gallery.ui.ViewProvider;
import com.lge.gallery.util.TimestampConstants.DateFormat;

import java.util.Vector;

public class TimestampAllFilesBodyView extends AlbumBodyView implements
			DateFormatChangedListener {

	private static final int MSG_CHANGE_FORMAT = 0;

	private TimestampChangeDateFormatView mChangeDateFormatView;
	private Handler mHandler;
	private boolean mIsNoMedia;
	/**
	 * Read once per instance. mChangeDateFormatView and mTransitionManager exist only when this is
	 * true, so every use of them below checks this flag or null.
	 */
	private boolean mIsChangeButtonEnable = LGConfig.Feature.FEATURE_TIMESTAMP_YEAR_AND_MONTH;
	private TimestampPinchTransitionManager mTransitionManager;

	public TimestampAllFilesBodyView(GalleryActivity activity,
			SelectionManager selectionManager,
			ActionModeHandler actionModeHandler) {
		super(activity, selectionManager, actionModeHandler);

		if (mIsChangeButtonEnable) {
			mTransitionManager = TimestampPinchTransitionManager.getInstance();
		}
		// Queued format changes come back through handleMessage, so onDateFormatChanged runs from
		// the handler's queue and not inside the caller that reported the change.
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
			// The control starts at DAY and reports its format changes back to this view.
			mChangeDateFormatView = new TimestampChangeDateFormatView(mActivity, DateFormat.DAY);
			mChangeDateFormatView.setDateFormatChangedListener(this);
			addComponent(mChangeDateFormatView);
		}
	}

	@Override
	public void resume() {
		if (mTransitionManager != null) {
			// The listener is registered before super.resume and removed in pause, so the manager
			// calls back only between the two.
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
			// While render returns true, the title and control are redrawn over the transition
			// frame and invalidate asks for another frame.
			if (mTransitionManager.render(canvas, 0, 0, getWidth(), getHeight())) {

				renderLabelArea(canvas);
				invalidate();
			}
		}
	}

	private void renderLabelArea(GLCanvas canvas) {
		Vector<SlotView> views = mBodyViews;
		if (views.size() > 0) {
			SlotView view = mBodyViews.get(0);
			if (view != null) {
				view.renderTopOverlayTitle(canvas);
			}
			if (mIsChangeButtonEnable) {
				renderChild(canvas, mChangeDateFormatView);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (mIsChangeButtonEnable) {
			// The control fills a band of the first title's height whose bottom edge is at
			// startOffset; startOffset 200 and height 60 give top 140 and bottom 200.
			int viewHeight = getTopOverlayTitleHeight(0);

			final int startOffset = getStartOffset();
			mChangeDateFormatView.layout(left, startOffset - viewHeight, right, startOffset
					- viewHeight + viewHeight);
		}
	}

	protected void updateChangeDateFormatView() {
		if (mIsChangeButtonEnable) {
			final boolean isVisibility = !mIsNoMedia && !mSelectionManager.inSelectionMode();
			// 0 shows the view, 1 hides it
			mChangeDateFormatView.setVisibility(isVisibility ? 0 : 1);
		}
	}

	protected int getTopOverlayTitleHeight(int index) {
		final int size = mBodyViews.size();
		// Returns 0 for any index outside mBodyViews, including when the list is empty.
		return index >= 0 && index < size ? mBodyViews.get(index).getTopOverlayTitleHeight() : 0;
	}

	@Override
	public Bundle getTimestampBundleDataByBack() {
		Bundle data = new Bundle();
		int top = getTopOverlayTitleHeight(0);
		int index = getSlotCenterIndex(0, 0, getSlotGap());
		data.putInt("time-hint-index", index);
		data.putInt("time-hint-offset", top);
		data.putBoolean("time-hint-focus-to-center-y", false);

		return data;
	}

	@Override
	public Bundle getTimestampBundleDataByPinch() {
		Bundle data = null;
		// Null when the feature is off. Otherwise the hint offset is moved down by the title
		// height: title 60 and hint offset 100 give 160.
		if (mTransitionManager != null) {
			data = new Bundle();
			data.putInt("time-hint-index", mTransitionManager.getHintIndex());
			data.putInt("time-hint-offset", getTopOverlayTitleHeight(0)
					+ mTransitionManager.getHintOffset());
		}
		return data;
	}

	@Override
	protected int getSlotViewTop() {
		// Slots begin below the first view's overlay title, or at the base top when there are no
		// body views.
		return super.getSlotViewTop() + getTopOverlayTitleHeight(0);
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
		// The base handling runs first, so inSelectionMode already reflects the new mode when
		// visibility and the manager's state are updated.
		super.onSelectionModeChange(mode);
		updateChangeDateFormatView();
		if (mTransitionManager != null) {
			mTransitionManager.setSelectionMode(mSelectionManager.inSelectionMode());
		}
	}

	@Override
	public void onDateFormatChanged(DateFormat dateFormat, int indexHint) {

		if (mTouchListener != null) {
			mTouchListener.onDateFormatChanged(dateFormat, indexHint);
		}
	}

	@Override
	public void onDateFormatChangePrepared(DateFormat dateFormat, int indexHint) {
		Message message = mHandler.obtainMessage(MSG_CHANGE_FORMAT, null);
		message.obj = dateFormat;
		message.arg1 = indexHint;
		mHandler.sendMessage(message);
	}
}
