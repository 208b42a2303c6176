/*
 * Manages the activity's title bar for album and photo screens through the activity's title
 * manager. Two title views are built up front: the album one uses the activity theme and the photo
 * one uses a photo title-bar theme. Photo screens install a page adapter that gives the title bar
 * a page count and the title for the current index. clearPhotoPageTitleBar removes that adapter
 * and updatePhotoPageTitleBar rebuilds it when needed, so the adapter field also marks whether the
 * photo bar is set up. Storage-type codes map to title string resources through two chained
 * switches.
 */
package com.android.gallery3d.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;

import com.lge.gallery.R;
import com.lge.leap.app.BasicActivity;
import com.lge.leap.app.BasicTitleManager;
import com.lge.leap.app.BasicTitleManager.BasicNormalTitle;
import com.lge.leap.view.BasicPagerAdapter;
import com.lge.leap.view.BasicViewPager;
import com.lge.leap.widget.BasicTitleBar;

public class GalleryActionBar {
    private BasicActivity mActivity;
    private BasicTitleManager mTitleManager;
    private BasicNormalTitle mAlbumViewTitle;
    private BasicNormalTitle mPhotoViewTitle;
    /**
     * Non-null only while the photo title bar is installed; updatePhotoPageTitleBar checks it to
     * decide whether to rebuild the bar.
     */
    private TitleCountAdapter mTitleCountAdapter;
    /**
     * Cached action bar container, looked up on the first isFocused call; while the lookup finds
     * nothing it stays null and is looked up again on the next call.
     */
    private View mActionBarView = null;

    public GalleryActionBar(BasicActivity activity) {
        mActivity = activity;
        mTitleManager = mActivity.getTitleManager();
        // The wrapper applies the photo title-bar theme only to views created from it, so the
        // photo title gets its own styling while the album title keeps the activity theme.
        Context photoView = new ContextThemeWrapper(mActivity, R.style.Theme_Gallery_PhotoViewTitleBar);
        mAlbumViewTitle = new BasicNormalTitle(mActivity);
        mPhotoViewTitle = new BasicNormalTitle(photoView);
    }

    public static int getRealHeight(Context context) {
        return 0;
    }

    public void setTitleVisibility(boolean isVisible) {
        if (mActivity != null) {
            mTitleManager.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitleOverlay(boolean enabled) {
        mTitleManager.setOverlayEnabled(enabled);
    }

    private void setTitleBarColor(boolean isPhotoVIew) {
        BasicTitleBar titleBar = (BasicTitleBar) mTitleManager.getTitleBar();
        if (isPhotoVIew) {
            // Photo pages get a solid color, and clearing the tint list keeps a theme tint from
            // changing that color; other pages restore the title bar's default background.
            titleBar.setBackgroundColor(mActivity.getColor(R.color.action_bar_photopage_color));
            titleBar.setBackgroundTintList(null);
        } else {
            titleBar.initBackground();
        }
    }

    /*
     * Sets title of ActionBar. If exists title is null or empty string, hide the TitleBar.
     */
    public void setTitle(String title) {
        if (mActivity != null) {
            // Null or empty hides the whole title bar instead of showing a blank title, and any
            // other text makes the bar visible again.
            if (title == null || "".equals(title)) {
                setTitleVisibility(false);
            } else {
                setTitleVisibility(true);
                mActivity.setTitle(title);
            }
        }
    }

    /*
     * Sets title of ActionBar. If exists title is null or empty string, hide the TitleBar.
     */
    public void setTitle(Spanned title) {
        if (mActivity != null) {
            if (title == null || "".equals(title)) {
                setTitleVisibility(false);
            } else {
                setTitleVisibility(true);
                mActivity.setTitle(title);
            }
        }
    }

    /*
     * Sets title of ActionBar. If exists title is less than or equal to 0, hide the TitleBar.
     */
    public void setTitle(int resid) {
        if (mActivity != null) {
            // Resource ids are positive, so zero or a negative value counts as no title and hides
            // the bar.
            if (resid <= 0) {
                setTitleVisibility(false);
            } else {
                setTitleVisibility(true);
                mActivity.setTitle(resid);
            }
        }
    }

    public void setSelectionModeTitle(int selectedCount, int totalCount) {
        if (mTitleManager != null && mTitleManager.getTitle() instanceof BasicNormalTitle) {
            // Example: 3 of 10 selected gives the subtitle "(3/10)". Nothing changes when the
            // current title is not a BasicNormalTitle.
            final String searchCountString = "(" + selectedCount + "/" + totalCount + ")";
            ((BasicNormalTitle) mTitleManager.getTitle()).setSubTitleText(searchCountString);
        }
    }

    public void clearSelectionModeTitle() {
        // Clears only the subtitle; the main title stays as it is.
        if (mTitleManager != null && mTitleManager.getTitle() instanceof BasicNormalTitle) {
            ((BasicNormalTitle) mTitleManager.getTitle()).setSubTitleText(null);
        }
    }

    public void setPhotoPageTitleBar() {
        if (mActivity != null) {
            // Set title bar
            mActivity.setCustomTitle(mPhotoViewTitle);

            // Set viewpager
            BasicViewPager TitleCountViewPager = new BasicViewPager(mActivity);
            // The adapter keeps the pager so updateTitleBar can move it to the current index. The
            // activity gets the adapter and the pager before the pager gets its adapter, and
            // overlay mode lets the title bar sit over the photo.
            mTitleCountAdapter = new TitleCountAdapter(TitleCountViewPager);
            mActivity.setPagerAdapter(mTitleCountAdapter);
            mActivity.setViewPager(TitleCountViewPager);
            TitleCountViewPager.setAdapter(mTitleCountAdapter);
            setTitleOverlay(true);
            setTitleBarColor(true);
        }
    }

    public void clearPhotoPageTitleBar() {
        // Skipped while the activity is finishing or destroyed, so no title views are changed on
        // an activity that is going away; in that case the adapter field also stays set.
        if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
            setTitleOverlay(false);
            setTitleBarColor(false);
            mActivity.setPagerAdapter(null);
            mActivity.setViewPager(null);
            // With the adapter null, the next updatePhotoPageTitleBar call rebuilds the photo
            // title bar.
            mTitleCountAdapter = null;
        }
    }

    public void updateTitleBar() {
        // Switches back to the album title view and shows the app name, which also makes the bar
        // visible.
        mActivity.setCustomTitle(mAlbumViewTitle);
        setTitle(R.string.app_name);
    }

    public void updatePhotoPageTitleBar(String title, int index, int count) {
        // Calls with a negative index, or a count of zero or less, are ignored. Example: (null, 0,
        // 5) uses the app name as title, builds the photo bar if needed, sets 5 pages with page 0
        // current, then posts the readout.
        if (mActivity != null && index >= 0 && count > 0) {
            if (title == null) {
                title = mActivity.getString(R.string.app_name);
            }
            if (mTitleCountAdapter == null) {
                // setPhotoPageTitleBar assigns mTitleCountAdapter, so the next line always has an
                // adapter here because mActivity is non-null.
                setPhotoPageTitleBar();
            }
            mTitleCountAdapter.updateTitleBar(title, index, count);

            // TTS is needed when only first item is shown.
            if (index == 0) {
                readoutRunnable();
            }
        }
    }

    public void readoutRunnable() {
        // Posting queues the event on the UI thread after pending work, such as the title update
        // just made, so the window-state-changed event is sent once that work is done.
        mActivity.getWindow().getDecorView().post(new Runnable() {
            public void run() {
                mActivity.getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            }
        });
    }

    /*
     * Sets subtitle of ActionBar.
     */
    public void setSubtitle(String title) {
        if (mActivity != null) {
            setTitle(title);
        }
    }

    /*
     * Sets icon of ActionBar
     */
    public void setIcon(Drawable icon) {
    }

    /**
     * Codes not matched here fall through to getServiceTitleIdByStorageType. Example: 4096 is not
     * listed here, so it resolves there to R.string.carriercloud.
     */
    public int getTitleIdByStorageType(int storageType) {
        int idResource;
        switch (storageType) {
            case 512:
                idResource = R.string.albums;
                break;
            case 262144:
                idResource = R.string.sp_all_files_NORMAL;
                break;
            case 67108864:
                idResource = R.string.sp_style_memorizes;
                break;
            case 1048576:
                idResource = R.string.favorites;
                break;
            case 524288:
                idResource = R.string.sp_timeline_SHORT;
                break;
            case 2097152:
                idResource = R.string.sp_videos_NORMAL;
                break;
            case Integer.MIN_VALUE:
                idResource = R.string.sp_camera_mode_SHORT;
                break;
            default:
                idResource = getServiceTitleIdByStorageType(storageType);
                break;
        }
        return idResource;

    }

    public int getServiceTitleIdByStorageType(int storageType) {
        int idResource;
        switch (storageType) {
            case 131072:
                idResource = R.string.lgcloud;
                break;
            case 32768:
                idResource = R.string.homecloud;
                break;
            case 2048:
                idResource = R.string.picasa;
                break;
            case 16384:
                idResource = R.string.dropbox;
                break;
            case 65536:
                idResource = R.string.boxnet;
                break;
            case 536870912:
                idResource = R.string.daumcloud;
                break;
            case 16777216:
                idResource = R.string.onedrive;
                break;
            case 33554432:
                idResource = R.string.gdrive;
                break;
            case 8388608:
                idResource = R.string.sp_usb_storage_NORMAL;
                break;
            case 268435456:
                idResource = R.string.ndrive;
                break;
            case 134217728:
                idResource = R.string.sugarsync;
                break;
            case 4096:
                idResource = R.string.carriercloud;
                break;
            case 8192:
                idResource = R.string.sp_cloud_SHORT;
                break;
            case 1024:
                idResource = R.string.sp_nearby_device_SHORT;
                break;
            default:
                // A code that neither switch knows, such as 7, ends here with the albums title, so
                // both methods always return one of the listed resource ids.
                idResource = R.string.albums;
                break;
        }
        return idResource;
    }

    public int getHeight() {
        return 0;
    }

    /*
     * Checks whether the action bar container has focus.
     */
    public boolean isFocused() {
        if (mActionBarView == null) {
            Window window = mActivity.getWindow();
            // The container belongs to the framework, so its id is found by name in the android
            // package instead of through a compile-time constant.
            int resourceId = mActivity.getResources().getIdentifier("action_bar_container", "id", "android");
            mActionBarView = window.getDecorView().findViewById(resourceId);
        }
        // findFocus returns the focused view inside the container, or the container itself, so
        // true means focus is somewhere within the action bar.
        if (mActionBarView != null && mActionBarView.findFocus() != null) {
            return true;
        }
        return false;
    }

    /**
     * Pager adapter that creates no page views; it only reports a page count and the title of the
     * current page.
     */
    private class TitleCountAdapter extends BasicPagerAdapter {
        private BasicViewPager mViewPager;
        private String mCurrentTitle;
        private int mCurrentIndex;
        private int mPhotoCount;

        public TitleCountAdapter(BasicViewPager viewPager) {
            mViewPager = viewPager;
        }

        public void updateTitleBar(String title, int index, int count) {
            mCurrentTitle = title;
            mCurrentIndex = index;
            mPhotoCount = count;
            // The values are stored before the change is announced, so getCount and getPageTitle
            // already return the new count and title when the pager moves to index.
            notifyDataSetChanged();
            mViewPager.setCurrentItem(index);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only the current position has a title and every other page returns null. Example:
            // with index 2 current and title "Camera", positions 0, 1 and 3 return null.
            return (position != mCurrentIndex) ? null : mCurrentTitle;
        }

        @Override
        public int getCount() {
            return mPhotoCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return false;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
