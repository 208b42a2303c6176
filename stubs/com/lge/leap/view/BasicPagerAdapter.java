package com.lge.leap.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the LG UI library's BasicPagerAdapter (com.lge.leap.view): supplies the pages of
 * a BasicViewPager. instantiateItem adds the page for a position to the container and returns the
 * object that stands for it; destroyItem removes it again.
 */
public abstract class BasicPagerAdapter {
    private final DataSetObservable mObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * No title unless the adapter gives one.
     */
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Tells the pagers using this adapter that its pages or count changed.
     */
    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }

    void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
