package com.lge.leap.util;

/**
 * Stand-in for the LG UI library's SoftkeyAction (com.lge.leap.util): the keys of the three
 * soft key slots (0 left, 1 centre, 2 right), applied together by SoftkeyUtils.setSoftkey.
 */
public class SoftkeyAction {
    static final int SLOT_COUNT = 3;

    private final ActionItem[] mItems = new ActionItem[SLOT_COUNT];

    public void set(int position, ActionItem item) {
        mItems[position] = item;
    }

    /**
     * A key that only shows the label and runs nothing; an empty label leaves the slot blank.
     */
    public void set(int position, String label) {
        mItems[position] = new ActionItem(0, label, null);
    }

    ActionItem get(int position) {
        return mItems[position];
    }
}
