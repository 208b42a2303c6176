/*
 * Base adapter for lists split into groups by index rows. Index positions are disabled, and
 * getView() hides a row's divider when the next row is an index. The defaults mark no index rows
 * and find no divider.
 */
package com.lge.gallery.ui.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class IndexedListAdapter extends BaseAdapter {
    public void reload() {
    }

    public boolean isIndex(int position) {
        return false;
    }

    public abstract View getConvertView(int position, View convertView, ViewGroup parent);

    public View findDivider(View convertView) {
        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        if (isIndex(position)) {
            return false;
        } else {
            return super.isEnabled(position);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getConvertView(position, convertView, parent);
        if (view != null) {
            View divider = findDivider(view);
            if (divider != null) {
                boolean isEndOfGroup = isEndOfGroup(position);
                divider.setVisibility(isEndOfGroup ? View.GONE : View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * Example: with rows index, a, b, index, c, a's divider shows and b's is hidden. For the last
     * row the result rests on isIndex(count).
     */
    private boolean isEndOfGroup(int position) {
        int count = getCount();
        return position >= count || isIndex(position + 1);
    }
}
