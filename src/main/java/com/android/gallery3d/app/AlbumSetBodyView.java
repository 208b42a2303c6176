package com.android.gallery3d.app;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.ui.ActionModeHandler;
import com.lge.gallery.ui.KeyPadHandler;
import com.lge.gallery.ui.SelectionManager;
import com.lge.gallery.ui.SlotView;

/**
 * The body of an album-set page: the slot views of its view provider (albums, a recently played
 * strip and a list...) stacked in one scroll. Views can be hidden and shown again, so the key
 * focus is moved off a view that got hidden.
 */
public class AlbumSetBodyView extends BodyCompositionView {

    public AlbumSetBodyView(GalleryActivity activity, SelectionManager selectionManager,
            ActionModeHandler actionModeHandler) {
        super(activity, selectionManager, actionModeHandler);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        changeFocusPosition();
    }

    /**
     * Called after each layout: a focus on a view that is no longer shown is dropped.
     */
    protected void changeFocusPosition() {
        SlotView focusedView = mFocusedView;
        if (focusedView != null && focusedView.getVisibility() != VISIBLE) {
            clearFocus();
        }
    }

    /**
     * Moves the key focus to a slot of another view.
     */
    protected void change(SlotView view, int index) {
        if (mFocusedView != null) {
            mFocusedView.setFocusedIndex(-1);
        }
        if (mKeyPadHandler == null) {
            mKeyPadHandler = new KeyPadHandler(mBodyViews);
        }
        mKeyPadHandler.setViewFocused(index, view);
        mFocusedView = mKeyPadHandler.getFoucedView();
        mFocusedIndex = mKeyPadHandler.getFocusedIndex();
        if (mFocusedView != null) {
            mFocusedView.setFocusedIndex(mFocusedIndex);
        }
        invalidate();
    }
}
