/*
 * Splits one album model into pages of ten slots, each a FavoriteView bound to a sub data adapter
 * that covers that page's index range. The constructor creates the first page, onSetModel binds
 * every page, and sizedChanged adds or drops pages to match the item count, releasing the sub
 * adapters of dropped pages. Scroll and transition lookups map a global slot index to a page
 * (index / 10) and a slot within it (index % 10). The page list, model and listener are inherited
 * state shared by all of these methods.
 */
package com.android.gallery3d.app;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.lge.gallery.app.AlbumViewProvider;
import com.lge.gallery.app.LimitedAlbumDataAdapter;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.ui.FavoriteSlotLayoutSpec;
import com.lge.gallery.ui.FavoriteView;
import com.lge.gallery.ui.SlotView;
import com.lge.gallery.ui.TransitionManager;
import com.lge.gallery.ui.ViewProvider;

public class FavoriteViewProvider extends AlbumViewProvider {
	private static final String TAG = "FavoriteViewProvider";
    private static final int INVALID_INDEX = -1;
    private boolean mIsLandScape;
    
	public FavoriteViewProvider(GalleryActivity activity) {
		super(activity);
		generateViews(10);
	}
	
	private void generateViews(int count) {
        // The name takes the page count before this page is added, so pages are numbered in the
        // order they are appended.
        FavoriteSlotLayoutSpec spec = new FavoriteSlotLayoutSpec("favorite_page" + mViews.size(), (Context) mActivity, count);
        FavoriteView view = new FavoriteView(mActivity, spec);
        view.mIsStartPoxMovable = true;
        view.mIsEndPoxMovable = true;
        mViews.add(view);
    }
	
	private static class Range {
		public int start;
		public int end;
		
		public Range(int start, int end) {
			this.start = start;
			this.end = end;
		}
	}
	
	/**
	 * Page 2 gives slots 20 to 29; a negative page index leaves both ends at -1.
	 */
	private Range getIndexRange(int index) {
		Range range = new Range(-1, -1);
		
		if (index >= 0) {
			int count = 10;
			range.start = count * index;
			range.end = range.start + count - 1;
		}
		return range;
	}
	
	@Override
	protected void onSetModel() {
		for (int i = 0; i < mViews.size(); i++) {
			onSetModelInternal(i);
		}
	}
	
	/**
	 * Does nothing until a model is set or when the index has no page, so it is safe to call
	 * before the pages exist.
	 */
	private synchronized void onSetModelInternal(int index) {
		
		if (mModel == null || index >= mViews.size())
			return;
		
		FavoriteView view = (FavoriteView) mViews.get(index);
		Range range = getIndexRange(index);
		Log.i(TAG, "OnSetModel start " + range.start + " end " + range.end);
		LimitedAlbumDataAdapter model = mModel.getSubDataAdapter(range.start, range.end);
        
        if (view != null) {
        	view.setModel(model);
        	view.resume();
        }
	}
	
	@Override
	protected synchronized void sizedChanged(int count) {
		Log.i(TAG, "sizedChanged " + count);
		// Rounds up: 25 items need 2 + 1 = 3 pages, while 20 items need exactly 2.
		int expectedViewCount = count / 10 + ((0 == count % 10) ? 0 : 1);
		int currentViewCount = mViews.size();
		
		if (currentViewCount != expectedViewCount) {
		
			// Removes from the end downward so the indices of the pages that stay remain valid,
			// and frees each removed page's sub adapter range.
			for (int i = currentViewCount - 1; i >= expectedViewCount; i--) {
				SlotView view = mViews.remove(i);
				view.pause();
				view.destroy();
				
				if (mModel != null) {
					Range range = getIndexRange(i);
					mModel.removeSubDataAdapter(range.start, range.end);
				}
			}
			
			// generateViews appends, so the new page sits at index i and can be bound to its range
			// right away.
			for (int i = currentViewCount; i < expectedViewCount; i++) {
				generateViews(10);
				onSetModelInternal(i);
			}

		}

		ViewProvider.OnChangedListener listener = mListener;
		if (listener != null) {
            listener.onSizeChanged(count);
        }
	}

	@Override
	public int getScrollPositionToMakeSlotVisible(int index, int padding) {
		// Global slot 23 maps to page 2, slot 3; an index past the last page scrolls to 0.
		int viewIndex = index / 10;
		int modelIndex = index % 10;
		
		if (mViews == null || mViews.size() <= viewIndex)
			return 0;
		
		SlotView view = mViews.get(viewIndex);
		
		return view.getProvider().getScrollPositionToMakeSlotVisible(modelIndex, padding);
	}
	
	@Override
	public void requestLayout(boolean isLandScape) {
        // The listener is told to lay out again only when the orientation really changes.
        if (mIsLandScape == isLandScape)
            return;
        mIsLandScape = isLandScape;
        ViewProvider.OnChangedListener listener = mListener;
        if (listener != null) {
            listener.needToReLayout();
        }
	}

	@Override
	public SlotView getTransitionView(int pathId, int scrollPosition,
			int slotSize) {
		SlotView transitionView = null;
		// Only path id 3 is handled; every other path returns null.
		if (pathId == 3) {
            TransitionManager tm = mActivity.getTransitionManager();
            if (tm != null) {
            	int index = tm.getIndex();
            	int viewIndex = index / 10;
            	int modelIndex = index % 10;
            	
            	if (mViews == null || mViews.size() <= viewIndex)
                    return null;
            	
            	transitionView = mViews.get(viewIndex);
               
                // The slot rectangle is moved by the page's top minus the slot size, which puts it
                // into the scrolled coordinates set by this offset.
                tm.offset(0, scrollPosition - slotSize);
                Rect rect = new Rect(transitionView.getSlotRect(modelIndex));
                rect.offset(0, transitionView.bounds().top - slotSize);
                tm.setTargetRect(rect);
                tm.setIndex(modelIndex, 0);
                tm.setTargetView(transitionView);
            }
       }
        
       return transitionView;
	}
}
