/*
 * Shows a list of resolved activities as rows with an icon and a label, loading both through the
 * package manager of the activity passed in. The list handed to the constructor is kept in mList,
 * and add, clear, getName and getView all read or change that same list.
 */
package com.lge.gallery.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lge.gallery.ui.dialog.ThemeDialogHelper;

import java.util.ArrayList;

public class ActivityListAdapter extends ArrayAdapter<ResolveInfo> {

    private ArrayList<ResolveInfo> mList;
    PackageManager packageManager;

    public ActivityListAdapter(Context context, int textViewResourceId,
			ArrayList<ResolveInfo> list) {
		super(context, textViewResourceId, list);
		mList = list;
		// The context must be an Activity, otherwise this cast throws.
		packageManager = ((Activity) context).getPackageManager(); 
	}

	/**
	 * Appends straight to the backing list and does nothing when that list is null. It does not
	 * call notifyDataSetChanged.
	 */
	@Override
    public void add(ResolveInfo ri) {
        if (mList != null) {
            this.mList.add(ri);
        }
    }

    /**
     * Returns null when the list or its entry at position is null. The label is loaded again on
     * each call.
     */
    public String getName(int position){
        return mList != null && mList.get(position) != null ?
                mList.get(position).loadLabel(packageManager).toString() : null;
    }

    public ArrayList<ResolveInfo> getList(){
        return this.mList;
    }

    /**
     * Empties the backing list in place, so a list obtained earlier from getList is emptied too.
     */
    public void clear(){
        this.mList.clear();
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		ResolveInfo ri = mList.get(position);
		View rowView;
		// A null entry produces a null row. Otherwise ThemeDialogHelper builds the row and is
		// given convertView so it can reuse it.
		if(ri == null)
			rowView = null;
		else {
			Drawable drawable = ri.loadIcon(packageManager);
			CharSequence label = ri.loadLabel(packageManager);
			rowView = ThemeDialogHelper
					.getResolverItemWithIcon(convertView, parent, label,
							drawable);
		}
		return rowView;
	}
}
