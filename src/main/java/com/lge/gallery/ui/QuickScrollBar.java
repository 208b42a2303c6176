/*
 * Draws an abstract scroll bar beside a scrolling GL view, as a thin track with a thumb or as a
 * draggable bar texture, with an optional popup showing the date of the content under the bar.
 * Subclasses report scrolling through onScrollPositionChanged, which turns the scroll position
 * into a bar offset and a thumb height. update clamps that offset and moves mScrollBarRect, and
 * while the bar is pressed it rebuilds the date textures from getIndexString or getIndexDateTime.
 * Touches move mState from SHOW_BAR to PRESS_BAR and back, and drags report the new position
 * through setScrollBarPosition. A handler on the GL root handles the hide messages, starting a
 * MoveAnimation that render plays out.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.lge.gallery.R;
import com.lge.gallery.common.Utils;
import com.lge.gallery.sys.LanguageHelper;
import com.lge.gallery.ui.common.GLHandlerView;
import com.lge.gallery.ui.common.MoveAnimation;

public abstract class QuickScrollBar extends GLHandlerView {
	private static final String TAG = "QuickScrollBar";

	/**
	 * MODE_DATE shows one formatted date string in the index box, while MODE_YEAR_MONTH_DAY stacks
	 * separate year, month and day labels.
	 */
	public static final int MODE_DATE = 0;
	public static final int MODE_YEAR_MONTH_DAY = 1;

	// message key
	private static final int MSG_HIDE_BAR = 1;
	private static final int MSG_HIDE_THIN_BAR = 2;

	// config
	private static final boolean ALLOW_INDEX_POPUP = false;
	private static final boolean SHOW_THIN_BAR_ONLY = true;
	public static final boolean AUTO_HIDE = false;
	private static final int AUTO_HIDE_DURATION = 3000; // ms
	private static final int BAR_AUTO_HIDE_DURATION = 1500; // ms
	private static final int MOVE_ANIMATION_DURATION = 200; // ms
	private static final int MIN_PAGE = 4;
	private static final int TOUCH_SENSITIVITY = 100;

	// config.
	private final boolean mR2L;
	/**
	 * This is true only when both ALLOW_INDEX_POPUP and the constructor's enableIndex are set, so
	 * every index branch below can rely on mIndexBoxTexture having been loaded.
	 */
	private final boolean mEnableIndex;
    private boolean mShowThinBarOnly;
	private final int mThinBarMinHeight;

	// resource/styles.
	private CompoundTexture mBarTexture;
	private ResizableTexture mThinBarTexture;
	private ResourceTexture mIndexBoxTexture;
	private int mScrollBarBackground;
	private int mIndexFontSize = 1;
	private int mIndexOffsetY = 0;

	// runtime.
	private State mState = State.HIDE;
	private Rect mScrollBarRect;
	/**
	 * Distance from the bar's top edge to the point where the finger grabbed it, recorded on
	 * ACTION_DOWN.
	 */
	private int mOffsetY = 0;
	/**
	 * Height of the thin-bar thumb, recomputed from the content length on each scroll update.
	 */
	private int mThinBarHeight = 1;
	private MoveAnimation mBarAnimation = null;
	private StringTexture mIndexTexture;

	// runtime - date index
	private int mMode = MODE_DATE;
	private StringTexture mYearTexture;
	private StringTexture mMonthTexture;
	private StringTexture mDayTexture;
	private int mYearFont = 1;
	private int mMonthFont = 1;
	private int mDayFont = 1;
	private int mMonthDayGap = 0;

	public static enum State {
		HIDE,
		SHOW_THIN_BAR,
		SHOW_BAR,
		PRESS_BAR
	}

	public QuickScrollBar(Context context, boolean enableIndex, int mode,
			boolean showThinBarOtnly) {
		mMode = mode;
		Resources res = context.getResources();
		// 2 : right-to-left language direction
		mR2L = (LanguageHelper.getLanguageDirection() == 2);
		// The index popup is enabled only if ALLOW_INDEX_POPUP allows it, whatever the caller asks
		// for.
		mEnableIndex = ALLOW_INDEX_POPUP ? enableIndex : false;
		mShowThinBarOnly = SHOW_THIN_BAR_ONLY;

		// init. resource/styles.
		mThinBarMinHeight = res.getDimensionPixelSize(R.dimen.lge_quick_scroll_thin_bar_height_min);

		mBarTexture = CompoundTexture.createFastScroll(context);
		// The bar rectangle takes the bar texture's size and starts at the origin, and onLayout
		// later moves it to the right or left edge.
		mScrollBarRect = new Rect(0, 0, mBarTexture.getWidth(), mBarTexture.getHeight());

		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.scrollbarThumbVertical, outValue, true);
		// The thumb is drawn with the theme's standard vertical scrollbar thumb drawable, so it
		// can be stretched to any thumb height.
		mThinBarTexture = new ResizableTexture(context.getDrawable(outValue.resourceId));
		mScrollBarBackground = context.getColor(R.color.scrollbar_background_color);

		if (enableIndex) {
			mIndexBoxTexture = new ResourceTexture(context, R.drawable.sui_gallery_day_box);
			switch (mMode) {
				case MODE_YEAR_MONTH_DAY:
					mYearFont = res
							.getDimensionPixelSize(R.dimen.lge_quick_scroll_index_year_fontsize);
					mMonthFont = res
							.getDimensionPixelSize(R.dimen.lge_quick_scroll_index_month_fontsize);
					mDayFont = res
							.getDimensionPixelSize(R.dimen.lge_quick_scroll_index_day_fontsize);
					mMonthDayGap = res
							.getDimensionPixelSize(R.dimen.lge_quick_scroll_index_month_day_gap);
					break;

				case MODE_DATE:
				default:
					mIndexFontSize = res.getDimensionPixelSize(R.dimen.date_info_string);
					mIndexOffsetY = res.getDimensionPixelSize(R.dimen.lge_quick_scroll_index_offset_y);
			}
		}

		mState = State.SHOW_THIN_BAR;
		setVisibility(GLView.VISIBLE);
	}

	public boolean isIndexEnabled() {
		return mEnableIndex;
	}

	public State getState() {
		return mState;
	}

	@Override
	public abstract void show();

	/**
	 * Resets to the thin bar and recomputes the offset and thumb height before the view is shown,
	 * so the first frame already reflects the current scroll.
	 */
	protected void show(final int scrollPosition, final int scrollLimit, final int contentLength) {
		mState = State.SHOW_THIN_BAR;
		onScrollPositionChanged(scrollPosition, scrollLimit, contentLength, false);
		super.show();
	}

	public void hideWithDelay() {
	}

	@Override
	public void hide(boolean cancelAnimation) {
	}

	public void hide() {
		hide(false);
	}

	/**
	 * Maps the scroll range onto the bar's travel range: with a view height of 1000 and a bar
	 * height of 100, the limit is 901, so scroll 500 of 2000 gives 901*500/2000 = 225. The long
	 * product keeps large values from overflowing, and a scroll limit of 0 pins the bar to the
	 * top.
	 */
	public void onScrollPositionChanged(final int scrollPosition, final int scrollLimit, final int contentLength,
			boolean edgeChanged) {
		// translate scroll position to bar offset position
		int scrollBarLimit = getScrollBarLimit();
		int offsetY = (scrollLimit == 0 ? 0 : (int) (((long) scrollBarLimit * scrollPosition) / scrollLimit));

		// change thin bar height
		mThinBarHeight = getThinBarHeight(contentLength);

		update(mScrollBarRect.left, offsetY, false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// On a size or position change, the view hides first and then re-anchors the bar to the
		// new bounds.
		if (changed) {
			hide(true);
		}
		super.onLayout(changed, left, top, right, bottom);
		// The bar hugs the left edge for right-to-left languages and the right edge otherwise, and
		// updateAll lets x change here, unlike scroll updates.
		int xposition = mR2L ? 0 : right - mScrollBarRect.width();
		update(xposition, top, true);
	}

	@Override
	protected void render(GLCanvas canvas) {
		super.render(canvas);

		final State _state = mState;
		final int x = mScrollBarRect.left;
		final int y = mScrollBarRect.top;
		final ResizableTexture thinbar = mThinBarTexture;

		switch (_state) {
			case SHOW_THIN_BAR:
				int xThin = (mR2L ? 0 : getWidth() - thinbar.getWidth());
				int h = getHeight();
				// When the content fits the view, getThinBarHeight returns the full height, so
				// this test fails and no track or thumb is drawn.
				if (h > mThinBarHeight) {
					int tb = h - mThinBarHeight;
					// Scales the bar's top y into the thumb's range: with h=1000, a thumb of 250,
					// a bar height of 100 and y=225, ty = 750*225/900 = 187. The max(1, ...)
					// guards against a bar as tall as the view.
					int ty = (tb * y) / Math.max(1, h - mScrollBarRect.height());
					canvas.fillRect(xThin, 0, getWidth(), h, mScrollBarBackground);
					thinbar.draw(canvas, xThin, ty, thinbar.getWidth(), mThinBarHeight);
				}
				break;
			case SHOW_BAR:
				// While a slide animation is active the animated frame replaces the plain bar
				// draw.
				if (renderBarWithAnimation(canvas, x, y)) {
					if (mBarAnimation == null) {
						hideWithDelay();
					}
				} else {
					mBarTexture.draw(canvas, x, y, false);
				}
				break;
			case PRESS_BAR:
				mBarTexture.draw(canvas, x, y, true);
				break;
			default:
				// nothing.
		}
		// The index popup is drawn only while the bar is being pressed.
		if (mEnableIndex && (_state == State.PRESS_BAR)) {
			renderIndex(canvas);
		}
	}

	/**
	 * Draws the index box centred in the view, then centres the date text inside it according to
	 * mMode, and draws nothing more if the needed textures are not built yet.
	 */
	private void renderIndex(GLCanvas canvas) {
		ResourceTexture bt = mIndexBoxTexture;
		if (bt == null) {
			return;
		}

		int indexBoxWidth = getWidth() - bt.getWidth();
		int indexBoxHeight = getHeight() - bt.getHeight();
		bt.draw(canvas, indexBoxWidth / 2, indexBoxHeight / 2);
		StringTexture yt, mt, dt;

		switch (mMode) {
			case MODE_YEAR_MONTH_DAY:
				yt = mYearTexture;
				mt = mMonthTexture;
				dt = mDayTexture;
				if ((yt == null) || (mt == null) || (dt == null)) {
					break;
				}

				// the day label's descent is left out of the stacked height
				int modifier = 0;
				modifier = dt.getFontMetricsInt().descent;

				// Total height of the stacked labels, used to centre them vertically: year, then
				// month, then the gap, then the day.
				int totalHeight = yt.getHeight() + mt.getHeight() + mMonthDayGap + dt.getHeight()
						- modifier;
				int startOffsetY = (getHeight() - totalHeight) / 2;
				int offsetY = startOffsetY;

				indexBoxWidth = getWidth() - yt.getWidth();
				yt.draw(canvas, indexBoxWidth / 2, offsetY);

				indexBoxWidth = getWidth() - mt.getWidth();
				offsetY += yt.getHeight();
				mt.draw(canvas, indexBoxWidth / 2, offsetY);

				indexBoxWidth = getWidth() - dt.getWidth();
				offsetY += mt.getHeight() + mMonthDayGap;
				dt.draw(canvas, indexBoxWidth / 2, offsetY);
				break;

			case MODE_DATE:
			default:
				StringTexture tt = mIndexTexture;
				if (tt == null) {
					break;
				}
				indexBoxWidth = getWidth() - tt.getWidth();
				indexBoxHeight = getHeight() - tt.getHeight();
				tt.draw(canvas, indexBoxWidth / 2, indexBoxHeight / 2 + mIndexOffsetY);
				break;
		}
	}

	/**
	 * Returns true and draws the bar through the animation's transform while it runs, and
	 * invalidates so the next frame continues it. Once the animation ends, it drops the animation
	 * and returns false so render falls back to a static draw.
	 */
	private boolean renderBarWithAnimation(GLCanvas canvas, int x, int y) {
		MoveAnimation a = mBarAnimation;
		if ((a == null) || !a.isActive()) {
			mBarAnimation = null;
			return false;
		}
		canvas.save();
		a.calculate(AnimationTime.get());
		a.apply(canvas);
		mBarTexture.draw(canvas, x, y, false);
		canvas.restore();
		invalidate();
		return true;
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		final Rect bar_rect = mScrollBarRect;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int x = (int) event.getX();
				int y = (int) event.getY();
				// A press counts only when it lands inside the full bar while it is shown; the
				// returned value makes the view consume the gesture only in that case.
				if ((mState == State.SHOW_BAR) && bar_rect.contains(x, y)) {
					mOffsetY = y - bar_rect.top;
					mState = State.PRESS_BAR;
					update(bar_rect.left, bar_rect.top, false);
					// Cancels any pending hide so the bar stays visible while it is being dragged.
					removeMessages(MSG_HIDE_BAR);
					invalidate();
				}
				return mState == State.PRESS_BAR;

			case MotionEvent.ACTION_UP:
				if (mState == State.PRESS_BAR) {
					mState = State.SHOW_BAR;
				}
				hideWithDelay();
				// Frees the date textures on release, since the popup is drawn only while pressed.
				releaseIndex();
				invalidate();
				break;

			case MotionEvent.ACTION_MOVE:
				if (mState == State.PRESS_BAR) {
					int eventY = (int) event.getY();
					int offsetY = eventY - mOffsetY;
					offsetY = (offsetY * 100 + bar_rect.top * 0) / 100;
					update(bar_rect.left, (bar_rect.top + offsetY) / 2, false);
					// Reports the new bar top back to the subclass, which turns it into a scroll
					// position.
					setScrollBarPosition(bar_rect.top, getScrollBarLimit());
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	protected void onDetachFromRoot() {
		super.onDetachFromRoot();
	}

	protected abstract void setScrollBarPosition(final int scrollBarPosition,
			final int scrollBarLimit);

	/**
	 * The bar's top may range from 0 to this value, which is one pixel more than the height left
	 * below the bar: a view of 1000 with a bar of 100 gives 901.
	 */
	private int getScrollBarLimit() {
		return getHeight() - mScrollBarRect.height() + 1;
	}

	/**
	 * The thumb height is the visible fraction of the content times the view height: a height of
	 * 1000 and content of 4000 give 1000*1000/4000 = 250, raised to mThinBarMinHeight if smaller.
	 */
	private int getThinBarHeight(final int contentLength) {
		int height = getHeight();
		if (contentLength > height) {
			return Math.max(mThinBarMinHeight, height * height / Math.max(1, contentLength));
		}
		// contentLength <= height.
		return height;
	}

	/**
	 * Clamps y into the bar's travel range and moves the bar. x changes only when updateAll is
	 * set, as onLayout does. While the bar is pressed with the index on, it also rebuilds the date
	 * textures for the item at the bar's centre.
	 */
	private void update(int x, int y, boolean updateAll) {
		y = Utils.clamp(y, 0, getScrollBarLimit());
		if (updateAll) {
			mScrollBarRect.offsetTo(x, y);
		} else {
			int curX = mScrollBarRect.left;
			mScrollBarRect.offsetTo(curX, y);
		}

		// update year/month/day after bar updated..
		if (mEnableIndex && (mState == State.PRESS_BAR)) {
			int indexX = mScrollBarRect.centerX();
			int indexY = mScrollBarRect.centerY();
			switch (mMode) {
				case MODE_YEAR_MONTH_DAY:
					long dateTime = getIndexDateTime(indexX, indexY);
					// A negative date time means no item was found, and the old labels then stay
					// as they are.
					if (dateTime >= 0) {
						String ystr = DateFormat.format("yyyy", dateTime).toString();
						String mstr = DateFormat.format("MMM", dateTime).toString();
						String dstr = DateFormat.format("d", dateTime).toString();
						mYearTexture = updateIndex(mYearTexture, StringTexture.newInstance(ystr,
								mYearFont, Color.WHITE, mIndexBoxTexture.getWidth(), false));
						mMonthTexture = updateIndex(mMonthTexture, StringTexture.newInstance(mstr,
								mMonthFont, Color.WHITE, mIndexBoxTexture.getWidth(), false));
						mDayTexture = updateIndex(mDayTexture, StringTexture.newInstance(dstr,
								mDayFont, Color.WHITE, mIndexBoxTexture.getWidth(), false));

					} else {
						Log.w(TAG, "fail to get index : x = " + x
								+ ", y = " + y);
					}
					break;

				case MODE_DATE:
				default:
					String dateString = getIndexString(indexX, indexY);
					if (dateString != null) {
						StringTexture date_texture = StringTexture.newInstance(dateString,
								mIndexFontSize, Color.WHITE, mIndexBoxTexture.getWidth(), true);
						mIndexTexture = updateIndex(mIndexTexture, date_texture);
					} else {
						Log.w(TAG, "fail to get index : x = " + x
								+ ", y = " + y);
					}
					break;
			}
		}
		invalidate();
	}

	protected abstract String getIndexString(int x, int y);

	protected abstract long getIndexDateTime(int x, int y);

	private void releaseIndex() {
		switch (mMode) {
			case MODE_YEAR_MONTH_DAY:
				mYearTexture = updateIndex(mYearTexture, null);
				mMonthTexture = updateIndex(mMonthTexture, null);
				mDayTexture = updateIndex(mDayTexture, null);
				break;

			case MODE_DATE:
			default:
				mIndexTexture = updateIndex(mIndexTexture, null);
		}
	}

	/**
	 * Recycles the texture being replaced and returns the new one (or null), so each index field
	 * owns one live texture at a time.
	 */
	private StringTexture updateIndex(StringTexture old, StringTexture t) {
		if (old != null) {
			old.recycle();
		}
		return t;
	}

	/**
	 * Builds a slide animation offset by one bar width, with the sign flipped in right-to-left
	 * layouts where the bar sits at the left edge. render then plays it through
	 * renderBarWithAnimation.
	 */
	private void startBarAnimation(boolean show) {
		int barWidth = mScrollBarRect.width();
		MoveAnimation a;
		if (show) {
			if (mR2L) {
				a = new MoveAnimation(-barWidth, 0, 0, 0);
			} else {
				a = new MoveAnimation(barWidth, 0, 0, 0);
			}
		} else {
			if (mR2L) {
				a = new MoveAnimation(-barWidth, 0);
			} else {
				a = new MoveAnimation(barWidth, 0);
			}
		}
		a.setDuration(MOVE_ANIMATION_DURATION);
		a.start();
		mBarAnimation = (a);
	}

	@Override
	protected SynchronizedHandler createHandler() {
		// Messages are handled through a SynchronizedHandler bound to the GL root, so state
		// changes happen alongside rendering.
		return new SynchronizedHandler(getGLRoot()) {
			@Override
			@SuppressWarnings("synthetic-access")
			public void dispatchMessage(Message message) {
				if (message == null) {
					return;
				}
				switch (message.what) {
					case MSG_HIDE_BAR:
						// Collapses a shown or pressed bar back to the thin bar and starts the
						// slide-out animation, then asks for the next hide step.
						if ((mState == State.SHOW_BAR) || (mState == State.PRESS_BAR)) {
							mState = State.SHOW_THIN_BAR;
							startBarAnimation(false);
						}
						hideWithDelay();
						invalidate();
						break;

					case MSG_HIDE_THIN_BAR:
						try {
							hide();
						} catch (Throwable e) {
							Log.w(TAG, "fail to hide bar : " + e.toString());
						}
						break;
				}
			}
		};
	}
}
