package com.lge.leap.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.lge.leap.app.BasicTitleManager.BasicNormalTitle;
import com.lge.leap.view.BasicPagerAdapter;
import com.lge.leap.view.BasicViewPager;

/**
 * Stand-in for the LG UI library's BasicActivity (com.lge.leap.app), the base activity of the
 * gallery screens. Its title bar (BasicTitleManager) sits in the window's action bar and shows
 * the custom title set here, the activity title, and the page of a title pager. The window lets
 * the content run under the action bar, so the title bar can overlay the content; while the
 * overlay is off the content is kept below the bar.
 */
public class BasicActivity extends Activity {
    private BasicTitleManager mTitleManager;
    private boolean mInsetListenerAdded;

    private final ViewTreeObserver.OnGlobalLayoutListener mContentInsetUpdater =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateContentInset();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if (!mInsetListenerAdded) {
            mInsetListenerAdded = true;
            getWindow().getDecorView().getViewTreeObserver()
                    .addOnGlobalLayoutListener(mContentInsetUpdater);
        }
        updateContentInset();
    }

    @Override
    protected void onDestroy() {
        if (mInsetListenerAdded) {
            getWindow().getDecorView().getViewTreeObserver()
                    .removeOnGlobalLayoutListener(mContentInsetUpdater);
            mInsetListenerAdded = false;
        }
        super.onDestroy();
    }

    /**
     * The activity itself is its context.
     */
    public Context getContext() {
        return this;
    }

    public BasicTitleManager getTitleManager() {
        if (mTitleManager == null) {
            mTitleManager = new BasicTitleManager(this);
        }
        return mTitleManager;
    }

    /**
     * Puts the given title into the title bar; the activity title is shown in it.
     */
    public void setCustomTitle(BasicNormalTitle title) {
        getTitleManager().setTitle(title);
    }

    /**
     * The title bar shows the page title and position of this adapter's current page; null
     * returns it to the activity title.
     */
    public void setPagerAdapter(BasicPagerAdapter adapter) {
        getTitleManager().setPagerAdapter(adapter);
    }

    /**
     * The pager whose current page the title bar follows; null stops following.
     */
    public void setViewPager(BasicViewPager viewPager) {
        getTitleManager().setViewPager(viewPager);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mTitleManager != null) {
            mTitleManager.onActivityTitleChanged(title);
        }
    }

    /**
     * Hands the event to the accessibility services, when any is listening.
     */
    public void readoutContent(AccessibilityEvent e) {
        AccessibilityManager manager =
                (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (e != null && manager != null && manager.isEnabled()) {
            manager.sendAccessibilityEvent(e);
        }
    }

    /**
     * Keeps the content below a showing action bar unless the title bar overlays the content.
     */
    void updateContentInset() {
        View content = findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        ActionBar actionBar = getActionBar();
        boolean overlay = mTitleManager != null && mTitleManager.isOverlayEnabled();
        int top = (actionBar != null && actionBar.isShowing() && !overlay)
                ? actionBar.getHeight() : 0;
        if (content.getPaddingTop() != top) {
            content.setPadding(content.getPaddingLeft(), top, content.getPaddingRight(),
                    content.getPaddingBottom());
        }
    }
}
