package com.lge.leap.app;

import android.app.ActionBar;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.leap.view.BasicPagerAdapter;
import com.lge.leap.view.BasicViewPager;
import com.lge.leap.widget.BasicTitleBar;

/**
 * Stand-in for the LG UI library's BasicTitleManager (com.lge.leap.app): owns the title bar of a
 * BasicActivity, placed as the custom view of the window's action bar. The bar holds one title
 * view (a BasicNormalTitle), which shows the activity title, or, while a title pager is set, the
 * title of the pager's current page with its position ("3/20").
 */
public class BasicTitleManager {
    private final BasicActivity mActivity;
    private final BasicTitleBar mTitleBar;
    private View mTitle;
    private boolean mOverlayEnabled;
    private BasicPagerAdapter mPagerAdapter;
    private BasicViewPager mViewPager;

    private final BasicViewPager.OnPageChangeListener mPageListener =
            new BasicViewPager.OnPageChangeListener() {
                @Override
                public void onPageChanged(BasicViewPager pager) {
                    updatePageTitle();
                }
            };

    BasicTitleManager(BasicActivity activity) {
        mActivity = activity;
        mTitleBar = new BasicTitleBar(activity);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(mTitleBar, new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    public View getTitleBar() {
        return mTitleBar;
    }

    public View getTitle() {
        return mTitle;
    }

    public void setVisibility(int visibility) {
        mTitleBar.setVisibility(visibility);
    }

    /**
     * With the overlay on, the content runs under the title bar instead of below it.
     */
    public void setOverlayEnabled(boolean enabled) {
        if (mOverlayEnabled != enabled) {
            mOverlayEnabled = enabled;
            mActivity.updateContentInset();
        }
    }

    boolean isOverlayEnabled() {
        return mOverlayEnabled;
    }

    void setTitle(View title) {
        if (mTitle == title) {
            return;
        }
        mTitleBar.removeAllViews();
        mTitle = title;
        if (title != null) {
            if (title.getParent() instanceof ViewGroup) {
                ((ViewGroup) title.getParent()).removeView(title);
            }
            mTitleBar.addView(title, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER_VERTICAL));
        }
        updatePageTitle();
    }

    void onActivityTitleChanged(CharSequence title) {
        if (mPagerAdapter == null && mTitle instanceof BasicNormalTitle) {
            ((BasicNormalTitle) mTitle).setTitleText(title);
        }
    }

    void setPagerAdapter(BasicPagerAdapter adapter) {
        mPagerAdapter = adapter;
        updatePageTitle();
    }

    void setViewPager(BasicViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
        }
        updatePageTitle();
    }

    private void updatePageTitle() {
        if (!(mTitle instanceof BasicNormalTitle)) {
            return;
        }
        BasicNormalTitle title = (BasicNormalTitle) mTitle;
        BasicPagerAdapter adapter = mPagerAdapter;
        if (adapter == null) {
            title.setTitleText(mActivity.getTitle());
            return;
        }
        int count = adapter.getCount();
        int current = mViewPager != null ? mViewPager.getCurrentItem() : 0;
        if (count > 0 && current < count) {
            title.setTitleText(adapter.getPageTitle(current));
            title.setSubTitleText((current + 1) + "/" + count);
        } else {
            title.setTitleText(null);
            title.setSubTitleText(null);
        }
    }

    /**
     * A title view of a title line and an optional subtitle line under it.
     */
    public static class BasicNormalTitle extends LinearLayout {
        private final TextView mTitleView;
        private final TextView mSubTitleView;

        public BasicNormalTitle(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_VERTICAL);
            mTitleView = new TextView(context);
            mTitleView.setTextAppearance(
                    android.R.style.TextAppearance_Material_Widget_ActionBar_Title);
            mTitleView.setSingleLine();
            mTitleView.setEllipsize(TextUtils.TruncateAt.END);
            mSubTitleView = new TextView(context);
            mSubTitleView.setTextAppearance(
                    android.R.style.TextAppearance_Material_Widget_ActionBar_Subtitle);
            mSubTitleView.setSingleLine();
            mSubTitleView.setVisibility(GONE);
            addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            addView(mSubTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }

        void setTitleText(CharSequence text) {
            mTitleView.setText(text);
        }

        /**
         * A null or empty text hides the subtitle line.
         */
        public void setSubTitleText(String text) {
            mSubTitleView.setText(text);
            mSubTitleView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
    }
}
