/*
 * Base for objects that own a set of SlotViews and receive model events. Each ModelListener
 * callback forwards to a protected hook whose default does nothing, and subclasses report back
 * through OnChangedListener. Lifecycle and layout requests are abstract, while scroll, hint and
 * transition queries return neutral defaults.
 */
package com.lge.gallery.ui;

import com.lge.gallery.appinterface.GalleryActivity;

import java.util.Vector;

public abstract class ViewProvider implements ModelListener {
    /**
     * getViews returns this same Vector, so callers share it rather than getting their own.
     */
    protected Vector<SlotView> mViews = new Vector<SlotView>();

    protected OnChangedListener mListener;
    protected GalleryActivity mActivity;

    public interface OnChangedListener {
        public void onSizeChanged(int sizeDisplay);
        public void needToReLayout();
    }

    public ViewProvider(GalleryActivity activity) {
        mActivity = activity;
    }

    public void setListener(ViewProvider.OnChangedListener listener) {
        mListener = listener;
    }

    public Vector<SlotView> getViews() {
        return mViews;
    }

    public abstract void onPause();
    public abstract void onResume();
    public abstract void onDestroy();
    public abstract void requestLayout(boolean isAimSelectedPosition);

    @Override
    public void onWindowContentChanged(int start) {
        windowContentChanged(start);
    }

    @Override
    public void onSizeChanged(int size) {
        sizedChanged(size);
    }

    @Override
    public boolean ensureSizeChangedNotified(int size) {
        return checkSizeChangedNotified(size);
    }

    // you have to override these following properties
    protected void sizedChanged(int size) {}
    /**
     * Answers true by default, so the size counts as already notified unless a subclass overrides
     * this.
     */
    protected boolean checkSizeChangedNotified(int size) { return true; } 
    protected void windowContentChanged(int start) {};
   
    // you have to override these following properties if need
    public int getScrollPositionToMakeSlotVisible(int slotIndex, int hintOffset) {return 0;}
    public void setHintIndex(int itemIndex, int offset, boolean ensureVisible) {}
    public void setHintIndex(int itemIndex, int offset, boolean isWrapScroll, boolean ensureVisible) {}
    
    public int getUnitHeight() {return 0;} 

    /**
     * Returns null unless overridden, so no transition view is offered.
     */
    public SlotView getTransitionView(int action, int index, int position) {return null;}
}
