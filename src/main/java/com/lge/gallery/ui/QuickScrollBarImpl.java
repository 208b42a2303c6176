/*
 * Implements the quick scroll bar on top of a SlotProvider, which supplies the scroll position,
 * scroll limit, content length, slot gap and bottom offset. An optional ScrollBarInterface
 * listener receives the scroll positions set by dragging and resolves media items for the date
 * index. Dragging maps the bar position back to a scroll position for the listener. The index date
 * comes from the item the listener finds at a fixed x near the slot grid's left edge, at the bar
 * centre's y. getHeight excludes the provider's bottom offset, so every base-class geometry
 * calculation works on that reduced height.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.text.format.DateFormat;

import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;

public class QuickScrollBarImpl extends QuickScrollBar {
	private static final int INDEX_NONE = -1;

	private final SlotProvider mSlotProvider;
	/**
	 * Slot index (row, column) found at the probe point on the previous update, with INDEX_NONE
	 * meaning none.
	 */
	private int[] mPrevIndex;
	private Context mContext;
	private ScrollBarInterface mListener;

	public QuickScrollBarImpl(Context context, SlotProvider provider, boolean enableIndex) {
		this(context, provider, enableIndex, 0, false);
	}

	public QuickScrollBarImpl(Context context, SlotProvider provider, boolean enableIndex,
			int mode, boolean showThinBarOnly) {
		super(context, enableIndex, mode, showThinBarOnly);
		mContext = context;
		mSlotProvider = provider;
		mPrevIndex = new int[2]; // row/col.
		mPrevIndex[0] = INDEX_NONE;
		mPrevIndex[1] = INDEX_NONE;
	}

	public interface ScrollBarInterface {
		public void setScrollPosition(int position);
		public MediaObject getMediaObjectByPosition(int col, int row);

	}

	public void setScrollListener(ScrollBarInterface l) {
		mListener = l;
	}

	/**
	 * The arguments are not used: fresh values are read from the provider. The slot at (2 * slot
	 * gap, 0) is probed, and edgeChanged is set if no slot lies there or if either index differs
	 * from the last known one.
	 */
	public void onScrollPositionChanged(int scrollPosition, int contentLength, int scrollLimit) {
		boolean edgeChanged = false;
		SlotProvider provider = mSlotProvider;
		int[] index = new int[2];

		provider.getSlotIndexByPosition((provider.getSlotGap() * 2), 0, index);

		if ((index[0] == INDEX_NONE) || ((mPrevIndex[0] != INDEX_NONE) && (mPrevIndex[0] != index[0]))) {
			edgeChanged = true;
		}
		if ((index[1] != INDEX_NONE) && ((mPrevIndex[1] != INDEX_NONE) && (mPrevIndex[1] != index[1]))) {
			edgeChanged = true;
		}
		// The new array replaces the previous one, so the next call compares against this update's
		// probe.
		mPrevIndex = index;

		final int _scrollPosition = provider.getScrollPosition();
		final int _scrollLimit = provider.getScrollLimit();
		final int _contentHeight = provider.getContentLength();
		onScrollPositionChanged(_scrollPosition, _scrollLimit, _contentHeight, edgeChanged);
	}

	@Override
	public int getHeight() {
		int _height = super.getHeight();
		// Subtracts the provider's bottom offset and never returns less than 1, which keeps the
		// base class's divisions by height non-zero.
		return Math.max(1, _height - mSlotProvider.getBottomOffset());
	}

	@Override
	public void show() {
		show(mSlotProvider.getScrollPosition(), mSlotProvider.getScrollLimit(),
				mSlotProvider.getContentLength());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		final SlotProvider provider = mSlotProvider;
		onScrollPositionChanged(provider.getScrollPosition(), provider.getScrollLimit(),
				provider.getContentLength(), false);
	}

	@Override
	protected void setScrollBarPosition(int scrollBarPosition, int scrollBarLimit) {
		// Maps the bar offset back onto the scroll range: with a scroll limit of 2000, a bar
		// position of 225 and a bar limit of 901, the result is 2000*225/901 = 499. A limit of 0
		// or less is ignored.
		if (scrollBarLimit > 0) {
			scrollBarPosition = (int) (((long) mSlotProvider.getScrollLimit() * scrollBarPosition) / scrollBarLimit);
			ScrollBarInterface l = mListener;
			if (l != null) {
				l.setScrollPosition(scrollBarPosition);
			}
		}
	}

	@Override
	protected String getIndexString(int indexX, int indexY) {
		MediaItem item = getIndexItem(indexX, indexY);
		return item == null ? null : DateFormat.getDateFormat(mContext).format(item.getDateInMs());
	}

	@Override
	protected long getIndexDateTime(int indexX, int indexY) {
		MediaItem item = getIndexItem(indexX, indexY);
		// Returns -1 when no item is found, which the base class treats as a failed lookup.
		return (item == null) ? -1 : item.getDateInMs();
	}

	/**
	 * Probes a fixed x two slot gaps in from the left at the given y, and retries one slot gap
	 * lower if nothing is there. It returns null when the index is off, when no listener is set,
	 * or when the object found is not a MediaItem.
	 */
	private MediaItem getIndexItem(int indexX, int indexY) {
		if (!isIndexEnabled()) {
			return null;
		}
		final int MARGIN = 2;

		int index = mSlotProvider.getSlotGap() * MARGIN;
		MediaObject item = null;
		if (mListener != null) {
			item = mListener.getMediaObjectByPosition((index), indexY);
		}
		if ((item == null) && (mListener != null)) {
			item = mListener.getMediaObjectByPosition(index, indexY + mSlotProvider.getSlotGap());
		}
		return ((item == null) || !(item instanceof MediaItem)) ? null : (MediaItem) item;
	}
}
