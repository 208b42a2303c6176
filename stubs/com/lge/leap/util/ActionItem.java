package com.lge.leap.util;

/**
 * Stand-in for the LG UI library's ActionItem (com.lge.leap.util): a soft key entry, an action
 * id with its label and the listener run when the key is pressed.
 */
public class ActionItem {
    public interface OnActionListener {
        /**
         * Returns true when the action was handled.
         */
        boolean onAction(ActionItem item);
    }

    private final int mId;
    private final String mTitle;
    private final OnActionListener mListener;

    public ActionItem(int id, String title, OnActionListener listener) {
        mId = id;
        mTitle = title;
        mListener = listener;
    }

    public int getId() {
        return mId;
    }

    String getTitle() {
        return mTitle;
    }

    OnActionListener getOnActionListener() {
        return mListener;
    }
}
