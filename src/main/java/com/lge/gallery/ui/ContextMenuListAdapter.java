/*
 * List adapter for menu items that shows each item's title in a TextView inside an inflated row
 * layout. The layout and TextView ids come from initSharableListAdapter, which must run before any
 * row is built. add and clear work directly on the list given to the constructor.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ContextMenuListAdapter extends ArrayAdapter<MenuItem> {

    private LayoutInflater inflater;
    private ArrayList<MenuItem> mList;
    private int layoutId;
    private int nameId;

    public ContextMenuListAdapter(Context context, int textViewResourceId, ArrayList<MenuItem> objects) {
        super(context, textViewResourceId, objects);
        mList = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void initSharableListAdapter(int id, int nameId) {
        layoutId = id;
        this.nameId = nameId;
    }

    @Override
    public void add(MenuItem object) {
        // Items go straight into the constructor's list, which is also the list the base adapter
        // was built on.
        if (mList != null) {
            mList.add(object);
        }
    }

    public String getName(int position) {
        String name = null;
        if (mList != null && mList.get(position) != null) {
            // The title is cast to String, so a title of another CharSequence type throws here.
            name = (String) mList.get(position).getTitle();
        }
        return name;
    }

    public ArrayList<MenuItem> getList() {
        return mList;
    }

    @Override
    public void clear() {
        mList.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when no recycled view is given; recycled rows only have their
            // text replaced.
            convertView = inflater.inflate(layoutId, parent, false);
        }

        TextView txt = (TextView) convertView.findViewById(nameId);
        txt.setText(mList.get(position).getTitle());

        return convertView;
    }
}
