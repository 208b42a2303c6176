/*
 * Moves D-pad and enter focus across a list of SlotViews and turns the focused slot into a media
 * Path. getPath picks a starting view: the remembered one if it is still valid, or else the next
 * valid view in the key's direction. It then asks that view's ScalableSlotProvider, through a
 * SlotFinder, for the next index. When the finder reports -1, it crosses to the neighbouring view
 * using the finder's direction and rectangle. getFocusedPath stores the chosen view and index as
 * the new focus even when it returns null. Hitting the first view on UP or LEFT is reported by
 * throwing KeyPadException.
 */
package com.lge.gallery.ui;

import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;

import java.util.ArrayList;
import java.util.Vector;

public class KeyPadHandler {

    private final static String TAG = "KeyPadHandler";
    /**
     * Earlier entries count as up/left and later entries as down/right.
     */
    private Vector<SlotView> mBodyViews;

    private SlotView mFocusedView;
    /**
     * -1 means no slot is focused.
     */
    private int mFocusedIndex = -1;

    public KeyPadHandler(Vector<SlotView> bodyViews) {

        mBodyViews = bodyViews;
    }

    /**
     * Without a valid remembered view, a call only lands on the edge slot of the next valid view
     * and does not move within it; later calls move through the finder. Returns null when no view
     * or finder is available.
     */
    public Path getPath(int keycode) throws KeyPadException {

        SlotView focusedView = null;
        int focusedIndex;
        if (isValidView(mFocusedView)) {
            focusedView = mFocusedView;
        }

        if (focusedView == null) {
            focusedView = getNextView(keycode, null);
            if (focusedView == null) return null;
            focusedIndex = getNextIndex(keycode, focusedView);
        } else {
            // The remembered index is kept only while it is still on screen and visible; otherwise
            // focus jumps to the edge slot of the next view.
            if (focusedView.isInScreen() && isVisibleIndex(focusedView, mFocusedIndex)) {
                focusedIndex = mFocusedIndex;
            } else {
                focusedView = getNextView(keycode, focusedView);
                focusedIndex = getNextIndex(keycode, focusedView);
            }

            SlotFinder finder = getSoltFinder(keycode, focusedView, focusedIndex);
            if (finder == null) return null;

            // When getNextView hands back the same view because no further valid view exists, the
            // current index is kept, so focus stays put.
            if (finder.getIndex() == -1) {
               SlotView res = getNextView(keycode, focusedView);
               if (res != focusedView) {
                   focusedIndex = getIndex(res, finder.getDir(), finder.getRect());
                   if (focusedIndex != -1) {
                       // A sub index of 0 makes a set slot entered from another view start at its
                       // first item.
                       res.setKeypadSubIndex(0);
                   }
               } else if (res == null) {
                   focusedIndex = -1;
               }
               focusedView = res;
            } else {
                focusedIndex = finder.getIndex();
            }
        }

        return getFocusedPath(keycode, focusedView, focusedIndex);
    }

    /**
     * The view and index are recorded before they are checked, so an index past the model's size
     * or an inactive slot still becomes the remembered focus but yields null.
     */
    private Path getFocusedPath(int keycode, SlotView focusedView, int focusedIndex) {
        Path result = null;
        mFocusedIndex = focusedIndex;
        mFocusedView = focusedView;

        if (focusedView == null || focusedIndex == -1) {
            return result;
        }

        DataModel model = focusedView.getDataModel();
        if (model == null || focusedIndex >= model.size()
            || !model.isActive(focusedIndex)) {
            return result;
        }

        MediaObject m = model.getMediaObject(focusedIndex);
        if (m == null)
            return result;

        // For a set slot with a sub index other than -1, the path of the one item at that sub
        // index is returned. If no item comes back, the set's own path is used instead.
        if (m instanceof MediaSet) {
            final int subIndex = focusedView.getKeypadSubIndex();
            if (subIndex != -1) {
                ArrayList<MediaItem> items = ((MediaSet) m).getMediaItem(subIndex, 1);
                if (items.size() > 0) {
                    return items.get(0).getPath();
                }
            }
        }
        result = m.getPath();
        return result;
    }

    private boolean isVisibleIndex(SlotView v, int index) {
        // Both bounds are inclusive.
        if (v != null && index >= v.getVisibleStart() && index <= v.getVisibleEnd()) {
            return true;
        }
        return false;
    }

    private boolean isValidView(SlotView v) {
        if (v != null && v.getVisibility() == View.VISIBLE
                && v.isInScreen() && v.isFocusable()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * indexOf gives -1 for a null or unknown view, so down/right then scans from index 0 and
     * up/left finds nothing. Keycodes not handled by the switch return null.
     */
    private SlotView getNextView(int keycode, SlotView focusedView) throws KeyPadException {
        SlotView v = null;
        final int size = mBodyViews.size();
        int index = mBodyViews.indexOf(focusedView);
        int nextIndex;
        switch (keycode) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_LEFT:
            for (nextIndex = index - 1; nextIndex >= 0; nextIndex--) {
                v = mBodyViews.get(nextIndex);
                if (isValidView(v)) {
                    return v;
                }
            }
            // No earlier valid view: UP throws at once, while LEFT first moves the stored focus to
            // the first valid view's visible start and then throws. If no view is valid at all,
            // LEFT falls through and returns null.
            if (keycode == KeyEvent.KEYCODE_DPAD_UP) {
                Log.d(TAG, "UpperFirstException");
                throw new KeyPadException(keycode);
            } else if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
                for (int n = 0; n < size; n++) {
                    v = mBodyViews.get(n);
                    if (isValidView(v)) {
                        mFocusedView = v;
                        mFocusedIndex = v.getVisibleStart();
                        Log.d(TAG, "LeftFirstException");
                        throw new KeyPadException(keycode);
                    }
                }
            } else {
                return focusedView;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_DPAD_DOWN:
            for (nextIndex = index + 1; nextIndex < size; nextIndex++) {
                v = mBodyViews.get(nextIndex);
                if (isValidView(v)) {
                    return v;
                }
            }
            // With no later valid view, the same view is returned so that the caller stays in it.
            return focusedView;
        }
        return null;
    }

    /**
     * Up/left enters a view at its last visible on-screen slot and down/right at its first; for
     * down/right the view also updates its keypad index by position. A null view gives -1.
     */
    private int getNextIndex(int keycode, SlotView v) {

        int index = -1;

        if (v == null) return index;

        switch (keycode) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_LEFT:
            index = v.getVisibleEndInScreen();
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_DPAD_DOWN:
            index = v.getVisibleStartInScreen();
            v.updateKeypadIndexByPosition();
            break;
        }
        return index;
    }

    public SlotView getFoucedView() {
        return mFocusedView;
    }

    public int getFocusedIndex() {
        return mFocusedIndex;
    }

    /**
     * Returns null when the view is null, the index is -1 or the view has no provider.
     */
    private SlotFinder getSoltFinder(int keycode, SlotView v, int index) {
        SlotFinder slotFinder = null;
        if (v == null || index == -1) {
            return slotFinder;
        }

        ScalableSlotProvider provider = v.getProvider();
        if (provider != null) {
            slotFinder = provider.getFocusedIndex(keycode, index);
        }
        return slotFinder;
    }

    /**
     * Returns -1 when the view or rectangle is null, the direction is NONE or the view has no
     * provider.
     */
    private int getIndex(SlotView v, SlotFinder.Direction dir, Rect rect) {
        int index = -1;
        if (v == null || dir == SlotFinder.Direction.NONE || rect == null) {
            return index;
        }

        ScalableSlotProvider provider = v.getProvider();
        if (provider != null) {
            index = provider.getFocusedIndex(dir, rect);
        }
        return index;
    }

    public void onLayoutChanged() {
        mFocusedIndex = -1;
        mFocusedView = null;
    }

    public void setViewFocused(int index, SlotView v) {
        mFocusedView = v;
        mFocusedIndex = index;
    }

    /**
     * Carries the key code that reached the first view, so the caller can handle UP and LEFT
     * differently.
     */
    public class KeyPadException extends Exception {
        int mKeyCode;
        public KeyPadException(int keycode) {
            super();
            mKeyCode = keycode;
        }

        public int getKeyCode() {
            return mKeyCode;
        }
    }

    public enum KeyPadHandlerResult {
        SUCCESS,
        FOCUS_ON_ACTION_BAR,
        FAIL,
        FOCUS_ON_OK_BUTTON;
    }

}
