/*
 * Moves D-pad focus among registered child GLViews in ascending order of the integers they were
 * registered with. Up and down keys step to the next visible, clickable view by order, and the
 * select key clicks the focused one. mFocusOrderMap holds the orders and mFocusedView the current
 * view. There is no wrap-around: moving past either end clears all focus and reports false.
 */
package com.lge.gallery.ui;

import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

// This is used for key input
public class FocusableGLView extends GLView {
    private static final boolean DEBUG = false;
    private static final String TAG = "FocusableGLView";

    /**
     * Maps each focusable view to its order. Orders may repeat, and values need not be contiguous.
     */
    private HashMap<GLView, Integer> mFocusOrderMap =
                         new HashMap<GLView, Integer>();
    /**
     * View this class last focused, or null after focus was cleared.
     */
    private GLView mFocusedView;

    public FocusableGLView() {
        super();
    }

    /**
     * Registering the same view again replaces its order and only logs.
     */
    public synchronized void putFocusableView(GLView view, int order) {
        if (mFocusOrderMap.containsKey(view)) {
            Log.d(TAG, "[putFocusableView] Map has same key : " + view);
        }
        mFocusOrderMap.put(view, order);
    }

    public void addFocusableComponent(GLView component, int order) {
        Log.d(TAG, "[addButtonComponent] button : " + component
                        + ", order : " + order);
        super.addComponent(component);
        putFocusableView(component, order);
    }

    /**
     * Clicks only when the tracked view is still clickable and focused, and returns whether it
     * clicked.
     */
    public boolean onSelectKey() {
        GLView localFocusedView = mFocusedView;
        if (localFocusedView != null
                && localFocusedView.isClickable()
                && localFocusedView.isFocused()) {

            localFocusedView.onClick();
            Log.d(TAG, "[onSelectKey] view : "
                        + localFocusedView + " is selected.");
            return true;
        }
        return false;
    }

    /**
     * Focuses the highest-order visible, clickable view; when none qualifies, clears focus
     * everywhere and returns false.
     */
    public boolean moveLastFocus() {
        GLView lastView = getLastFocusableView();
        if (lastView != null) {
            lastView.setFocus(true);
            mFocusedView = lastView;
        } else {
            clearAllFocus();
            mFocusedView = null;
            return false;
        }
        return true;
    }

    /**
     * With no valid current focus, up starts at the last view and any other key starts at the
     * first. Example: orders 1, 2, 3 with 2 focused: down moves to 3, and down again clears all
     * focus and returns false.
     */
    public boolean moveNextFocus(int keyCode) {
        boolean result = true;
        boolean isUp = false;
        GLView localFocusedView = mFocusedView;
        GLView nextFocusedView = null;

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            isUp = true;
        }
        if (localFocusedView != null
                && localFocusedView.isClickable()
                && localFocusedView.isFocused()) {

            nextFocusedView = getNextFocusableView(localFocusedView
                                    , keyCode);
            // Unfocuses the old view even when no next view exists, so focus ends up cleared
            // rather than stuck.
            localFocusedView.setFocus(false);
        } else {
            if (isUp) {
                nextFocusedView = getLastFocusableView();
            } else {
                nextFocusedView = getFirstFocusableView();
            }
        }
        if (nextFocusedView != null) {
            nextFocusedView.setFocus(true);
            mFocusedView = nextFocusedView;
        } else {
            clearAllFocus();
            mFocusedView = null;
            result = false;
        }
        return result;
    }

    /**
     * Clears focus on every registered view that has it, not only the tracked one.
     */
    public void clearAllFocus() {
        ArrayList<Map.Entry<GLView, Integer>> list = sortMapByValues();
        for (Map.Entry<GLView, Integer> entry : list) {
            GLView button = entry.getKey();
            if (button.isFocused()) {
                button.setFocus(false);
            }
        }
    }

    /**
     * Passing null with isFirst starts the search from a sentinel before the lowest order.
     */
    public GLView getFirstFocusableView() {
        return getNextFocusableView(null, KeyEvent.KEYCODE_DPAD_DOWN, true);
    }

    public GLView getLastFocusableView() {
        return getNextFocusableView(null, KeyEvent.KEYCODE_DPAD_UP, true);
    }

    public GLView getNextFocusableView(GLView view, int keyCode) {
        return getNextFocusableView(view, keyCode, false);
    }

    /**
     * isFirst skips the membership check so a null start view is accepted; only DPAD_UP and
     * DPAD_DOWN pass.
     */
    private boolean validateParam(GLView view, int keyCode, boolean isFirst) {
        if (!mFocusOrderMap.containsKey(view) && !isFirst) {
            Log.d(TAG, "[validateParam] button : " + view + " is not "
                        + "contained. make sure this button is focusable.");
            return false;
        }

        if ((keyCode != KeyEvent.KEYCODE_DPAD_DOWN) 
                && (keyCode != KeyEvent.KEYCODE_DPAD_UP)) {
            Log.d(TAG, "[validateParam] invalid key code " + keyCode);
            return false;
        }
        return true;
    }

    /**
     * Returns null for invalid input, an empty map or no qualifying view.
     */
    public synchronized GLView getNextFocusableView(GLView view, int keyCode
            , boolean isFirst) {
        if (!validateParam(view, keyCode, isFirst)) {
            return null;
        }

        int index = 0;
        boolean isUp = false;

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            isUp = true;
        }

        // Sentinels: -1 going down and Integer.MAX_VALUE going up, so going down the first view
        // search never finds orders below 0.
        if (view != null) {
            index = mFocusOrderMap.get(view);
        } else {
            if (isUp) {
                index = Integer.MAX_VALUE;
            } else {
                index = -1;
            }
        }

        ArrayList<Map.Entry<GLView, Integer>> list = sortMapByValues();
        if (!list.isEmpty()) {
            // Reversing the ascending list lets one loop serve both directions.
            if (isUp) {
                Collections.reverse(list);
            }

            for (Map.Entry<GLView, Integer> entry : list) {
                int idx = entry.getValue();
                GLView candiView = entry.getKey();
                // Only strictly greater orders count going down and strictly smaller ones going
                // up, so views that share the current order are skipped. Example: orders 1, 2, 2,
                // 3 with one 2 focused: down goes to 3.
                if (!isUp && idx <= index
                        || isUp && idx >= index) {
                    continue;
                }

                if (candiView.getVisibility() == GLView.VISIBLE
                        && candiView.isClickable()) {
                    Log.d(TAG, "[getNextFocusableView] found next button : "
                            + candiView + ", order : " + idx);
                    return candiView;
                }
            }
        } else {
            Log.d(TAG, "[getNextFocusableView] list is empty.");
            return null;
        }
        Log.d(TAG, "[getNextFocusableView] cannot found next index button.");
        return null;
    }

    /**
     * Sorts a fresh copy of the entries in ascending order. Ties keep the HashMap iteration order,
     * which is unspecified.
     */
    private ArrayList<Map.Entry<GLView, Integer>> sortMapByValues() {
        ArrayList<Map.Entry<GLView, Integer>> list =
                new ArrayList<Map.Entry<GLView, Integer>>(mFocusOrderMap.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<GLView, Integer>>() {
                @Override
                public int compare(Map.Entry<GLView, Integer> entry01
                        , Map.Entry<GLView, Integer> entry02) {
                        return entry01.getValue().compareTo(entry02.getValue());
                    }
            });
        return list;
    }

    /**
     * Logs each entry's order, visibility and clickability in ascending order.
     */
    private void printList() {
        ArrayList<Map.Entry<GLView, Integer>> list = sortMapByValues();
        for (Map.Entry<GLView, Integer> entry : list) {
            GLView button = entry.getKey();
            Log.d(TAG, "entry index : " + entry.getValue() + "button : "
                            + button + ", visibility : "
                            + (button.getVisibility() == VISIBLE ? "visible" : "invisible")
                            + ", clickable : "
                            + (button.isClickable() ? "true" : "false"));
        }
    }
}
