package com.android.gallery3d.app;

import android.graphics.Rect;
import android.os.Bundle;

import com.lge.gallery.contentmanager.ScrollPositionNotFoundException;
import com.lge.gallery.ui.DataModel;
import com.lge.gallery.ui.GLCanvas;
import com.lge.gallery.ui.GLView;
import com.lge.gallery.ui.KeyPadHandler;
import com.lge.gallery.ui.SlotProvider;
import com.lge.gallery.ui.SlotRectPositionProvider;
import com.lge.gallery.ui.SlotView;

/**
 * The body of an album or album-set page: slot views composed into one scrolling view, which
 * the page drives like a single slot view (scroll, slots, key focus, selection, transitions).
 */
public abstract class CompositionView extends GLView implements SlotProvider {

    /**
     * Told when the body is laid out and drawn, so the page can place and draw what goes over
     * it (no-media view, map...).
     */
    public interface LayoutListener {
        void onLayout(boolean changed, int left, int top, int right, int bottom);

        void render(GLCanvas canvas);
    }

    public abstract void setLayoutListener(LayoutListener listener);

    public abstract void addQuickScrollBar(boolean needFullCharacter, int pressedIconWidth,
            boolean showIconOnly);

    public abstract void setModel(DataModel model);

    public abstract void setTouchListener(SlotView.Listener listener);

    public abstract void destroy();

    public abstract boolean isEmpty();

    public abstract int size();

    public abstract void scrollToPosition(int position);

    public abstract int getScrollPositionByIndex(int index);

    public abstract int getScrollPositionByMediaItem(String path)
            throws ScrollPositionNotFoundException;

    public abstract void setCenterIndex(int index);

    public abstract void savePositions();

    public abstract void startTransition(int code, int[] positions);

    public abstract void setTransitionItems();

    public abstract void setCleanView(boolean cleanView);

    public abstract void loadingFinished(boolean loadingFailed);

    public abstract void updateTouchExplorationState();

    public abstract KeyPadHandler getKeyPadHandler();

    public abstract KeyPadHandler.KeyPadHandlerResult onKeyPadDown(int keyCode);

    public abstract KeyPadHandler.KeyPadHandlerResult onKeyPadDown(int keyCode,
            boolean isActionBarVisible);

    public abstract KeyPadHandler.KeyPadHandlerResult onKeyPadUp(int keyCode);

    public abstract void setDefaultFocus(int index);

    public abstract void setViewFocusedAtLast();

    public abstract void setViewFocusedByIndex(int index);

    public abstract void clearFocus();

    /**
     * Asks for a new layout after the device turned; the layout then sees the new orientation.
     */
    public void setOrientationChanged() {
        requestLayout();
    }

    /**
     * Called from the layout when the orientation has changed.
     */
    protected void onOrientationChanged(boolean isLandscape) {
    }

    /**
     * A body has no sub-slots of its own: the sub-slot under a point is the slot under it.
     */
    @Override
    public int getSubSlotIndexByPosition(float x, float y) {
        return getSlotIndexByPosition(x, y);
    }

    /**
     * The key focus of a body stays on its slot while scrolling.
     */
    @Override
    public void updateKeypadIndexByPosition() {
    }

    /**
     * The number of columns of the views changes with a pinch or a rotation; true when a view
     * changed it. A body without columns changes nothing.
     */
    @Override
    public boolean updateUnitCount(boolean isColumnCountUpdate) {
        return false;
    }

    /**
     * The space at the start, end and bottom of the page that the navigation bar covers.
     */
    protected int getBoundStartOffset() {
        return 0;
    }

    protected int getBoundEndOffset() {
        return 0;
    }

    protected int getBoundBottomOffset() {
        return 0;
    }

    /**
     * The bounds of a view inside this one, in this view's coordinates; false when the view is
     * not inside this one.
     */
    protected boolean getBoundsOf(GLView descendant, Rect out) {
        return findBounds(this, descendant, 0, 0, out);
    }

    private static boolean findBounds(GLView parent, GLView target, int left, int top,
            Rect out) {
        for (int i = 0, n = parent.getComponentCount(); i < n; i++) {
            GLView child = parent.getComponent(i);
            Rect bounds = child.bounds();
            if (child == target) {
                out.set(left + bounds.left, top + bounds.top, left + bounds.right,
                        top + bounds.bottom);
                return true;
            }
            if (findBounds(child, target, left + bounds.left, top + bounds.top, out)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The selection mode of the page changed (see SelectionManager): the selection marks are
     * drawn again.
     */
    public void onSelectionModeChange(int mode) {
        invalidate();
    }

    /**
     * Whether the page shows its "no media" view instead of the body.
     */
    public void updateNoMedia(boolean isNoMedia) {
    }

    /**
     * The hint (index and offset) a timeline page hands to the next level when going back, a
     * slot is touched or the view is pinched; null for bodies that are no timeline.
     */
    public Bundle getTimestampBundleDataByBack() {
        return null;
    }

    public Bundle getTimestampBundleDataByTouch(SlotRectPositionProvider provider, int index) {
        return null;
    }

    public Bundle getTimestampBundleDataByPinch() {
        return null;
    }

    /**
     * The map of a memories album was shown or hidden.
     */
    public void onMapToggled() {
    }

    /**
     * Animated thumbnails (memories) stop while a video is encoded, and start again after.
     */
    public void pauseAllAnimations() {
    }

    public void restartAllAnimations() {
    }

    /**
     * The window is going into, or stays out of, a split screen.
     */
    public void splitModePrepared() {
    }

    public void splitModeCanceled() {
    }
}
