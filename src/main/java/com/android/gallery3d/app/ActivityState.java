package com.android.gallery3d.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toolbar;

import com.lge.gallery.R;
import com.lge.gallery.app.TalkBackHelper;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.DecodeUtils;
import com.lge.gallery.data.ImageCacheService;
import com.lge.gallery.data.ImageDataPool;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.sys.CleanViewHelper;
import com.lge.gallery.sys.ZdiSplitWindowManagerAdapter;
import com.lge.gallery.ui.GLRoot;
import com.lge.gallery.ui.GLView;
import com.lge.gallery.ui.dialog.QuickTip;
import com.lge.leap.app.BasicOptionMenu;
import com.lge.leap.util.ActionItem;

/**
 * One page of a gallery activity (album set, album, photo, slideshow...). The StateManager keeps
 * the pages on a stack, creates them, hands them the activity's lifecycle, menu, key and message
 * events while they are on top, and passes a page's result to the page that started it.
 */
public abstract class ActivityState implements ActionItem.OnActionListener,
        BasicOptionMenu.OnOptionMenuItemClickListener {
    private static final String TAG = "ActivityState";
    protected static final int FLAG_HIDE_ACTION_BAR = 1;
    /** Keeps the screen on while the device is plugged in (slideshows). */
    private static final int FLAG_SCREEN_ON_WHEN_PLUGGED = 4;
    private static final int FLAG_SCREEN_ON_ALWAYS = 8;

    /** Where the key focus of the window is: the GL root view, the action bar, or neither. */
    public enum FocusedView {
        UNKNOWN, ROOTVIEW, ACTIONBAR
    }

    protected GalleryActivity mActivity;
    protected Bundle mData;
    protected int mFlags;
    /** The view that shows the GL content (the page's system UI flags are set on it). */
    protected View mGLRootView;
    protected AudioManager mAudioManager;
    protected ZdiSplitWindowManagerAdapter mSplitManager;
    protected TalkBackHelper mTalkBackHelper;
    /** Set by pages that show full-size images, so background caching does not compete. */
    protected boolean mIsPreventBackgroundCaching;

    protected ResultEntry mReceivedResults;
    protected ResultEntry mResult;

    protected static class ResultEntry {
        public int requestCode;
        public int resultCode = Activity.RESULT_CANCELED;
        public Intent resultData;
    }

    private boolean mDestroyed;
    private boolean mSingleInstance;
    private boolean mShowSysbar = true;
    private QuickTip mQuickTip;
    private float mDefaultActionBarElevation = -1;

    protected ActivityState() {
    }

    void initialize(GalleryActivity activity, Bundle data) {
        mActivity = activity;
        mData = data;
        Activity host = activity.getActivity();
        GLRoot root = activity.getGLRoot();
        mGLRootView = (root instanceof View) ? (View) root : null;
        mAudioManager = (AudioManager) host.getSystemService(Context.AUDIO_SERVICE);
        mSplitManager = new ZdiSplitWindowManagerAdapter(host);
        mTalkBackHelper = activity.getTalkBackHelper();
    }

    public Bundle getData() {
        return mData;
    }

    protected void setContentPane(GLView content) {
        mActivity.getGLRoot().setContentPane(content);
    }

    /**
     * Marks this page as one that is kept when another page replaces it, and given the data of
     * the next start of its class through onNewData instead of being created again.
     */
    protected void setSingleInstance() {
        mSingleInstance = true;
    }

    boolean isSingleInstance() {
        return mSingleInstance;
    }

    /**
     * A kept single-instance page is started again with new data.
     */
    protected void onNewData(Bundle data) {
        mData = data;
    }

    protected void onBackPressed() {
        mActivity.getStateManager().finishState(this);
    }

    protected void setStateResult(int resultCode, Intent data) {
        if (mResult == null) {
            return;
        }
        mResult.resultCode = resultCode;
        mResult.resultData = data;
    }

    protected void onConfigurationChanged(Configuration config) {
        if (mQuickTip != null) {
            mQuickTip.onConfigurationChanged(config);
        }
    }

    protected void onSaveState(Bundle outState) {
    }

    protected void onStateResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onCreate(Bundle data, Bundle storedState) {
    }

    /**
     * A broadcast or activity event forwarded to the pages on the stack (media mounted or
     * ejected, scanner finished, settings changed...).
     */
    protected void onReceive(String action) {
    }

    protected boolean onCreateActionBar(Menu menu) {
        return true;
    }

    protected boolean onPrepareActionBar(Menu menu) {
        return true;
    }

    protected void onCloseActionBar(Menu menu) {
    }

    protected boolean onItemSelected(MenuItem item) {
        return false;
    }

    /**
     * The home (up) button of the action bar: by default the page goes back. upIntent is the
     * intent that started the activity.
     */
    protected void onHomeItemSelected(Intent upIntent) {
        onBackPressed();
    }

    /**
     * Shows the up affordance when there is a page to go back to.
     */
    protected void changeHomeItemActionIfNeeded(String intentAction, boolean isSingleViewMode,
            ActionBar actionBar) {
        boolean canGoUp = mActivity.getStateManager().getStateCount() > 1;
        actionBar.setDisplayOptions(canGoUp ? ActionBar.DISPLAY_HOME_AS_UP : 0,
                ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setHomeButtonEnabled(canGoUp);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * A touch down anywhere in the window, before the views get it; true consumes it.
     */
    public boolean onTouchDown(MotionEvent event) {
        return false;
    }

    /**
     * Adds what the page shows to an accessibility event about the window.
     */
    public void readoutContent(AccessibilityEvent event) {
        CharSequence title = mActivity.getActivity().getTitle();
        if (title != null) {
            event.getText().add(title);
        }
    }

    /**
     * A soft key of the keypad devices; not handled by default.
     */
    @Override
    public boolean onAction(ActionItem item) {
        return false;
    }

    /**
     * An item of the keypad option menu is handled like the same item of the action bar menu.
     */
    @Override
    public void onOptionMenuItemClick(MenuItem item) {
        onItemSelected(item);
    }

    /**
     * Sets the layout of the window for this page: by default the content stays within the
     * status and navigation bars.
     */
    protected void onSetUIComponents() {
        CleanViewHelper.setFullScreenLayoutWidthNavigation(mGLRootView, false);
        CleanViewHelper.setStableLayout(mGLRootView, false);
    }

    protected void menuInvalidate(Activity activity) {
        activity.invalidateOptionsMenu();
    }

    void resume() {
        Activity activity = mActivity.getActivity();
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            if ((mFlags & FLAG_HIDE_ACTION_BAR) != 0) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
            Intent intent = activity.getIntent();
            changeHomeItemActionIfNeeded(intent.getAction(),
                    intent.getBooleanExtra(Gallery.KEY_SINGLE_ITEM_ONLY, false), actionBar);
        }
        applySysbarState();
        setSystemColor(-1, -1, -1);
        setShadowEffectOn(true);
        setIsPrivateActivity(false);
        setOverflowIcon();
        boolean plugged = (mFlags & FLAG_SCREEN_ON_WHEN_PLUGGED) != 0 && isPlugged(activity);
        setKeepScreenOn(plugged || (mFlags & FLAG_SCREEN_ON_ALWAYS) != 0);
        onSetUIComponents();
        // The result of the page this one started comes before the page resumes.
        ResultEntry entry = mReceivedResults;
        if (entry != null) {
            mReceivedResults = null;
            onStateResult(entry.requestCode, entry.resultCode, entry.resultData);
        }
        onResume();
        if (mQuickTip != null) {
            mQuickTip.resume();
        }
        menuInvalidate(activity);
    }

    private static boolean isPlugged(Context context) {
        Intent battery = context.registerReceiver(null,
                new android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(
                android.os.BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    protected void onResume() {
    }

    protected void onPause() {
        if (mQuickTip != null) {
            mQuickTip.pause();
        }
        setKeepScreenOn(false);
    }

    protected void onDestroy() {
        mDestroyed = true;
        if (mQuickTip != null) {
            mQuickTip.dismiss();
            mQuickTip = null;
        }
    }

    boolean isDestroyed() {
        return mDestroyed;
    }

    protected void setQuickTipDialog(QuickTip quickTip) {
        mQuickTip = quickTip;
    }

    /**
     * Whether the status bar shows over this page; false puts the window in full screen.
     */
    protected void setSysbarState(boolean show) {
        mShowSysbar = show;
        applySysbarState();
    }

    private void applySysbarState() {
        Window window = mActivity.getActivity().getWindow();
        if (mShowSysbar) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Colours the status and navigation bars; a negative component restores the colours of the
     * activity's theme.
     */
    protected void setSystemColor(int red, int green, int blue) {
        Activity activity = mActivity.getActivity();
        Window window = activity.getWindow();
        if (red < 0 || green < 0 || blue < 0) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {
                    android.R.attr.statusBarColor, android.R.attr.navigationBarColor});
            try {
                window.setStatusBarColor(a.getColor(0, Color.BLACK));
                window.setNavigationBarColor(a.getColor(1, Color.BLACK));
            } finally {
                a.recycle();
            }
        } else {
            int color = Color.rgb(red, green, blue);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
        }
    }

    /**
     * Dark status bar icons over a light page, light icons otherwise.
     */
    protected void setLightStatusBar(View view, boolean light) {
        if (view == null) {
            return;
        }
        int visibility = view.getSystemUiVisibility();
        if (light) {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        view.setSystemUiVisibility(visibility);
    }

    /**
     * Lays the page out under the status bar, which then overlays the content.
     */
    protected void setFullscreenWithStatusBar(boolean enable) {
        CleanViewHelper.setFullScreenLayoutOnly(mGLRootView, enable);
        CleanViewHelper.setStableLayout(mGLRootView, enable);
    }

    /**
     * Lays the page out under the navigation bar too (not in a split window).
     */
    protected void setExtendLayout(boolean extend) {
        if (mGLRootView == null) {
            return;
        }
        int visibility = mGLRootView.getSystemUiVisibility();
        if (extend) {
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        } else {
            visibility &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        mGLRootView.setSystemUiVisibility(visibility);
    }

    /**
     * The home button of the photo page's dark title bar gets the ripple colour of that title
     * bar's theme.
     */
    protected void setHomeButtonRippleColor() {
        Activity activity = mActivity.getActivity();
        View home = activity.findViewById(android.R.id.home);
        View button = (home != null && home.getParent() instanceof View)
                ? (View) home.getParent() : null;
        if (button == null || !(button.getBackground() instanceof RippleDrawable)) {
            return;
        }
        Context themed = new ContextThemeWrapper(activity, R.style.Theme_Gallery_PhotoViewTitleBar);
        TypedArray a = themed.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.colorControlHighlight});
        try {
            ((RippleDrawable) button.getBackground()).setColor(a.getColorStateList(0));
        } finally {
            a.recycle();
        }
    }

    /**
     * The shadow under the action bar; pages whose title overlays the content turn it off.
     */
    protected void setShadowEffectOn(boolean on) {
        ActionBar actionBar = mActivity.getActivity().getActionBar();
        if (actionBar == null) {
            return;
        }
        if (mDefaultActionBarElevation < 0) {
            mDefaultActionBarElevation = actionBar.getElevation();
        }
        actionBar.setElevation(on ? mDefaultActionBarElevation : 0);
    }

    /**
     * Sets the icon of the action bar's overflow button; null restores the theme's.
     */
    protected void setOverflowButtonColor(Drawable drawable) {
        Activity activity = mActivity.getActivity();
        int id = activity.getResources().getIdentifier("action_bar", "id", "android");
        View bar = id != 0 ? activity.getWindow().getDecorView().findViewById(id) : null;
        if (bar instanceof Toolbar) {
            ((Toolbar) bar).setOverflowIcon(drawable);
        }
    }

    /**
     * Called on resume so each page sets its overflow icon; the default is the theme's.
     */
    protected void setOverflowIcon() {
        Activity activity = mActivity.getActivity();
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.actionOverflowButtonStyle});
        int style = a.getResourceId(0, 0);
        a.recycle();
        Drawable drawable = null;
        if (style != 0) {
            TypedArray b = activity.obtainStyledAttributes(style,
                    new int[] {android.R.attr.src});
            drawable = b.getDrawable(0);
            b.recycle();
        }
        setOverflowButtonColor(drawable);
    }

    /**
     * Locked (private) content must not show in screenshots or the recent apps.
     */
    protected void setIsPrivateActivity(boolean isPrivate) {
        Window window = mActivity.getActivity().getWindow();
        if (isPrivate) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    protected void setKeepScreenOn(boolean keepOn) {
        Window window = mActivity.getActivity().getWindow();
        if (keepOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    protected void printKeyCode(int keyCode, FocusedView focusedView) {
        Log.d(TAG, "key " + KeyEvent.keyCodeToString(keyCode) + ", focus on " + focusedView);
    }

    protected void setFocusToGLRootView() {
        if (mGLRootView != null) {
            mGLRootView.setFocusable(true);
            mGLRootView.requestFocus();
        }
    }

    /**
     * A tap in the drawer while the action bar holds the key focus gives the focus back to the
     * page.
     */
    public void moveFocusFromActionBarToGLView() {
        GalleryActionBar actionBar = mActivity.getGalleryActionBar();
        if (actionBar != null && actionBar.isFocused()) {
            setFocusToGLRootView();
        }
    }

    /**
     * The uncropped thumbnail kept for the transition between a grid and the photo page: the
     * EXIF thumbnail of a JPEG, otherwise the one the image cache stored under "kar".
     */
    protected Bitmap getEnteringTransitionEffectBitmap(MediaItem item) {
        if ("image/jpeg".equalsIgnoreCase(item.getMimeType())) {
            Bitmap exifThumbnail = DecodeUtils.decodeThumbnailFromExif(item.getFilePath());
            if (exifThumbnail != null) {
                return exifThumbnail;
            }
        }
        ImageCacheService cacheService =
                mActivity.getGalleryApplication().getImageCacheService();
        ImageDataPool.ImageData data = cacheService.getImageDataEx(item.getPath(), 2, "kar");
        if (data == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data.mData, data.mOffset, data.mLength);
    }
}
