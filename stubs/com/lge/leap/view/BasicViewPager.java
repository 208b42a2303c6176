/*
 * Keeps a window of pages in mPages, from one before to one after mCurrentItem and cut to the
 * adapter's count, by destroying pages outside it and creating the missing ones through the
 * adapter. setAdapter, setCurrentItem and the adapter's data-change observer each clamp or reset
 * the current item, rebuild the window and notify listeners. A data change first destroys every
 * page. Layout matches each child view to its page with isViewFromObject and offsets it by its
 * distance from the current page times the page width.
 */
package com.lge.leap.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stand-in for the LG UI library's BasicViewPager (com.lge.leap.view): shows one page of a
 * BasicPagerAdapter at a time, filling the pager, and keeps the pages next to it ready on each
 * side. setCurrentItem moves to another page; listeners hear of every page or data change.
 */
public class BasicViewPager extends ViewGroup {
    /**
     * Told when the current page or the adapter's data changes.
     */
    public interface OnPageChangeListener {
        void onPageChanged(BasicViewPager pager);
    }

    private static final class Page {
        final int mPosition;
        final Object mObject;

        Page(int position, Object object) {
            mPosition = position;
            mObject = object;
        }
    }

    private BasicPagerAdapter mAdapter;
    private int mCurrentItem;
    private final ArrayList<Page> mPages = new ArrayList<Page>();
    private final ArrayList<OnPageChangeListener> mListeners =
            new ArrayList<OnPageChangeListener>();

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            destroyAllPages();
            mCurrentItem = clamp(mCurrentItem);
            populate();
            notifyPageChanged();
        }
    };

    public BasicViewPager(Context context) {
        super(context);
    }

    public void setAdapter(BasicPagerAdapter adapter) {
        if (mAdapter != null) {
            destroyAllPages();
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mCurrentItem = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataObserver);
            populate();
        }
        notifyPageChanged();
    }

    public void setCurrentItem(int item) {
        int newItem = clamp(item);
        if (newItem != mCurrentItem) {
            mCurrentItem = newItem;
            populate();
            notifyPageChanged();
        }
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    private int clamp(int item) {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (count <= 0 || item < 0) {
            return 0;
        }
        return Math.min(item, count - 1);
    }

    /**
     * Keeps the current page and its neighbours, creating the missing ones and destroying the
     * others.
     */
    private void populate() {
        BasicPagerAdapter adapter = mAdapter;
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int first = Math.max(0, mCurrentItem - 1);
        int last = Math.min(count - 1, mCurrentItem + 1);
        for (Iterator<Page> it = mPages.iterator(); it.hasNext();) {
            Page page = it.next();
            if (page.mPosition < first || page.mPosition > last) {
                it.remove();
                adapter.destroyItem(this, page.mPosition, page.mObject);
            }
        }
        for (int position = first; position <= last; position++) {
            if (findPage(position) == null) {
                mPages.add(new Page(position, adapter.instantiateItem(this, position)));
            }
        }
        requestLayout();
        invalidate();
    }

    private void destroyAllPages() {
        BasicPagerAdapter adapter = mAdapter;
        for (Page page : mPages) {
            adapter.destroyItem(this, page.mPosition, page.mObject);
        }
        mPages.clear();
    }

    private Page findPage(int position) {
        for (Page page : mPages) {
            if (page.mPosition == position) {
                return page;
            }
        }
        return null;
    }

    private Page findPageOfView(View view) {
        if (mAdapter == null) {
            return null;
        }
        for (Page page : mPages) {
            if (mAdapter.isViewFromObject(view, page.mObject)) {
                return page;
            }
        }
        return null;
    }

    private void notifyPageChanged() {
        for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(mListeners)) {
            listener.onPageChanged(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 0, n = getChildCount(); i < n; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    /**
     * The current page fills the pager; its neighbours lie one page width to either side.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = r - l - getPaddingLeft() - getPaddingRight();
        for (int i = 0, n = getChildCount(); i < n; i++) {
            View child = getChildAt(i);
            Page page = findPageOfView(child);
            if (child.getVisibility() == GONE || page == null) {
                continue;
            }
            int left = getPaddingLeft() + (page.mPosition - mCurrentItem) * pageWidth;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
    }
}
