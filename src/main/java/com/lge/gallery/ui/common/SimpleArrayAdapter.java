/*
 * Generic list adapter over an ArrayList whose rows all come from one layout described by Config.
 * getView() inflates that layout only when no view is recycled, finds the icon, title and subtitle
 * views by id, and lets the subclass fill them through setViewData(). The mutators change mList
 * without calling notifyDataSetChanged(), so callers must do that themselves.
 */
package com.lge.gallery.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public abstract class SimpleArrayAdapter<T> extends BaseAdapter {
    private Context mContext;
    private Config mConfig;
    private LayoutInflater mLayoutInflater;

    protected ArrayList<T> mList = new ArrayList<T>();

    protected abstract boolean setViewData(T item, ImageView iconView, TextView titleView,
            TextView subTitleView);

    protected abstract void load();

    /**
     * subTitleId defaults to -1, which equals View.NO_ID, so subTitleView reaches setViewData() as
     * null unless an id is set.
     */
    public static class Config {
        public int layoutId;
        public int iconId;
        public int titleId;
        public int subTitleId = -1;
    }

    public SimpleArrayAdapter(Context context, Config config) {
        mContext = context;
        mConfig = config;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return mContext;
    }

    public void add(T object) {
        mList.add(object);
    }

    public void addAll(Collection<T> objects) {
        mList.addAll(objects);
    }

    public void insert(T object, int index) {
        mList.add(index, object);
    }

    public void remove(T object) {
        mList.remove(object);
    }

    public void clear() {
        mList.clear();
    }

    /**
     * Replaces all contents, sorting them when a comparator is given, while holding a lock on
     * mList; the other mutators don't take this lock.
     */
    public void reload(Collection<T> objects, Comparator<T> comparator) {
        synchronized (mList) {
            mList.clear();
            mList.addAll(objects);
            if (comparator != null) {
                Collections.sort(mList, comparator);
            }
        }
    }

    public int getPosition(T item) {
        return mList.indexOf(item);
    }

    public void sort(Comparator<T> comparator) {
        Collections.sort(mList, comparator);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public boolean isEmpty() {
        return mList.isEmpty();
    }

    /**
     * Every position reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Measures each row with unconstrained specs, reusing one view, and returns the widest. For
     * example, rows of 120, 200 and 90 pixels give 200, and an empty adapter gives 0.
     */
    public int measureContentWidth() {
        int width = 0;
        View view = null;

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = getCount();
        for (int i = 0; i < count; ++i) {
            view = getView(i, view, null);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, view.getMeasuredWidth());
        }
        return width;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Config config = mConfig;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(config.layoutId, parent, false);
        }

        ImageView iconView = (ImageView) convertView.findViewById(config.iconId);
        TextView titleView = (TextView) convertView.findViewById(config.titleId);
        TextView subTitleView = (TextView) convertView.findViewById(config.subTitleId);

        T item = getItem(position);
        boolean result = setViewData(item, iconView, titleView, subTitleView);
        // INVISIBLE rather than GONE keeps the row's space in the list.
        convertView.setVisibility(result ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
