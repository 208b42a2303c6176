/*
 * Presents one media item at a time in full screen. onCreate connects a PhotoView to a model: a
 * PhotoDataAdapter over a delete-filtered media set, or a SinglePhotoDataAdapter for one item when
 * no set path is given. The model's callbacks keep mCurrentPhoto and mCurrentIndex current, and
 * these fields drive the title, soft keys, overlay buttons and the action bar menu. Bar visibility
 * follows mShowBars through showBars and hideBars. Callbacks from PhotoView, AppBridge and the
 * burst-shot controller post MSG_ codes to mHandler instead of acting inline. A deletion is staged
 * in the filter set behind an undo bar and is committed when the next deletion starts.
 */
package com.android.gallery3d.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.app.InternalDsdrGuideActivity;
import com.lge.gallery.app.PhotoDataAdapter;
import com.lge.gallery.app.SinglePhotoDataAdapter;
import com.lge.gallery.app.SlideshowSettingsActivity;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.burstshot.BurstShotPlayControllerView;
import com.lge.gallery.contentmanager.DBUtil;
import com.lge.gallery.contentmanager.DataStateAdapter;
import com.lge.gallery.contentmanager.FileLockManager;
import com.lge.gallery.contentmanager.FileOperationCompleteListener;
import com.lge.gallery.contentmanager.GeoTagManager;
import com.lge.gallery.contentmanager.RenameManager;
import com.lge.gallery.contentmanager.RotationManager;
import com.lge.gallery.contentmanager.StringUtil;
import com.lge.gallery.contentmanager.UiStateAdapter;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.FilterBurstShotSet;
import com.lge.gallery.data.FilterDeleteSet;
import com.lge.gallery.data.FilterSecureSet;
import com.lge.gallery.data.MediaDetails;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.MediaSetUtils;
import com.lge.gallery.data.Path;
import com.lge.gallery.data.SnailAlbum;
import com.lge.gallery.data.SnailItem;
import com.lge.gallery.data.SnailSource;
import com.lge.gallery.drm.DrmPopup;
import com.lge.gallery.drm.DrmProcess;
import com.lge.gallery.instantview.InstantView;
import com.lge.gallery.instantview.SimpleThumbnailData;
import com.lge.gallery.performance.TestManager;
import com.lge.gallery.smartshare.push.SmartShareManagerBase;
import com.lge.gallery.sys.ActivityHelper;
import com.lge.gallery.sys.CleanViewHelper;
import com.lge.gallery.sys.DsdpHelper;
import com.lge.gallery.sys.LanguageHelper;
import com.lge.gallery.sys.MltHelper;
import com.lge.gallery.sys.NavigationBarHelper;
import com.lge.gallery.sys.PackageHelper;
import com.lge.gallery.sys.PropertyHelper;
import com.lge.gallery.sys.StatusBarHelper;
import com.lge.gallery.sys.SystemHelper;
import com.lge.gallery.sys.ZdiSplitWindowManagerAdapter;
import com.lge.gallery.ui.BitmapScreenNail;
import com.lge.gallery.ui.ButtonView;
import com.lge.gallery.ui.CheckButtonView;
import com.lge.gallery.ui.DataModel;
import com.lge.gallery.ui.DetailsFactory;
import com.lge.gallery.ui.DetailsHelper;
import com.lge.gallery.ui.FilmStripView;
import com.lge.gallery.ui.FocusableGLView;
import com.lge.gallery.ui.GLCanvas;
import com.lge.gallery.ui.GLRoot;
import com.lge.gallery.ui.GLView;
import com.lge.gallery.ui.GalleryShareActionProvier;
import com.lge.gallery.ui.MenuExecutor;
import com.lge.gallery.ui.OptionMenuHelper;
import com.lge.gallery.ui.PhotoView;
import com.lge.gallery.ui.PositionRepository;
import com.lge.gallery.ui.RotateMenuPopup;
import com.lge.gallery.ui.SelectionManager;
import com.lge.gallery.ui.SynchronizedHandler;
import com.lge.gallery.ui.TransitionManager;
import com.lge.gallery.ui.UndoBarView;
import com.lge.gallery.ui.UserInteractionListener;
import com.lge.gallery.util.CommonDefine;
import com.lge.gallery.util.GallerySoftKeyManager;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.IntentHelper;
import com.lge.gallery.util.MapUtils;
import com.lge.gallery.util.Settings;
import com.lge.gallery.util.StorageStateManager;
import com.lge.gallery.util.ViewUtils;
import com.lge.gallery.vr.app.SphericalViewer;
import com.lge.gallery.webalbum.common.CloudAccountHelper;
import com.lge.leap.app.BasicAlertDialog;
import com.lge.leap.util.ActionItem;

import java.util.ArrayList;

/**
 * The page is the listener for film strip slot events, PhotoView user interaction, the burst-shot
 * controller and AppBridge. Each of those callbacks lands here, and most of them feed the same
 * mShowBars, mCurrentPhoto and mHandler state that the menu and overlay code read.
 */
public class PhotoPage extends PhotoPageBase
        implements FilmStripView.Listener, UserInteractionListener, BurstShotPlayControllerView.Listener, AppBridge.Server {
    private static final String TAG = "PhotoPage";

    /**
     * Codes handled by the switch in mHandler, which onCreate creates. A code that reaches that
     * switch without its own case falls to the default branch and throws AssertionError, so any
     * new code needs a matching case.
     */
    private static final int MSG_HIDE_BARS = 1;
    private static final int MSG_LOCK_ORIENTATION = 2;
    private static final int MSG_UNLOCK_ORIENTATION = 3;
    private static final int MSG_ON_FULL_SCREEN_CHANGED = 4;
    private static final int MSG_UPDATE_ACTION_BAR = 5;
    private static final int MSG_UNFREEZE_GLROOT = 6;
    private static final int MSG_WANT_BARS = 7;
    private static final int MSG_UPDATE_MENU = 8;
    private static final int MSG_PLAY_BURSTSHOT = 9;
    /**
     * Public, unlike the other codes, so it can be posted from outside this class. The handler
     * responds by calling shareBurstShotImages on the UI side.
     */
    public static final int MSG_SHARE_BURSTSHOT = 10;
    private static final int MSG_GENERATE_MENU_KEY = 11;
    private static final int MSG_PLAY_2DPANORAMA = 12;
    /**
     * Delay in milliseconds between showBars and the synthetic MENU key it posts when
     * mMemuKeyPressedInCleanView is set. The delay gives the action bar time to appear before the
     * key event opens its menu.
     */
    private static final int DELAY_TIME_ACTIONBAR_SHOW_COMPLETE_TO_GENERATE_MENU_KEY = 250;

    public static final int REQUEST_NOTIFY_LAST = 9;
    /**
     * Request code passed with the AlbumPage state that shareBurstShotImages starts. onStateResult
     * has no case for it, so its result falls to the default branch.
     */
    public static final int REQUEST_BURST_SHARE = 7;

    /**
     * Operation mask that updateMenuOperations substitutes wholesale for protection type 2 items
     * while nothing is playing through smart share. Later checks then clear bits from this value,
     * not from the item's own operations.
     */
    private static final int DMB_OPERATIONS = 2159621;

    /**
     * Prefix and suffix placed around the locked-file title before Html.fromHtml renders it in
     * inflateMenuBySourceType, so the title shows in the font color this tag sets.
     */
    private static final String STYLED_ACTIONBAR_TITLE_PRE = "<font color='#ffffff'>";
    private static final String STYLED_ACTIONBAR_TITLE_POST = "</font>";

    /**
     * Bundle keys read in onCreate and written back into mData and mResultIntent. When
     * KEY_MEDIA_SET_PATH is absent, onCreate takes the single-item branch and resolves
     * KEY_MEDIA_ITEM_PATH directly.
     */
    public static final String KEY_MEDIA_SET_PATH = "media-set-path";
    public static final String KEY_MEDIA_ITEM_PATH = "media-item-path";
    public static final String KEY_INDEX_HINT = "index-hint";
    public static final String KEY_OPEN_ANIMATION_RECT = "open-animation-rect";
    /**
     * Key of the AppBridge parcelable. Its presence makes onCreate prepend a screen-nail set to
     * the media set and start on that item.
     */
    public static final String KEY_APP_BRIDGE = "app-bridge";
    public static final String KEY_TREAT_BACK_AS_UP = "treat-back-as-up";
    public static final String KEY_STORAGE_TYPE = "storage-type";
    public static final String KEY_RETURN_INDEX_HINT = "return-index-hint";
    /**
     * Both keys carry the locked-view permission: onStateResult stores the result value in mData,
     * onResume finishes the page when it is false, and onDestroy reports it back in mResultIntent.
     */
    public static final String KEY_LOCKED_VIEW = "locked-album";
    public static final String KEY_ALLOW_LOCKED_VIEW = "allow-locked-album";
    /**
     * The path array and its left index are handed to PhotoDataAdapter, and onCreate then removes
     * the array from the bundle so it is not kept in the state data.
     */
    public static final String KEY_MEDIA_ITEM_PATH_ARRAY = "media-item-path-array";
    public static final String KEY_MEDIA_ITEM_PATH_ARRAY_LEFT_INDEX = "media-item-path-array-left";
    public static final String KEY_REVERSE_ACCESS_ORDER = "reverse-access-order";

    /**
     * Request codes routed by the switch in onStateResult together with the public codes below and
     * the literal cases 14, 10001 and 10004. The values must stay distinct, or two requests would
     * share one branch.
     */
    private static final int REQUEST_SLIDESHOW = 1;
    private static final int REQUEST_CROP = 2;
    private static final int REQUEST_CROP_PICASA = 3;
    private static final int REQUEST_EDIT = 4;
    public static final int REQUEST_CROP_SET_AS_WALLPAPER = 5;
    private static final int REQUEST_SLIDESHOW_SETTING = 6;
    public static final int REQUEST_LG_PLAY_SMARTSHARE_VIDEO = 10;

    /**
     * Request code with its own branch in onStateResult, which reads the operation_finished bits
     * of a move result.
     */
    private static final int REQUEST_SELECT_ALBUM_MOVE = 8292;

    /**
     * Positions in the item array that editItem builds. The rotate, crop and filter strings must
     * be added in this order, because the dialog click switch compares `which` against these
     * constants.
     */
    private static final int ROTATE = 0;
    private static final int CROP = 1;
    private static final int FILTER = 2;

    /**
     * Delay before MSG_HIDE_BARS. refreshHidingMessage posts it only while FEATURE_AUTO_HIDE_BAR
     * is true, and that constant is false here, so bars stay until toggled.
     */
    private static final int HIDE_BARS_TIMEOUT = 3000;
    /**
     * onResume freezes the GL root and posts MSG_UNFREEZE_GLROOT after this many milliseconds.
     * onCurrentImageUpdated can unfreeze earlier, and onPause unfreezes at once and drops the
     * pending message.
     */
    private static final int UNFREEZE_GLROOT_TIMEOUT = 250;

    /**
     * Public request codes. Apart from REQUEST_LOCK, each has its own branch in onStateResult.
     */
    public static final int REQUEST_LOCK = 12;
    public static final int REQUEST_LG_PLAY_LOCKED_VIDEO = 13;
    public static final int REQ_ATTACH_LOCATION = 15;
    public static final int REQUEST_NEW_VIDEO_IF_NEEDED = 16;
    public static final int REQUEST_INSERT_SIGNATURE = 17;
    public static final int REQUEST_LOCKED_VR_FILE = 18;
    public static final int REQUEST_CODE_ATTACH_VIDEO_COMPRESS = 11;

    private GalleryApp mApplication;
    private SelectionManager mSelectionManager;
    private PhotoView mPhotoView;
    /**
     * The FilterDeleteSet wrapper built as "/filter/delete/{...}" around the real set, so items
     * pending deletion drop out of view but can be restored. It stays null in the single-item URI
     * branch, and many callers check for that.
     */
    private FilterDeleteSet mMediaSet;
    private ActionBar mActionBar;
    private MyMenuVisibilityListener mMenuVisibilityListener;
    /**
     * True while the action bar, soft keys and overlay buttons are shown. showBars and hideBars
     * return early when the value already matches, which is why forceShowBars inverts it before
     * calling them.
     */
    private boolean mShowBars = true;
    /**
     * Written by onActionBarAllowed and read by canShowBars. It is volatile so that a write made
     * on another thread is seen by the handler thread that reads it.
     */
    private volatile boolean mActionBarAllowed = true;
    private SystemUiVisibilityListener mSysUiVisibilityListener =
            new SystemUiVisibilityListener();
    private boolean mIsActionBarTitleNeeded;

    /**
     * Handler built in onCreate over the GL root. It handles every MSG_ code, and onDestroy clears
     * all its callbacks and messages.
     */
    private Handler mHandler;
    private ButtonView mVideoPlayButton;
    /**
     * Rewritten twice in onCreate: first into a combo path when an AppBridge is present, then
     * wrapped in the delete filter. After onCreate it no longer holds the caller's value.
     */
    private String mSetPathString;
    // This is the original mSetPathString before adding the camera preview item.
    private String mOriginalSetPathString;
    /**
     * Non-null only when the caller passed one in KEY_APP_BRIDGE. It makes index 0 the camera
     * screen nail, so canShowBars refuses bars there and onBackPressed may run a capture animation
     * instead of leaving.
     */
    private AppBridge mAppBridge;
    /**
     * Screen-nail item and set registered from the AppBridge id. notifyScreenNailChanged
     * reattaches the nail, and onDestroy detaches it and nulls both fields.
     */
    private SnailItem mScreenNailItem;
    private SnailAlbum mScreenNailSet;
    private Menu mMenu;

    /**
     * The item last passed to updateCurrentPhoto. The identity comparison there decides whether
     * menu, soft keys, details and buttons are refreshed, so assigning this field elsewhere would
     * skip that refresh.
     */
    private MediaItem mCurrentPhoto = null;
    /**
     * Set by MyMenuVisibilityListener. refreshHidingMessage does not schedule auto-hide while the
     * menu is visible.
     */
    private boolean mIsMenuVisible;
    /**
     * True between onUserInteractionBegin and onUserInteractionEnd. Like an open menu, it blocks
     * the auto-hide message.
     */
    private boolean mIsInteracting;
    /**
     * Set in onPrepareActionBar and cleared in onCloseActionBar and closeMenuTricky. While true,
     * updateMenuOperations recomputes the menu even when bars are hidden.
     */
    private boolean mIsMenuOpened;
    /**
     * True after onCreateActionBar until the first onPrepareActionBar. On that first pass the menu
     * refresh is not forced unless bars are shown, a forced update is flagged, or secure mode is
     * on.
     */
    private boolean mIsMenuFirstCreated = true;
    /**
     * Guards initOverlayLayout so it runs once, from whichever of onLoadingStarted or
     * onPhotoAvailable fires first. When initOverlayLayout returns early the flag stays false, so
     * later callbacks try again.
     */
    private boolean mIsOverlayInitialized = false;
    /**
     * Last orientation seen. onConfigurationChanged relayouts only when the new configuration
     * differs from it.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Tracks whether toggleBars has already shown the panorama button during 2D panorama play, so
     * the button is shown once. The panorama button listener resets the flag when it hides the
     * button.
     */
    private boolean mIs2DpanoramButtonShow = false;
    private boolean mIsLiveWallpaperInstalled = false;

    /**
     * Exists only in the burst-shot player, where onCreate adds it as an invisible focusable
     * component. Code outside that mode checks it for null.
     */
    private BurstShotPlayControllerView mBurstControlView;
    private FilmStripView mFilmStripView;
    private RotateMenuPopup mRotateMenuPopup;

    /**
     * True when LanguageHelper reports direction 2. layoutButtonView uses it to mirror start and
     * end placement.
     */
    private boolean mR2L;
    /**
     * Compile-time switch for auto-hide. While false, refreshHidingMessage and
     * sendHidingMessageIfNeeded post nothing.
     */
    private static final boolean FEATURE_AUTO_HIDE_BAR = false;

    /**
     * Position of the shown item in mMediaSet, updated from onPhotoChanged and onPhotoAvailable.
     * onDeleteImage adds the delete offset to it, and with an AppBridge the value 0 means the
     * camera preview.
     */
    private int mCurrentIndex = 0;
    /**
     * Created lazily by showDetails(int) and reused afterwards. mShowDetails, not this field being
     * non-null, tells whether the details panel is up.
     */
    private DetailsHelper mDetailsHelper;
    private boolean mShowDetails;
    /**
     * Set at the start of the URI branch of onCreate. updateSoftKey then picks the URI soft key
     * set, and the soft OK key acts as back.
     */
    private boolean mIsUriMedia = false;
    /**
     * Path of the single staged deletion, or null. onCommitDeleteImage deletes it,
     * onUndoDeleteImage restores it, and onResume repairs it when it disagrees with the set's
     * deletion count.
     */
    private Path mDeletePath;
    /**
     * True when the staged item was the focused one (offset 0), so undo asks the model to refocus
     * it.
     */
    private boolean mDeleteIsFocus;
    /**
     * Result returned to the caller. It holds the current item's content URI, KEY_INDEX_HINT and
     * KEY_MEDIA_ITEM_PATH, and is re-sent with setStateResult after each photo change.
     */
    private final Intent mResultIntent = new Intent();
    /**
     * When true, a back press that reaches the normal exit path runs onUpPressed instead of
     * recording a return position.
     */
    private boolean mTreatBackAsUp;
    /**
     * Set first in onStateResult and cleared at the end of onResume. With an AppBridge it stops
     * onResume from resetting to the first picture after returning from a result.
     */
    private boolean mHasActivityResult;
    /**
     * Set when film mode is disallowed outright, for floating launches and single-item models.
     * updateCurrentPhoto then leaves the allow-film-mode setting alone.
     */
    private boolean mLockFilmMode;

    /**
     * From KEY_STORAGE_TYPE with default 512. Two other values, 524288 and Integer.MIN_VALUE, make
     * updateActionBar clear bits 0x3000.
     */
    private int mStorageType;

    /**
     * Created on the first burst-player resume and re-registered on each later one. onPause
     * destroys its registration.
     */
    private StatusHelper mStatusBarHelper;

    /**
     * Set when onResume finishes the page because locked viewing was not re-allowed. onDestroy
     * sends KEY_ALLOW_LOCKED_VIEW as the negation of this flag.
     */
    private boolean mFinishMode = false;

    /**
     * Set by onKeyUp when MENU is released while bars are hidden. showBars consumes it by posting
     * MSG_GENERATE_MENU_KEY, so a single press both shows the bars and opens the menu.
     */
    private boolean mMemuKeyPressedInCleanView = false;

    /**
     * Fallback for an external slideshow start: when the guide activity reports a cancel, the same
     * bundle is used to start the internal SlideshowPage for REQUEST_SLIDESHOW.
     */
    private InternalDsdrGuideActivity.PermissionCancelListener mPermissionCancelListener =
            new InternalDsdrGuideActivity.PermissionCancelListener() {
                @Override
                public void onPermissionCancelListener(Bundle data) {
                    mActivity.getStateManager().startStateForResult(SlideshowPage.class,
                            REQUEST_SLIDESHOW, data);
                }
            };

    /**
     * Inverts ViewUtils.isLandscape, so any orientation that is not landscape counts as portrait.
     */
    private boolean isPortrait() {
        return !ViewUtils.isLandscape(mActivity.getActivity());
    }

    /**
     * Order matters here. The action bar, selection manager and PhotoView are created before the
     * set path is resolved, the handler before any model callback can post to it, and mModel is
     * assigned in either branch before the trailing film-mode and animation setup reads it.
     */
    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        // The test-bot markers bracket onCreate so test tooling can check that it started and
        // finished.
        TestManager.getTestBot().addCurrent("photo-oncreate-called");
        super.onCreate(data, restoreState);
        mActionBar = ((Activity) mActivity).getActionBar();
        GalleryActionBar galleryActionBar = mActivity.getGalleryActionBar();
        if (galleryActionBar != null) {
            galleryActionBar.setPhotoPageTitleBar();
        }
        // A single SelectionManager backs MenuExecutor. Menu handlers therefore clear it and
        // toggle only the current path before delegating, so each operation targets the shown
        // item.
        mSelectionManager = new SelectionManager(mActivity, false);
        mMenuExecutor = new MenuExecutor(mActivity, mSelectionManager);
        mIsSupportedDng = SystemHelper.isRawFormatSupported(mActivity.getAndroidContext());
        mIsSupportCameraMode = LGConfig.Feature.CAMERA_MODE;

        UndoBarView undoBar = new UndoBarView(mActivity);
        // The undo bar instance is shared: PhotoView keeps it, and it is also added to the root
        // pane as a focusable overlay.
        mPhotoView = new PhotoView(mActivity, undoBar, isBurstShotPlayer());
        mPhotoView.setListener(this);
        // Reads the show_action_bar_title resource into mIsActionBarTitleNeeded.
        mIsActionBarTitleNeeded = mActivity.getAndroidContext().getResources()
                .getBoolean(R.bool.show_action_bar_title);
        // 2 means right-to-left layout direction
        mR2L = LanguageHelper.getLanguageDirection() == 2;

        // The get-content request makes the page a picker: the selection listener is installed,
        // updateCurrentPhoto keeps exactly the current item selected, and onCreateActionBar
        // inflates no menu.
        isGetContentMode = data.getBoolean("request-ss-page", false);
        if (isGetContentMode) {
            mSelectionManager.setSelectionListener(mSelectionListener);
        }
        // PhotoView is added first so the overlays added later sit above it. The second argument
        // to addFocusableComponent is a per-component value, and other overlays use 990, 490, 90,
        // 20 and 10.
        mRootPane.addComponent(mPhotoView);
        mRootPane.addFocusableComponent(undoBar, 890);
        mApplication = (GalleryApp) ((Activity) mActivity).getApplication();

        mSetPathString = data.getString(KEY_MEDIA_SET_PATH);
        // The secure set gets its URI list from the launching intent's secure-picture-list extra.
        // If the data manager returns no object for the path, nothing is set.
        if ("/local/secure".equals(mSetPathString)) {
            FilterSecureSet set = (FilterSecureSet) mActivity.getDataManager().getMediaObject(mSetPathString);
            if (set != null) {
                Intent intent = mActivity.getActivity().getIntent();
                ArrayList<Uri> list = intent.getParcelableArrayListExtra("secure-picture-list");
                set.setUriList(list);
            }
        } else if ("/local/singlevideo/1".equals(mSetPathString)) {
            mIsSingleVideo = true;
        }

        // In the URI branch this path is the only source of the item. With an AppBridge it is
        // replaced by the screen-nail item path.
        Path itemPath = Path.fromString(data.getString(KEY_MEDIA_ITEM_PATH));
        mStorageType = data.getInt(KEY_STORAGE_TYPE, 512);

        // The system UI listener that re-hides the navigation bar is not installed for floating
        // launches.
        if (mGLRootView != null && !mIsStartedAsFloatingMode) {
            mGLRootView.setOnSystemUiVisibilityChangeListener(mSysUiVisibilityListener);
        }
        // Read once here; onBackPressed consults it when the back press leaves the page.
        mTreatBackAsUp = data.getBoolean(KEY_TREAT_BACK_AS_UP, false);

        // Split-mode preparation shrinks the layout and cancellation extends it again, and each
        // change requests a root-pane layout. onDestroy removes both listeners.
        mSplitManager.setSplitModeChangedListener(new ZdiSplitWindowManagerAdapter.OnSplitModeChangedListener() {
            @Override
            public void onSplitModePrepared() {
                setExtendLayout(false);
                mRootPane.requestLayout();
            }

            @Override
            public void onSplitModeCanceled() {
                setExtendLayout(true);
                mRootPane.requestLayout();
            }
        });
        // Only the full-to-split screen event is handled; other event strings are ignored.
        mSplitManager.setScreenInfoChangedListener(new ZdiSplitWindowManagerAdapter.OnScreenInfoChangedListener() {
            @Override
            public void onScreenInfoChanged(String screenChangedEvent) {
                if ("EVENT_FULL_TO_SPLIT_VIEW".equals(screenChangedEvent)) {
                    setExtendLayout(false);
                    mRootPane.requestLayout();
                }
            }
        });

        // All MSG_ work runs here in one place, so callbacks from PhotoView or AppBridge only post
        // codes and the UI changes happen when the handler processes them.
        mHandler = new SynchronizedHandler(mActivity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_HIDE_BARS: {
                        // An auto-hide request is dropped while TalkBack is on or the page is
                        // inactive, so bars do not vanish under an accessibility user or after
                        // onPause.
                        if (mTalkBackHelper.isTalkBackEnabled() || !mIsActive) {
                            break;
                        }
                        hideBars();
                        break;
                    }
                    // Orientation lock requests are accepted and ignored. Both cases are listed so
                    // these codes do not reach the default branch and throw.
                    case MSG_LOCK_ORIENTATION:
                    case MSG_UNLOCK_ORIENTATION:
                        break;
                    // arg1 carries the flag packed by onFullScreenChanged: 1 means full screen and
                    // any other value means not.
                    case MSG_ON_FULL_SCREEN_CHANGED: {
                        if (mAppBridge != null && message != null) {
                            mAppBridge.onFullScreenChanged(message.arg1 == 1);
                        }
                        break;
                    }
                    case MSG_UPDATE_ACTION_BAR: {
                        updateBars();
                        break;
                    }
                    case MSG_UNFREEZE_GLROOT: {
                        mActivity.getGLRoot().unfreeze();
                        break;
                    }
                    case MSG_WANT_BARS: {
                        wantBars();
                        break;
                    }
                    case MSG_UPDATE_MENU: {
                        updateMenuOperations(true);
                        break;
                    }
                    // Burst playback step. The handler waits for the neighbor at offset 1 unless
                    // the index is the last item. Example with 5 items: at index 2, if
                    // getLoadingState(1) is not 1, index 2 is reposted after 200 ms until it is;
                    // at index 4 it plays at once.
                    case MSG_PLAY_BURSTSHOT: {
                        int index = (Integer) message.obj;
                        // wait until the next bitmap is loaded
                        if (index != mMediaSet.getMediaItemCount() - 1
                                && mModel.getLoadingState(1) != 1) {
                            Log.i(TAG, "MSG_PLAY_BURSTSHOT bitmap still loading. wait for bitmap index " + index);
                            sendPlayMessage(index);
                            break;
                        }
                        // playImage advances to the next index and schedules the following step,
                        // so the handler chain continues until it is stopped.
                        playImage(index);
                        break;
                    }
                    case MSG_SHARE_BURSTSHOT: {
                        shareBurstShotImages();
                        break;
                    }
                    case MSG_GENERATE_MENU_KEY: {
                        if (mIsActive) {
                            GalleryUtils.generateKey(KeyEvent.KEYCODE_MENU);
                        }
                        break;
                    }
                    // 2D panorama play starts only after the large screen nail at offset 0 has
                    // loaded. Until then send2DPanoramaPlayMessage repeats this check every 200
                    // ms.
                    case MSG_PLAY_2DPANORAMA: {
                        if (mModel.getLargeScreenNail(0) != null
                                && mModel.getLargeScreenNail(0).isLoaded()) {
                            mPhotoView.toggle2DPanoramaPlay();
                            break;
                        }
                        send2DPanoramaPlayMessage();
                        break;
                    }
                    // Reached only by an unknown code; the AssertionError carries the code value.
                    default:
                        throw new AssertionError(message.what);
                }
            }
        };

        // A set path selects the browsing branch with PhotoDataAdapter. Without one, the else
        // branch resolves a single item from its path.
        if (mSetPathString != null) {
            // A present AppBridge becomes this page's server peer and gets a freshly numbered
            // screen-nail set and item, which are put in front of the real set.
            mAppBridge = (AppBridge) data.getParcelable(KEY_APP_BRIDGE);
            if (mAppBridge != null) {
                mAppBridge.setServer(this);

                // Get the ScreenNail from AppBridge and register it.
                int id = SnailSource.newId();
                // The id from SnailSource.newId is used for both the set path and the item path,
                // so the item belongs to that set.
                Path screenNailSetPath = SnailSource.getSetPath(id);
                Path screenNailItemPath = SnailSource.getItemPath(id);
                mScreenNailSet = (SnailAlbum) mActivity.getDataManager().getMediaObject(screenNailSetPath);
                mScreenNailItem = (SnailItem) mActivity.getDataManager().getMediaObject(screenNailItemPath);
                // The screen nail is attached only when the item object resolves.
                if (mScreenNailItem != null) {
                    mScreenNailItem.setScreenNail(mAppBridge.attachScreenNail());
                }

                // Combine the original MediaSet with the one for ScreenNail from AppBridge.
                mSetPathString = "/combo/item/{" + screenNailSetPath + "," + mSetPathString + "}";

                // Start from the screen nail.
                itemPath = screenNailItemPath;
                // Sets bit 1 of mFlags; onPause sets the same bit when film mode is on.
                mFlags |= 1;
                // Bars start hidden because the first item shown is the camera screen nail, where
                // canShowBars returns false anyway.
                mShowBars = false;
            }

            // The selection manager gets the unfiltered set, taken before the delete-filter wrap
            // on the next line.
            MediaSet originalSet = mActivity.getDataManager().getMediaSet(mSetPathString);
            mSelectionManager.setSourceMediaSet(originalSet);
            // Example: a combined path "/combo/item/{S,/x}" becomes
            // "/filter/delete/{/combo/item/{S,/x}}", and mMediaSet is fetched under that filtered
            // path.
            mSetPathString = "/filter/delete/{" + mSetPathString + "}";
            mMediaSet = (FilterDeleteSet) mActivity.getDataManager().getMediaSet(mSetPathString);
            // For a single video, the item is registered on the original set and handed to the
            // adapter as a one-element path array, so the adapter works from that one path.
            if (mIsSingleVideo && originalSet != null) {
                Bundle bundle = new Bundle();
                bundle.putString(KEY_MEDIA_ITEM_PATH, data.getString(KEY_MEDIA_ITEM_PATH));
                originalSet.addSelectedList(bundle);
                data.putStringArray(KEY_MEDIA_ITEM_PATH_ARRAY, new String[] {data.getString(KEY_MEDIA_ITEM_PATH)});
            }
            // KEY_INDEX_HINT defaults to 0 here, while the adapter argument below re-reads it with
            // -1 to learn whether a hint was given at all.
            mCurrentIndex = data.getInt(KEY_INDEX_HINT, 0);
            // Any deletions already recorded on the filter set are cleared, so the page starts
            // with none pending, and onResume's consistency check begins from a count of zero.
            if (mMediaSet == null) {
                Log.w(TAG, "failed to restore " + mSetPathString);
            } else {
                mMediaSet.clearDeletion();
            }
            // Arguments: the camera index is -1 without an AppBridge and 0 with one; the panorama
            // flag comes from the bridge; the boolean is true only when the caller supplied
            // KEY_INDEX_HINT; then the path array and its left index.
            PhotoDataAdapter pda = new PhotoDataAdapter(mActivity, mPhotoView, mMediaSet, itemPath, mCurrentIndex,
                    mAppBridge == null ? -1 : 0,
                    mAppBridge == null ? false : mAppBridge.isPanorama(),
                    data.getInt(KEY_INDEX_HINT, -1) != -1,
                    data.getStringArray(KEY_MEDIA_ITEM_PATH_ARRAY),
                    data.getInt(KEY_MEDIA_ITEM_PATH_ARRAY_LEFT_INDEX, 0));
            // The adapter delays loading when the advanced detail animation is enabled, PhotoView
            // reports a transition, and this is not the burst player.
            if (LGConfig.Feature.ADVANCED_ANIMATION_FOR_DETAIL && mPhotoView.isNeedTransition()
                    && !isBurstShotPlayer()) {
                pda.requestDelay(true);
            }
            // The array is dropped after the adapter has taken it, so it does not stay in the
            // state bundle.
            data.remove(KEY_MEDIA_ITEM_PATH_ARRAY);
            mModel = pda;
            mPhotoView.setModel(mModel);

            // The burst controller starts invisible, and the model is put in mode true.
            // onPlayingPaused and onSeekerUp later switch it to mode false.
            if (isBurstShotPlayer()) {
                mBurstControlView = new BurstShotPlayControllerView(mActivity.getActivity());
                mRootPane.addFocusableComponent(mBurstControlView, 990);
                mBurstControlView.setListener(this);
                mBurstControlView.setVisibility(GLView.INVISIBLE);
                mModel.setMode(true);
            }

            // The result URI comes from the data manager. If that throws a RuntimeException, the
            // launching intent's data URI is used instead, and it may be null.
            try {
                mResultIntent.setData(mActivity.getDataManager().getContentUri(itemPath));
            } catch (RuntimeException e) {
                Log.i(TAG, "Catch RuntimeException");
                Uri uri = null;
                Intent intent = ((Activity) mActivity).getIntent();
                if (intent != null) {
                    uri = intent.getData();
                }
                Log.i(TAG, "mCurrentIndex:" + mCurrentIndex + " intent:" + intent + " uri:" + uri);
                mResultIntent.setData(uri);
            }

            // Smart share is initialized only for source types SmartShareManagerBase allows.
            // Several menu and layout paths check isInitialized later.
            if (SmartShareManagerBase.isAllowedSourceType(mMediaSet)) {
                mSmartShareManager.initializeSmartShare();
            }

            // The index hint is written to both the caller's result and mData, so a returning
            // caller and a restored state see the same position.
            mResultIntent.putExtra(KEY_INDEX_HINT, mCurrentIndex);
            mData.putInt(KEY_INDEX_HINT, mCurrentIndex);
            setStateResult(Activity.RESULT_OK, mResultIntent);

            // show the small thumbnail first while the real image is loading
            InstantView instantViewHelper = mActivity.getInstantViewForViewAction();
            // The instant-view thumbnail is taken and the helper stopped. If a bitmap was
            // captured, it is shown as a temporary screen nail with its orientation while the real
            // image decodes.
            SimpleThumbnailData smallThumbdata = instantViewHelper.getData();
            instantViewHelper.stop();
            if (smallThumbdata.bitmap != null) {
                BitmapScreenNail screenNail = new BitmapScreenNail(smallThumbdata.bitmap);
                pda.setTempScreennail(screenNail, smallThumbdata.orientation);
                Log.d(TAG, "Fast view is enabled.");
            }

            // These callbacks are how the adapter reports changes. They keep mCurrentIndex, the
            // result intent and mCurrentPhoto in step with what PhotoView shows.
            pda.setDataListener(new PhotoDataAdapter.DataListener() {
                // No action is taken for film strip reloads.
                @Override
                public void onReloadFilmStrip(int index) {
                }

                // Runs on each move to a new item. It dismisses the shared toast, records the
                // index, rebuilds the result intent and refreshes current-photo state, then
                // re-sends the result so a caller always gets the latest position.
                @Override
                public void onPhotoChanged(int index, Path item) {
                    // The toast is a static field on PhotoPageBase, so cancelling it also
                    // dismisses a toast raised by another page instance.
                    if (PhotoPageBase.mToast != null) {
                        PhotoPageBase.mToast.cancel();
                    }
                    mCurrentIndex = index;
                    mData.putInt(KEY_INDEX_HINT, mCurrentIndex);
                    mResultIntent.putExtra(KEY_INDEX_HINT, index);
                    if (item != null) {
                        mResultIntent.setData(mActivity.getDataManager().getContentUri(item));
                        mResultIntent.putExtra(KEY_MEDIA_ITEM_PATH, item.toString());
                        mData.putString(KEY_MEDIA_ITEM_PATH, item.toString());
                        // The model is asked for offset 0, its current item, rather than resolving
                        // the path, so the refresh uses the object PhotoView has loaded.
                        MediaItem photo = mModel.getMediaItem(0);
                        if (photo != null) {
                            updateCurrentPhoto(photo);
                            consumeIntervalDRMIfNeeded(photo);
                        }
                        // In DMC mode each newly shown item is pushed to the renderer, even when
                        // the model has not yet loaded it and photo is null.
                        if (mSmartShareManager.isDmcMode()) {
                            mSmartShareManager.playToSmartShare(photo);
                        }
                    } else {
                        // Without an item the path extra is removed, while the index extra still
                        // reflects the new index.
                        mResultIntent.removeExtra(KEY_MEDIA_ITEM_PATH);
                    }
                    // The rotate popup acts on whatever is current, so it is dismissed when the
                    // item changes under it.
                    if (mRotateMenuPopup != null) {
                        mRotateMenuPopup.dismiss();
                    }
                    setStateResult(Activity.RESULT_OK, mResultIntent);
                    // During playback setPlayImage updates the controller position, so this runs
                    // only for manual moves in the burst player.
                    if (isBurstShotPlayer() && !isPlayingBustshot()) {
                        mBurstControlView.setContentPosition(mCurrentIndex, mMediaSet.getTotalMediaItemCount());
                    }
                }

                // Runs after each load. It hides the spinner, closes a burst player left with one
                // or no items and no undoable deletion, refreshes the current photo, and starts
                // the push service.
                @Override
                public void onLoadingFinished() {
                    GalleryUtils.setSpinnerVisibility((Activity) mActivity, false);
                    // Example: a burst set that loads with 1 item and 0 deletions finishes the
                    // page; with 1 item and 1 pending deletion it stays so the undo bar still
                    // works.
                    if (isBurstShotPlayer() && mMediaSet.getNumberOfDeletions() == 0
                            && mMediaSet.getMediaItemCount() <= 1) {
                        Log.i(TAG, "onLoadingFinished: getMediaItemCount is smaller then 2.");
                        mActivity.getStateManager().finishState(PhotoPage.this);
                        return;
                    }
                    // An empty model with no pending deletions finishes the page only while
                    // active, so an empty load during pause does not close it.
                    if (!mModel.isEmpty()) {
                        MediaItem photo = mModel.getMediaItem(0);
                        if (photo != null) {
                            updateCurrentPhoto(photo);
                        }
                    } else if (mIsActive && mMediaSet.getNumberOfDeletions() == 0) {
                        // We only want to finish the PhotoPage if there is no
                        // deletion that the user can undo.
                        mActivity.getStateManager().finishState(PhotoPage.this);
                    }
                    // Reached on every load that does not finish the burst player early, including
                    // when the page has just asked to finish.
                    mSmartShareManager.startPushService();
                }

                // The spinner shows while loading. The first load also builds the overlay buttons,
                // because initOverlayLayout needs the GL root and the adapter ready.
                @Override
                public void onLoadingStarted() {
                    GalleryUtils.setSpinnerVisibility((Activity) mActivity, true);
                    if (!mIsOverlayInitialized) {
                        initOverlayLayout();
                    }
                }

                // mCurrentIndex follows the model here as well, since onPhotoChanged may not fire
                // before the first image arrives.
                @Override
                public void onPhotoAvailable(long version, boolean fullImage) {
                    if (mModel != null) {
                        mCurrentIndex = mModel.getCurrentIndex();
                    }
                    if (!mIsOverlayInitialized) {
                        initOverlayLayout();
                    }
                }
            });
        } else {
            // Get default media set by the URI
            try {
                // The flag is set before the lookup, so it stays true even when resolution fails
                // and the page finishes.
                mIsUriMedia = true;
                MediaItem mediaItem = (MediaItem) mActivity.getDataManager().getMediaObject(itemPath);
                if (mediaItem == null) {
                    // A missing item is turned into an exception so the RuntimeException handler
                    // below runs its one failure path: log, toast, finish.
                    throw new NullPointerException();
                }
                // update() may return a refreshed object. When it returns null, the original is
                // kept.
                MediaItem newItem = (MediaItem) mediaItem.update();
                if (newItem != null) {
                    mediaItem = newItem;
                }
                // The single-item adapter needs no set, so mMediaSet stays null in this branch and
                // later menu code falls back to defaults.
                mModel = new SinglePhotoDataAdapter(mActivity, mPhotoView, mediaItem);
                mPhotoView.setModel(mModel);
                // Floating support is turned off for URI items. The film-mode check after the
                // branch then depends on isSingleAdaptor.
                mIsSupportFloating = false;
                // Protected items opened by ACTION_VIEW consume a viewable right up front, and
                // consumeIntervalDRMIfNeeded acts only in one decoding state.
                if (mediaItem.getProtectionType() == 1
                        && Intent.ACTION_VIEW.equals(((Activity) mActivity).getIntent().getAction())) {
                    consumeIntervalDRMIfNeeded(mediaItem);
                }
                updateCurrentPhoto(mediaItem);
            } catch (RuntimeException e) {
                Uri uri = null;
                Intent intent = ((Activity) mActivity).getIntent();
                if (intent != null) {
                    uri = intent.getData();
                }
                Log.w(TAG, "fail to get media item : " + uri, e);
                Context context = mActivity.getAndroidContext();
                // The shared toast field is reused or created, so repeated failures replace one
                // toast rather than stacking several.
                Toast toast = mToast;
                if (toast == null) {
                    toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                    mToast = toast;
                }
                toast.setText(R.string.no_such_item);
                toast.show();
                // Finishing is requested, and onCreate still continues to the lines below.
                mActivity.getStateManager().finishState(this);
            }
        }

        // The open animation rect applies only on a fresh create. A restored state skips the
        // zoom-in animation.
        if (restoreState == null) {
            mPhotoView.setOpenAnimationRect((Rect) data.getParcelable(KEY_OPEN_ANIMATION_RECT));
        }

        // Floating launches and single-item models never get film mode, and mLockFilmMode keeps
        // updateCurrentPhoto from turning it back on.
        if (mIsSupportFloating || mModel.isSingleAdaptor()) {
            mLockFilmMode = true;
            mPhotoView.setAllowFilmMode(false);
        }
        // Taken from the current configuration so the first onConfigurationChanged compares
        // against the real starting orientation.
        mOrientation = mActivity.getResources().getConfiguration().orientation;
        TestManager.getTestBot().addCurrent("photo-oncreate-finished");
    }

    /**
     * Consumes one viewable DRM right, but only when the item's decoding state is 5. Other states
     * return without touching the right.
     */
    private void consumeIntervalDRMIfNeeded(MediaItem photo) {
        if (photo.getDRMDecodingState(mActivity.getAndroidContext()) == 5) {
            String filePath = photo.getFilePath();
            DrmProcess.consumeViewableRight(mActivity.getAndroidContext(), filePath);
        }
    }

    /**
     * Always passes show=true, so this overload only ever shows the bars.
     */
    private void forceShowBars(boolean withExtend) {
        forceShowBars(true, withExtend);
    }

    /**
     * Inverts mShowBars before delegating, because showBars and hideBars return early when the
     * flag already matches. Nothing happens while the page is inactive.
     */
    private void forceShowBars(boolean show, boolean withExtend) {
        if (!mIsActive) {
            return;
        }
        // With show true the flag is set false and showBars then sets it true again; with show
        // false the flag is set true and hideBars runs.
        if (show) {
            mShowBars = false;
            showBars();
        } else {
            mShowBars = true;
            hideBars();
        }
    }

    private void setTitle() {
        updateTitle(mCurrentPhoto);
    }

    /**
     * Re-reads the model's current item and routes it through updateCurrentPhoto(MediaItem). An
     * empty model or an unloaded item leaves the state unchanged.
     */
    @Override
    void updateCurrentPhoto() {
        if (mModel.isEmpty()) {
            return;
        }
        MediaItem photo = mModel.getMediaItem(0);
        if (photo != null) {
            updateCurrentPhoto(photo);
        }
    }

    /**
     * Does nothing once the state is destroyed. The film-mode rule and the title run on every
     * call, while the heavier refresh runs only when the item object changes.
     */
    private void updateCurrentPhoto(MediaItem photo) {
        if (isDestroyed()) {
            return;
        }

        // This local stays false, so only DMC mode blocks film mode below.
        boolean isDsdrReadyToRun = false;
        if (!mLockFilmMode) {
            // when smart-share is working, filmstrip is not allowed.
            // when dsdr mode is working, filmstrip is not allowed.
            boolean isNotAllowedFilmstrip = mSmartShareManager.isDmcMode() || isDsdrReadyToRun;
            mPhotoView.setAllowFilmMode(!isNotAllowedFilmstrip);
        }
        // The title updates before the identity check, so index and count text refresh even when
        // the same item is reported again, for example after a deletion changes the count.
        updateTitle(photo);
        // Identity comparison. An updated copy of the same file is a different object and triggers
        // the full refresh.
        if (mCurrentPhoto == photo) {
            return;
        }
        mCurrentPhoto = photo;
        if (mCurrentPhoto != null) {
            updateMenuOperations();
            updateSoftKey();
            if (mShowDetails) {
                mDetailsHelper.reloadDetails(mModel.getCurrentIndex());
            }
            updateVideoPlayButtonState();
            updateBurstShotPlayerButtonStateIfNeeded(true);

            // In picker mode the selection is reset to exactly the new item. single-selection mode
            // -1 is entered, all items are deselected, then this path is toggled.
            if (isGetContentMode) {
                mSelectionManager.startSingleSelectionMode(-1);
                mSelectionManager.deSelectAll();
                mSelectionManager.toggle(mCurrentPhoto.getPath());
            }

            mPhotoBeamHelper.updateMediaItem(mCurrentPhoto);
        }
    }

    /**
     * Sends name, index and count to the gallery action bar. Example: index 4 in a 10-item set
     * gives (name, 4, 10). The rotate editor and picker mode instead report index 0 of 1.
     */
    private void updateTitle(MediaItem currentPhoto) {
        // set title of action bar
        if (currentPhoto == null) {
            return;
        }

        GalleryActionBar actionBar = mActivity.getGalleryActionBar();
        if (actionBar == null) {
            return;
        }

        // The rotate editor shows a fixed rotate title instead of the item name.
        if (mIsRotateEditor) {
            String newTitle = mActivity.getActivity().getString(R.string.rotate);
            actionBar.updatePhotoPageTitleBar(newTitle, 0, 1);
        } else {
            // In picker mode, or without a set, the count is 1, so the title reads as a single
            // item.
            int mIndex = isGetContentMode ? 0 : mCurrentIndex;
            int mNumberOfItems = mMediaSet != null && !isGetContentMode ? mMediaSet.getMediaItemCount() : 1;
            actionBar.updatePhotoPageTitleBar(currentPhoto.getName(), mIndex, mNumberOfItems);
        }
    }

    /**
     * Precedence: picker, rotate editor, URI media, zoom, then the default keys. Only the default
     * branch looks at the media type.
     */
    private void updateSoftKey() {
        MediaItem current = mCurrentPhoto;
        if (current == null) {
            return;
        }

        // The first matching mode wins, so a URI item in zoom mode gets the URI soft keys and not
        // the zoom keys.
        if (isGetContentMode) {
            mSoftKeyManager.setPhotoPageSelectionSoftKey(this);
        } else if (mIsRotateEditor) {
            mSoftKeyManager.setPhotoPageRotateSoftKey(this);
        } else if (mIsUriMedia) {
            mSoftKeyManager.setPhotoPageUriMediaSoftKey(this);
        } else if (mIsZoomMode) {
            mSoftKeyManager.setPhotoPageZoomModeSoftKey(this);
        } else {
            // For ACTION_VIEW launches the left soft key is cleared.
            if (Intent.ACTION_VIEW.equals(mActivity.getActivity().getIntent().getAction())) {
                mSoftKeyManager.setSoftKeyWithPosition(null, GallerySoftKeyManager.SoftKeyPosition.LEFT);
            }
            // The center key is share for images, except in secure mode where it is left empty,
            // and play for every other media type.
            GallerySoftKeyManager.SoftKeyMenu iconMiddle = null;

            // media type 2 is an image
            if (current.getMediaType() == 2) {
                iconMiddle = (mActivity.isSecureMode()) ? null : GallerySoftKeyManager.SoftKeyMenu.SHARE;
            } else {
                iconMiddle = GallerySoftKeyManager.SoftKeyMenu.PLAY;
            }

            mSoftKeyManager.setSoftKeyWithPosition(
                    iconMiddle == null ? null : iconMiddle.getActionItem(mActivity.getActivity(), this),
                    GallerySoftKeyManager.SoftKeyPosition.CENTER);
        }
    }

    /**
     * In film mode the hidden menu group is switched off instead. Otherwise the refresh is forced
     * unless this is the first preparation with bars hidden, no force flag and secure mode off.
     */
    @Override
    protected boolean onPrepareActionBar(Menu menu) {
        if (!mPhotoView.getFilmMode()) {
            // Example: first preparation with bars hidden, not secure and no force flag gives
            // force=false. mIsMenuOpened is still false, so updateMenuOperations returns before
            // touching the menu.
            updateMenuOperations(!mIsMenuFirstCreated || mShowBars || mIsNeedToForceMenuUpdate
                    || mActivity.isSecureMode());
        } else {
            setAllMenuState(false);
        }
        // Both flags are reset after the refresh, so only the first preparation after creation can
        // skip it.
        mIsMenuFirstCreated = false;
        mIsMenuOpened = true;
        mIsNeedToForceMenuUpdate = false;
        return true;
    }

    @Override
    protected void onCloseActionBar(Menu menu) {
        mIsMenuOpened = false;
    }

    /**
     * The no-argument form is a no-op while inactive, so model callbacks after onPause leave the
     * menu alone.
     */
    @Override
    void updateMenuOperations() {
        if (mIsActive) {
            updateMenuOperations(false);
        }
    }

    /**
     * Sets visibility for most action items directly and returns the operation bits that
     * updateMenuOperations filters further. It returns 0 with no menu or photo, 1 in secure mode,
     * and 1024 when the push quick button takes over.
     */
    private int updateActionBar() {
        int supportedOperations = 0;
        MediaItem currentPhoto = mCurrentPhoto;
        if (mMenu == null || currentPhoto == null) {
            return supportedOperations;
        }

        // The overlay button states refresh before the menu work, even on the secure-mode and push
        // early paths.
        if (LGConfig.Feature.USE_BURSTSHOT) {
            updateBurstShotPlayerButtonState(mShowBars);
        }

        if (mIsSupportCameraMode) {
            updateCameraModeButtonState(true);
        }

        if (mIsSupportedDng) {
            updateDngButtonState(mShowBars);
        }

        // update action bar
        if (mActivity.isSecureMode()) {
            // In secure mode no menu item visibility is changed here; the caller receives only bit
            // 1.
            supportedOperations = 1;
        } else {
            MenuItem camera = mMenu.findItem(R.id.action_camera);
            MenuItem details = mMenu.findItem(R.id.action_details);

            // add for sharing play item on smartshare(mirrorlink and dmr)
            if (mSmartShareManager.isInitialized()) {
                // When updatePushButton returns 2, camera is hidden, details is forced onto the
                // bar, and the rest of this method is skipped.
                int quickButton = updatePushButton(currentPhoto, mMenu, mShowBars);
                if (quickButton == 2) {
                    setVisible4Item(camera, false);
                    setShowAsAction(details, MenuItem.SHOW_AS_ACTION_ALWAYS);
                    return 1024;
                }
            }

            // add for ignoring camera item after pushing "send" item on LG smartshare(Push) menu
            setVisible4Item(camera,
                    isBurstShotPlayer() ? false : GalleryUtils
                            .isCameraAvailable(mActivity.getActivity()));

            // source type 5 is the locked file set
            if (mModel.isSingleAdaptor() || mIsSingleVideo
                    || mMediaSet.getSourceType() == 5) {
                // Single-item, single-video and locked-file views always show details as an
                // action, and browsing views move it to the overflow.
                setShowAsAction(details, MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                setShowAsAction(details, MenuItem.SHOW_AS_ACTION_NEVER);
            }

            // From here the item's operation bits are narrowed step by step. Each later check only
            // clears bits, except getEditableOperation, which can add 0x200.
            supportedOperations = currentPhoto.getSupportedOperations();

            // Two storage types lose bits 0x3000.
            if (mStorageType == 524288
                    || mStorageType == Integer.MIN_VALUE) {
                supportedOperations &= ~0x3000;
            }
            // Launches flagged Qpair or kids mode lose bit 0x20, which later gates set-as.
            if (mLaunchedFromQpair || mIsKidsMode) {
                supportedOperations &= ~0x20;
            }
            // Example: ops 0x1027 & 5 = 5, keeping bits 1 and 4. If the item's extra operations
            // lack 0x100, bit 1 is cleared too, leaving 4, so share shows and delete is hidden.
            if (isBurstShotPlayer()) {
                supportedOperations &= 5;

                // Bit 0x80 of the item's extra operations independently decides whether the burst
                // save item shows.
                int lgesupportedOperations = currentPhoto.getLGESupportedOperations();
                if ((lgesupportedOperations & 0x100) == 0) {
                    supportedOperations &= ~1;
                }

                // Computed from the extra operation bits and not from supportedOperations, so
                // clearing supported bits does not affect save visibility.
                boolean isShowSaveBurstshot = (lgesupportedOperations & 0x80) != 0;
                MenuItem save = mMenu.findItem(R.id.action_save);
                if (save != null) {
                    save.setVisible(isShowSaveBurstshot);
                }
            }

            // Bit 4 drives share visibility. The overflow copy also needs the 12-key feature.
            boolean shouldShowShare = (supportedOperations & 4) > 0;
            MenuItem shareMenu = mMenu.findItem(R.id.action_share);
            if (shareMenu != null) {
                shareMenu.setVisible(shouldShowShare);
            }
            shareMenu = mMenu.findItem(R.id.action_share_overflow);
            if (shareMenu != null) {
                shareMenu.setVisible(LGConfig.Feature.KEYPAD_12KEY && shouldShowShare);
            }
            // Bit 1 drives delete visibility, and its overflow copy follows the same 12-key rule
            // as share.
            boolean shouldEnableDelete = (supportedOperations & 1) != 0;
            MenuItem deleteMenu = mMenu.findItem(R.id.action_confirm_delete);
            if (deleteMenu != null) {
                deleteMenu.setVisible(shouldEnableDelete);
            }
            deleteMenu = mMenu.findItem(R.id.action_confirm_delete_overflow);
            if (deleteMenu != null) {
                deleteMenu.setVisible(LGConfig.Feature.KEYPAD_12KEY && shouldEnableDelete);
            }

            // Disable edit and set-as for DRM-protected items
            boolean disableEdit = false;
            boolean disableSetAs = false;
            // Protection type 1 blocks edit, and blocks set-as unless DrmProcess allows action 3
            // on the file. Type 2 blocks both. Other types block neither.
            if (currentPhoto.getProtectionType() != 0) {
                switch (currentPhoto.getProtectionType()) {
                    case 1:
                        disableEdit = true;
                        if (!DrmProcess.isSupportedDrmAction(mActivity.getAndroidContext(),
                                currentPhoto.getFilePath(), 3)) {
                            disableSetAs = true;
                        }
                        break;
                    case 2:
                        disableEdit = true;
                        disableSetAs = true;
                        break;
                    default:
                        break;
                }
            }

            // Edit shows only when it is not blocked and bit 0x200 or 0x100000 is set. Example: a
            // video with 0x100000 and an editor package installed gets 0x200 added and 0x100000
            // removed, so edit shows.
            boolean shouldShowEdit = false;
            if (!disableEdit && (supportedOperations & 0x100200) != 0) {
                supportedOperations = getEditableOperation(supportedOperations);
                shouldShowEdit = (supportedOperations & 0x200) != 0;
            }

            setVisible4Item(mMenu.findItem(R.id.action_edit), shouldShowEdit);

            setVisible4Item(mMenu.findItem(R.id.action_edit_overflow),
                    LGConfig.Feature.KEYPAD_12KEY && shouldShowEdit);
            // Set-as needs bit 0x20 and no DRM block, and it is hidden when the guest mode
            // property reads "kids".
            MenuItem setas = mMenu.findItem(R.id.action_setas);
            if (setas != null) {
                // setas shall not be displayed in kids guest mode.
                boolean isShownSetasMenu = !"kids".equals(PropertyHelper.getStringValue(
                        PropertyHelper.Key.GUEST_MODE));
                setas.setVisible(isShownSetasMenu && !disableSetAs
                        && (supportedOperations & 0x20) != 0);
            }

            // Rotate-right is visible only when the feature is on and no accelerometer is found;
            // bit 2 then decides.
            MenuItem rotateRight = mMenu.findItem(R.id.action_rotate_right);
            if (rotateRight != null) {
                if (LGConfig.Feature.ROTATE_ICON_ON_ACTION_BAR
                        && !GalleryUtils.isSensorAccelerometerSupported((Context) mActivity)) {
                    rotateRight.setVisible((supportedOperations & 2) != 0);
                } else {
                    rotateRight.setVisible(false);
                }
            }

            // remove copy operation for memories items
            MenuItem menu = mMenu.findItem(R.id.action_copy);
            // The check uses the path prefix, so any prefix starting with "memories" counts. The
            // bit is cleared only when an action_copy item exists in this menu.
            boolean isMemories = currentPhoto.getPath().getPrefix().startsWith("memories");
            if (menu != null && isMemories) {
                supportedOperations &= ~0x1000;
            }

            // action_remove is shown only for memories items and hidden for all others.
            menu = mMenu.findItem(R.id.action_remove);
            setVisible4Item(menu, isMemories);
        }
        // A secure-mode result of 1 skips every filter above.
        return supportedOperations;
    }

    /**
     * Null-tolerant, because each menu resource defines a different set of items and findItem
     * returns null for missing ids.
     */
    private void setVisible4Item(MenuItem menu, boolean visible) {
        if (menu != null) {
            menu.setVisible(visible);
        }
    }

    private void setShowAsAction(MenuItem menu, int action) {
        if (menu != null) {
            menu.setShowAsAction(action);
        }
    }

    /**
     * Tablets drive a menu item: it shows only for source type 0 items with bit 0x10000, with icon
     * and title following isFavorite, and stays hidden while smart share plays. Other devices
     * update the overlay button. mMenu must be non-null before calling.
     */
    private void updateFavoriteState(MediaItem currentPhoto) {
        if (LGConfig.Feature.IS_TABLET) {
            MenuItem favoriteMenu = mMenu.findItem(R.id.action_favorite_star);
            if (favoriteMenu != null) {
                boolean show = false;
                // An item outside these conditions leaves show false, so the menu item is hidden
                // rather than left in its earlier state.
                if (currentPhoto.getSourceType() == 0
                        && (currentPhoto.getSupportedOperations() & 0x10000) != 0) {
                    if (currentPhoto.isFavorite()) {
                        favoriteMenu.setIcon(R.drawable.ic_action_favorites_on_tint);
                        favoriteMenu.setTitle(R.string.sp_remove_favorites);
                    } else {
                        favoriteMenu.setIcon(R.drawable.ic_action_favorites_off_tint);
                        favoriteMenu.setTitle(R.string.sp_menu_item_favorite_NORMAL);
                    }
                    show = !isPlayingSmartShare();
                }
                favoriteMenu.setVisible(show);
            }
        } else {
            updateFavoriteButtonState(mShowBars);
        }
    }

    /**
     * Adjusts edit bits by media type. Images lose 0x200 when no image editor resolves. Videos
     * gain 0x200 and lose 0x100000 when an editor package exists. Other types lose 0x200.
     */
    private int getEditableOperation(int supportedOperations) {
        int type = mCurrentPhoto.getMediaType();

        // media type 2 is an image, 4 is a video
        if (type == 2) {
            if (!GalleryUtils.isEditorAvailable(mActivity.getActivity(), "image/*")) {
                supportedOperations &= ~0x200;
            }
        } else if (type == 4) {
            // Example: a video with 0x100000 and the trim package installed becomes 0x200 with
            // 0x100000 cleared, so edit replaces trim.
            if (GalleryUtils.isInstalledVideoStudioPackage(mActivity.getActivity())
                    || GalleryUtils.isInstalledTrimPackage(mActivity.getActivity())) {
                supportedOperations |= 0x200;
                supportedOperations &= ~0x100000;
            }
            // camera mode 101 is snapshot
            if (101 == mCurrentPhoto.getCameraMode()) {
                // Camera mode 101 clears both bits, even after the editor branch above added
                // 0x200.
                supportedOperations &= ~0x100200;
            }
        } else {
            Log.d(TAG, "getEditableOperation media type is unknown : " + type
                    + " remove edit menu.");
            supportedOperations &= ~0x200;
        }
        return supportedOperations;
    }

    /**
     * With the menu closed and force false, the action bar is recomputed only if bars are shown
     * and the method then returns. The rest, which applies the final mask through MenuExecutor,
     * runs only when the menu is open or force is true.
     */
    void updateMenuOperations(boolean force) {
        setOverflowIcon();

        int supportedOperations = 0;
        // While the menu is open the full update always runs, so opening the menu shows current
        // items even with bars hidden.
        if (mIsMenuOpened) {
            supportedOperations = updateActionBar();
        } else {
            // Bars hidden and no force means nothing is touched; the next showBars calls back in.
            if (!mShowBars && !force) {
                return;
            }
            supportedOperations = updateActionBar();
            if (!force) {
                return;
            }
        }

        // Nothing further runs when bars are not allowed, for example on the camera preview item,
        // or when no menu exists yet.
        if (!canShowBars()) {
            return;
        } else if (mMenu == null) {
            return;
        }

        // Slideshow visibility is set before the null-photo check, so it is updated even when no
        // item has loaded.
        MenuItem item = mMenu.findItem(R.id.action_slideshow);
        if (item != null) {
            boolean canShowSlideshowMenu = canDoSlideShow();
            item.setVisible(canShowSlideshowMenu);
        }
        if (mCurrentPhoto == null) {
            return;
        }
        // The back icon is re-applied on each full update.
        if (mActionBar != null) {
            mActionBar.setIcon(mActivity.getAndroidContext().getDrawable(R.drawable.ic_ab_back_white_material));
        }

        // Without a set, as for URI items, the source type defaults to 0.
        int sourceType = (mMediaSet != null) ? mMediaSet.getSourceType() : 0;

        // Bit 0x100000 is kept only when the trim package is installed.
        if ((supportedOperations & 0x100000) > 0
                && !GalleryUtils.isInstalledTrimPackage((Activity) mActivity)) {
            // Trim option should not be shown when there is no Trim.apk in device
            supportedOperations &= ~0x100000;
        }

        // source type 7 is external storage
        if (sourceType == 7) {
            // On source type 7, bits 0x2000 and 0x200000 are cleared and copy is retitled.
            // Otherwise the USB copy item shows when an OTG drive is mounted and smart share is
            // not playing.
            supportedOperations &= ~0x2000;
            supportedOperations &= ~0x200000;
            MenuItem cpMenu = mMenu.findItem(R.id.action_copy);
            if (cpMenu != null) cpMenu.setTitle(R.string.sp_copy_to_device_NORMAL);
        } else {
            // This item is set only when the source type is not 7, so on type 7 it keeps whatever
            // visibility the menu resource gives it.
            MenuItem copyToUsbStorageMenuItem = mMenu.findItem(R.id.action_copy_to_usb_storage);
            setVisible4Item(copyToUsbStorageMenuItem,
                    !isPlayingSmartShare()
                    && StorageStateManager.isOtgMounted(mActivity.getAndroidContext()));
        }

        // when the VR live wallpaper is installed
        if (mIsLiveWallpaperInstalled) {
            // Shown for camera mode 100 items while smart share is not playing. This runs only
            // when the wallpaper package was found in onCreateActionBar.
            MenuItem vrWallpaperMenu = mMenu.findItem(R.id.action_setas_live_wallpaper);
            setVisible4Item(vrWallpaperMenu,
                    (mCurrentPhoto.getCameraMode() == 100) &&
                    !isPlayingSmartShare());
        }

        // 0xcfffffff equals ~0x30000000, so bits 0x10000000 and 0x20000000 are cleared for every
        // item.
        supportedOperations &= 0xcfffffff;

        Context context = mActivity.getAndroidContext();
        // This null check always passes, because the method returned earlier when mCurrentPhoto
        // was null.
        if (mCurrentPhoto != null) {
            switch (mCurrentPhoto.getProtectionType()) {
                case 1:
                    String mFilePath = mCurrentPhoto.getFilePath();
                    // 0xcfcf7df5 equals ~0x3030820A, so type 1 items lose bits 0x2, 0x8, 0x200,
                    // 0x8000, 0x100000, 0x200000, 0x10000000 and 0x20000000. Bit 0x20 then goes
                    // too unless DrmProcess allows action 3.
                    supportedOperations &= 0xcfcf7df5;

                    if (!DrmProcess.isSupportedDrmAction(context, mFilePath, 3)) {
                        supportedOperations &= ~0x20;
                    }
                    break;
                // Type 2 items replace their bits with DMB_OPERATIONS unless smart share is
                // playing. The source-type-7 and storage-type checks then run on whichever value
                // is in place.
                case 2:
                    // update supportedOperation if play items on smartshare
                    if (!isPlayingSmartShare()) {
                        supportedOperations = DMB_OPERATIONS;
                    }

                    if (mMediaSet != null && mMediaSet.getSourceType() == 7) {
                        supportedOperations &= ~0x200000;
                    }
                    if (mStorageType == 524288) {
                        supportedOperations &= ~0x3000;
                    }
                    break;
                default:
                    break;
            }
        }

        // Bit 0x8000 survives only when printing is supported and the item is an image (type 2).
        if (!LGConfig.isPrintSupported(context)
                || mCurrentPhoto.getMediaType() != 2) {
            supportedOperations &= ~0x8000;
        }
        // 0xdfffffff equals ~0x20000000. That bit is already cleared above, so clearing it again
        // here leaves the value unchanged.
        if (!CloudAccountHelper.isSupportUploadMenu(context)) {
            supportedOperations &= 0xdfffffff;
        }
        // add for action bar help
        if (mModel.isSingleAdaptor()
                || (mMediaSet != null
                        && mMediaSet.getSourceType() == 5)) {
            MenuItem details = mMenu.findItem(R.id.action_details);
            setShowAsAction(details, MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Bit 0x400 is added and details is pinned to the bar for single-item models and
            // locked sets, the same views that updateActionBar pins.
            supportedOperations |= 0x400;
        }
        // Applies the final mask to every menu item MenuExecutor manages. Visibility set earlier
        // in this method for items outside that set stays.
        MenuExecutor.updateMenuOperation(mMenu, supportedOperations, mCurrentPhoto);

        // do not support insert signature feature for single adapter model.
        if (mModel.isSingleAdaptor() || isPlayingSmartShare()) {
            MenuExecutor.setMenuItemVisibility(mMenu, R.id.action_insert_signature, false);
        }

        // The geo edit button state refreshes after the menu, using the current mShowBars.
        if (LGConfig.Feature.EDIT_LOCATION) {
            updateGeoEditButtonState(mShowBars);
        }
    }

    /**
     * Returns true only when the feature is on, a set and photo exist, the page is not the burst
     * player, the set is not a locked set under the file-lock feature, the item is an image, smart
     * share is not playing, and the Dsdr status is 2 or lower.
     */
    private boolean canDoSlideShow() {
        if (!LGConfig.Feature.SLIDE_SHOW) {
            return false;
        }

        if (mMediaSet == null || mCurrentPhoto == null) {
            return false;
        }

        if (isBurstShotPlayer()) {
            return false;
        }

        if (LGConfig.Feature.FILE_LOCK &&
                (mMediaSet.getSourceType() == 5)) {
            return false;
        }

        // slide show is only for images
        if (mCurrentPhoto.getMediaType() != 2) {
            return false;
        }

        // add for limiting slideshow on LG smartshare
        if (isPlayingSmartShare()) {
            return false;
        }

        // The status value is compared only against 2; values above 2 disable slideshow.
        int status = DsdpHelper.getDsdrStatus((Activity) mActivity);
        boolean isDsdrOpenSlideshowPossible = (status <= 2);

        return isDsdrOpenSlideshowPossible;
    }

    /**
     * Focus moves to the GL root even when the method returns early. The action bar appears only
     * if home-as-up is set or the menu has visible items; the overlay buttons, window flags and
     * soft keys update regardless.
     */
    private void showBars() {
        // Runs before the guard, so a refused showBars still moves key focus back to the photo.
        setFocusToGLRootView();
        if (!canShowBars() || mShowBars) return;
        mShowBars = true;
        mPhotoView.invalidate();
        // In split mode the navigation bar is left alone here, matching hideBars.
        if (!mSplitManager.isSplitMode()) {
            showNavigationBarWithTalkback(mGLRootView);
        }
        mShowSystemBarOnly = false;
        mSmartShareManager.setReadyToOnGoingNotiIfNeeded();
        // The menu is refreshed before the visibility check below, because hasVisibleItems depends
        // on that refresh.
        updateMenuOperations();
        boolean bActionTitle = false;
        if (mActionBar != null) {
            bActionTitle = ((mActionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        }
        // Without home-as-up and with an empty menu, the action bar stays hidden even though
        // mShowBars is now true.
        if (bActionTitle || (mMenu != null && mMenu.hasVisibleItems())) {
            if (mActionBar != null) {
                mActionBar.show();
            }

            if (LGConfig.Feature.SHOW_ADDRESS) {
                updateGeoEditButtonState(mShowBars);
            }

            // if it is burstshot player, show the controller instead of the play button.
            if (LGConfig.Feature.SUPPORT_BURSTSHOT_PLAYER) {
                // The burst player shows its controller once the initial play has happened; before
                // that, and outside the player, the player button state updates instead.
                if (isBurstShotPlayer() && mInitailBurstPlayed && mBurstControlView != null) {
                    mBurstControlView.show();
                } else {
                    updateBurstShotPlayerButtonState(mShowBars);
                }
            }
        }

        if (mIsSupportedDng) {
            updateDngButtonState(mShowBars);
        }

        if (mIsSupportCameraMode) {
            updateCameraModeButtonState(mShowBars);
        }

        // The window's system UI flags reset to visible, undoing the clean-view flags hideBars set
        // through CleanViewHelper.
        WindowManager.LayoutParams params =
                ((Activity) mActivity).getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
        ((Activity) mActivity).getWindow().setAttributes(params);
        refreshHidingMessage();

        // The flag is consumed here, so a single MENU press in clean view generates at most one
        // delayed MENU key.
        if (mMemuKeyPressedInCleanView) {
            mMemuKeyPressedInCleanView = false;
            mHandler.sendEmptyMessageDelayed(MSG_GENERATE_MENU_KEY,
                    DELAY_TIME_ACTIONBAR_SHOW_COMPLETE_TO_GENERATE_MENU_KEY);
        }
        GalleryActionBar galleryActionBar = mActivity.getGalleryActionBar();
        if (galleryActionBar != null) {
            galleryActionBar.setTitleVisibility(true);
        }
        // Soft keys return last, after the title and overlay buttons.
        mSoftKeyManager.showSoftKey();
    }

    /**
     * TalkBack announces the clean-view state before the navigation bar hides. The View argument
     * is unused; mGLRootView is always the target.
     */
    private void hideNavigationBarWithTalkback(View v) {
        mTalkBackHelper.requestTalkBack(R.string.sp_talkback_cleanview);
        CleanViewHelper.hideNavigationBar(mGLRootView);
    }

    private void showNavigationBarWithTalkback(View v) {
        mTalkBackHelper.requestTalkBack(R.string.sp_talkback_controllerview);
        CleanViewHelper.showNavigationBar(mGLRootView);
    }

    /**
     * Mirror of showBars. Focus moves first; it is a no-op when bars are already hidden; it hides
     * the action bar, the overlays and the soft keys, then drops any pending auto-hide message.
     */
    private void hideBars() {
        setFocusToGLRootView();
        if (!mShowBars) return;
        mShowBars = false;
        mShowSystemBarOnly = false;
        mPhotoView.invalidate();

        if (!mSplitManager.isSplitMode()) {
            hideNavigationBarWithTalkback(mGLRootView);
        }
        if (mActionBar != null) {
            mActionBar.hide();
        }
        if (LGConfig.Feature.SHOW_ADDRESS) {
            hideGeoEditButton();
        }
        if (mSmartShareManager.isInitialized()) {
            hidePushButton();
        }
        hideBurstShotPlayerUiIfNeeded();

        if (mIsSupportedDng) {
            hideDngButton();
        }

        GalleryActionBar galleryActionBar = mActivity.getGalleryActionBar();
        if (galleryActionBar != null) {
            galleryActionBar.setTitleVisibility(false);
        }
        mSoftKeyManager.hideSoftKey();
        // A pending auto-hide would only repeat work already done, so it is removed.
        mHandler.removeMessages(MSG_HIDE_BARS);
    }

    /**
     * Reposts the auto-hide timer on every call, so any interaction restarts the full timeout.
     * Nothing is posted while the menu is open or a gesture is in progress.
     */
    private void refreshHidingMessage() {
        if (FEATURE_AUTO_HIDE_BAR) {
            mHandler.removeMessages(MSG_HIDE_BARS);
            // Removing before re-posting keeps at most one MSG_HIDE_BARS pending.
            if (!mIsMenuVisible && !mIsInteracting) {
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_BARS, HIDE_BARS_TIMEOUT);
            }
        }
    }

    /**
     * Same as refreshHidingMessage but skipped while inactive. onTouch uses it on single-pointer
     * release.
     */
    private void sendHidingMessageIfNeeded() {
        if (FEATURE_AUTO_HIDE_BAR) {
            if (mIsActive) {
                refreshHidingMessage();
            }
        }
    }

    /**
     * In the burst player any interaction interrupts playback instead of bringing up the bars.
     */
    @Override
    public void onUserInteraction() {
        // Uses isBurstShotPlayer, the same check as the tap and begin handlers.
        if (isBurstShotPlayer()) {
            onPlayingInterrupt();
        } else {
            showBars();
            refreshHidingMessage();
        }
    }

    // to support click event on single tap
    public void onUserInteractionTap() {
        // A tap toggles the bars, while onUserInteraction only shows them. Hiding also drops the
        // auto-hide message; showing restarts it.
        if (isBurstShotPlayer()) {
            onPlayingInterrupt();
        } else if (mShowBars) {
            hideBars();
            mHandler.removeMessages(MSG_HIDE_BARS);
        } else {
            showBars();
            refreshHidingMessage();
        }
    }

    /**
     * Marks a gesture in progress so auto-hide holds off until onUserInteractionEnd.
     */
    @Override
    public void onUserInteractionBegin() {
        if (isBurstShotPlayer()) {
            onPlayingInterrupt();
        } else {
            showBars();
            mIsInteracting = true;
            refreshHidingMessage();
        }
    }

    /**
     * Clears the gesture flag even when inactive, but reposts auto-hide only while active.
     */
    @Override
    public void onUserInteractionEnd() {
        mIsInteracting = false;
        if (mIsActive) {
            refreshHidingMessage();
        }
    }

    /**
     * Bars are refused over the camera preview (AppBridge at index 0), while the bridge has
     * disallowed the action bar, and for a dummy floating launch.
     */
    private boolean canShowBars() {
        // No bars if we are showing camera preview.
        if (mAppBridge != null && mCurrentIndex == 0) return false;
        // onActionBarAllowed sets this flag and posts MSG_UPDATE_ACTION_BAR so updateBars can
        // apply it.
        if (!mActionBarAllowed) return false;

        // No bars for a dummy floating launch
        if (mIsSupportFloating) {
            // With no data bundle the floating case allows bars; otherwise it depends on the
            // dummy-launch-as-floating flag.
            Bundle data = getData();
            return (data == null) ? true : !getData().getBoolean("dummy-launch-as-floating", false);
        }

        return true;
    }

    /**
     * Returns true until the model reports a full load.
     */
    private boolean isMenuBarPrevented() {
        if (!mModel.isFullLoaded()) {
            return true;
        }
        return false;
    }

    /**
     * Called for MSG_WANT_BARS. The canShowBars check here matches the one inside showBars.
     */
    private void wantBars() {
        if (canShowBars()) showBars();
    }

    /**
     * During 2D panorama play a tap hides the bars and shows the panorama button at most once per
     * play session. Otherwise it flips mShowBars, and showing is skipped when bars are not
     * allowed.
     */
    private void toggleBars() {
        if (mPhotoView.is2DPanoramaPlayMode()) {
            hideBars();
            if (!mIs2DpanoramButtonShow) {
                mPanoramaButton.show();
                mIs2DpanoramButtonShow = true;
            }
        } else if (mShowBars) {
            hideBars();
        } else if (canShowBars()) {
            showBars();
        }
    }

    /**
     * Applies a change in mActionBarAllowed. When bars are refused, everything hides and the
     * hidden group goes invisible; when allowed, the group returns and the menu refreshes.
     */
    private void updateBars() {
        if (!canShowBars()) {
            hideBars();
            setAllMenuState(false);
        } else {
            setAllMenuState(true);
            updateMenuOperations();
        }
    }

    // hide or show all menu-items, the menuItem will be enabled when actionbar is displayed.
    private void setAllMenuState(boolean visible) {
        if (mMenu == null) {
            return;
        }
        // The group toggle is done while holding the menu object's monitor.
        synchronized (mMenu) {
            mMenu.setGroupVisible(R.id.menu_photo_hidden_group, visible);
        }
    }

    /**
     * The first applicable step wins: leave zoom mode, close details, leave film mode, or play an
     * AppBridge capture animation. Only when none applies does the page set its result, prepare
     * the transition, record a position or go up, consume DRM rights and exit.
     */
    @Override
    protected void onBackPressed() {
        if (mIsZoomMode) {
            exitZoomMode();
            return;
        }

        // The current photo is read once, so the transition, position and DRM steps all use the
        // same item even if callbacks change mCurrentPhoto.
        MediaItem currentPhoto = mCurrentPhoto;
        mPhotoView.hideUndoBar();
        // The undo bar is hidden before this chain on every path that reaches it, including those
        // that keep the page open.
        if (mShowDetails) {
            hideDetails();
        } else if (mPhotoView.getFilmMode()) {
            mPhotoView.stopFilmMode();
        } else if (mAppBridge == null || !switchWithCaptureAnimation(-1)) {
            // Keep current item selected
            setResult();
            // When no transition bitmap is available, the manager is cleared so a stale one from
            // an earlier page does not play.
            if (!setTransition(currentPhoto)) {
                TransitionManager tm = mActivity.getTransitionManager();
                if (tm != null) {
                    tm.clear();
                }
            }
            // The position is recorded only on the non-up path, because onUpPressed may switch to
            // another state or start an activity.
            if (mTreatBackAsUp) {
                onUpPressed();
            } else {
                // Records the pane center at depth -1000, keyed by the path's identity hash.
                // Example: a 1080x1920 pane stores (540, 960, -1000).
                PositionRepository repository = PositionRepository.getInstance(mActivity.getActivity());
                repository.clear();
                if (currentPhoto != null) {
                    PositionRepository.Position position = new PositionRepository.Position();
                    position.x = mRootPane.getWidth() / 2;
                    position.y = mRootPane.getHeight() / 2;
                    position.z = -1000;
                    repository.putPosition(System.identityHashCode(currentPhoto.getPath()), position);
                }
            }
            // DRM decoding states 3 and 6 consume a viewable right on exit. Certain country,
            // operator and region codes also show a remaining-rights warning.
            if (null != currentPhoto) {
                int drmState = currentPhoto.getDRMDecodingState(mActivity.getAndroidContext());
                if (drmState == 3 || drmState == 6) {

                    String filepath = currentPhoto.getFilePath();
                    DrmProcess.consumeViewableRight(mActivity.getAndroidContext(), filepath);
                    if (LGConfig.getCountryCode().equals("BR")
                            || LGConfig.Operator.CURRENT == 7
                            || LGConfig.getRegionCode().equals("SCA")) {
                        DrmProcess.warningRemainedRight(mActivity.getAndroidContext(), filepath);
                    }
                }
            }

            // The smart share renderer is stopped and remembered before the state is popped.
            mSmartShareManager.stopAndRememberRenderer();
            super.onBackPressed();
        }
    }

    /**
     * Applies the white overflow drawable through the base class's setOverflowButtonColor.
     */
    @Override
    protected void setOverflowIcon() {
        Drawable drawable = mActivity.getAndroidContext().getDrawable(R.drawable.ic_menu_moreoverflow_white_material);
        setOverflowButtonColor(drawable);
    }

    /**
     * Gives the transition manager a copy of the current bitmap and its on-screen rect. It returns
     * false for null, remote or burst items and when no bitmap is available, and onBackPressed
     * then clears the manager.
     */
    private boolean setTransition(MediaItem currentPhoto) {
        boolean isSet = false;
        // No transition for remote items or in the burst shot player.
        if (currentPhoto == null || currentPhoto.isRemoteSource() || isBurstShotPlayer()) {
            return isSet;
        }
        TransitionManager tm = mActivity.getTransitionManager();
        // Falls back to the cached entering-transition bitmap only when PhotoView has none and the
        // cache feature is on.
        Bitmap effectBitmap = mPhotoView.getBitmap(0);

        if (effectBitmap == null && LGConfig.Feature.ENTERING_TRANSITION_EFFECT_IMAGE_CACHE) {
            effectBitmap = getEnteringTransitionEffectBitmap(currentPhoto);
        }

        if (tm != null && effectBitmap != null) {
            Rect r = mPhotoView.getPhotoRect(0);
            // Bitmap.copy makes a separate bitmap, so the transition keeps its image even after
            // PhotoView recycles or replaces its own.
            Bitmap target = effectBitmap.copy(effectBitmap.getConfig(), false);
            tm.set(mCurrentIndex, target, r);
            isSet = true;
        }
        return isSet;
    }

    /**
     * With other states on the stack, up acts as back through the base class. As the only state it
     * needs mOriginalSetPathString, then opens AlbumPage for that path, or with an AppBridge views
     * the first front bucket.
     */
    private void onUpPressed() {
        if (mActivity.getStateManager().getStateCount() > 1) {
            super.onBackPressed();
            return;
        }

        // mOriginalSetPathString is not assigned anywhere in this class, so as the only state this
        // method returns here.
        if (mOriginalSetPathString == null) return;

        // The AlbumPage switch copies the current data and adds the set path plus the top set path
        // for argument 3.
        if (mAppBridge == null) {
            Bundle data = new Bundle(getData());
            data.putString("media-path", mOriginalSetPathString);
            data.putString("parent-media-path",
                    mActivity.getDataManager().getTopSetPath(3));
            mActivity.getStateManager().switchState(this, AlbumPage.class, data);
        } else {
            // Only the first id from getFrontBucketId is used; the ACTION_VIEW intent asks for a
            // directory of images in that bucket.
            Uri uri = Uri.parse("content://media/external/file?"
                    + "bucketId=" + MediaSetUtils.getFrontBucketId(mActivity.getAndroidContext()).get(0));
            Intent contentPageIntent = new Intent(Intent.ACTION_VIEW);
            contentPageIntent.setDataAndType(uri, "vnd.android.cursor.dir/image");
            ActivityHelper.checkNstartActivity((Activity) mActivity, contentPageIntent);
        }
    }

    private void setResult() {
        setStateResult(Activity.RESULT_OK, mResultIntent);
    }

    @Override
    public void setCameraRelativeFrame(Rect frame) {
        mPhotoView.setCameraRelativeFrame(frame);
    }

    /**
     * AppBridge.Server methods forward to PhotoView, except notifyScreenNailChanged, which updates
     * the screen-nail item and set.
     */
    @Override
    public boolean switchWithCaptureAnimation(int offset) {
        return mPhotoView.switchWithCaptureAnimation(offset);
    }

    @Override
    public void setSwipingEnabled(boolean enabled) {
        mPhotoView.setSwipingEnabled(enabled);
    }

    /**
     * Reattaches the bridge's current screen nail and notifies the set. It needs the AppBridge
     * setup from onCreate, because mScreenNailItem and mScreenNailSet are null without it.
     */
    @Override
    public void notifyScreenNailChanged() {
        mScreenNailItem.setScreenNail(mAppBridge.attachScreenNail());
        mScreenNailSet.notifyChange();
    }

    /**
     * In picker mode no menu is inflated and mMenu stays null, so every menu update below returns
     * early.
     */
    @Override
    protected boolean onCreateActionBar(Menu menu) {
        // mMenu is assigned only after inflation, so the menu passed in is already filled when
        // other methods first see it.
        if (!isGetContentMode) {
            inflateMenu(menu);
            mMenu = menu;
            if (mIsSupportFloating) {
                setFilmStripViewVisibility(GLView.INVISIBLE);
            }
            mSmartShareManager.setReadyToOnGoingNotiIfNeeded();
            mIsMenuFirstCreated = true;

            // Checked once per menu creation. updateMenuOperations reads the result to decide on
            // the VR wallpaper item.
            mIsLiveWallpaperInstalled = LGConfig.Feature.VR_PANORAMA
                    && PackageHelper.isAppInstalled(mActivity.getAndroidContext(),
                    PackageHelper.PackageInfo.VR_WALLPAPER);
        }
        return true;
    }

    /**
     * Single-item, floating and single-video views get the single menus; the save menu is added
     * first when the launching intent asks for it. Secure mode gets secure menus; everything else
     * goes by source type.
     */
    private void inflateMenu(Menu menu) {
        MenuInflater inflater = ((Activity) mActivity).getMenuInflater();
        Activity activity = (Activity) mActivity;
        // This check comes before secure mode, so a single item opened in secure mode still gets
        // the single-item menu.
        if (mModel.isSingleAdaptor() || mIsSupportFloating || mIsSingleVideo) {
            boolean isReqSave = activity.getIntent().getBooleanExtra(
                    "lge-request-save", false);
            if (isReqSave) {
                inflater.inflate(R.menu.photo_single_req_save, menu);
            }
            if (mIsSingleVideo) {
                inflater.inflate(R.menu.photo_single_video, menu);
            } else {
                inflater.inflate(R.menu.photo_single, menu);
            }
        } else if (mActivity.isSecureMode()) {
            if (isBurstShotPlayer()) {
                inflater.inflate(R.menu.photo_secure_burst_player, menu);
            } else {
                inflater.inflate(R.menu.photo_secure, menu);
            }
        } else {
            inflateMenuBySourceType(inflater, menu);
        }
    }

    /**
     * Branch order: burst player, source type 2, types 3 and 4, then type 5 locked, guest mode,
     * and the default photo menu. The default adds one of two extra menus depending on whether the
     * source type is 1.
     */
    private void inflateMenuBySourceType(MenuInflater inflater, Menu menu) {
        if (isBurstShotPlayer()) {
            inflater.inflate(R.menu.photo_burst_player, menu);
        } else if (mMediaSet.getSourceType() == 2) {
            // Source types 3 and 4 share one menu resource.
            inflater.inflate(R.menu.photo_cloud, menu);
        } else if (mMediaSet.getSourceType() == 3
                || mMediaSet.getSourceType() == 4) {
            inflater.inflate(R.menu.photo_smartshare, menu);
        } else {
            // A locked set also retitles the action bar and swaps its icon, and does so only when
            // the gallery action bar exists.
            if (mMediaSet.getSourceType() == 5) {
                // set locked file menu
                inflater.inflate(R.menu.lock_menu_photo, menu);
                String title = mActivity.getAndroidContext().getString(R.string.sp_locked_file_SHORT);
                GalleryActionBar galleryActionBar = mActivity.getGalleryActionBar();
                if (galleryActionBar != null) {
                    // The title string is wrapped in the styled font tag so the action bar renders
                    // it colored.
                    galleryActionBar.setTitle(Html.fromHtml(STYLED_ACTIONBAR_TITLE_PRE + title +
                            STYLED_ACTIONBAR_TITLE_POST));

                    Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.ic_launcher_gallery_lock);
                    galleryActionBar.setIcon(drawable);
                }
            } else if (mActivity.isGuestMode()) {
                inflater.inflate(R.menu.guest_mode_photo_menu, menu);
            } else {
                inflater.inflate(R.menu.photo, menu);
                // The extra menu is inflated into the same Menu after the base photo menu.
                if (mMediaSet.getSourceType() == 1) {
                    inflater.inflate(R.menu.photo_picasa, menu);
                } else {
                    inflater.inflate(R.menu.photo_local, menu);
                }
            }
        }
    }

    /**
     * Rejects selections while a gallery operation runs or when the item is null. In the burst
     * player it stops playback; an empty model only hides the undo bar. Handled cases return true,
     * and the rest go to the base handler with this page's selection manager and executor.
     */
    @Override
    protected boolean onItemSelected(MenuItem item) {

        // Returning false here lets the framework treat the selection as not handled.
        if (GalleryUtils.isDoingOperation()) {
            return false;
        }

        // check null item
        if (item == null) {
            return false;
        }

        // Playback is interrupted before the action, so the item acted on is the one visible now.
        if (isBurstShotPlayer()) {
            onPlayingInterrupt();
        }

        refreshHidingMessage();

        // An empty model consumes the selection and does nothing else.
        if (mModel.isEmpty()) {
            Log.i(TAG, "hide undo bar : empty status");
            mPhotoView.hideUndoBar();
            return true;
        }

        int itemId = item.getItemId();
        // The undo bar stays up for the delete items, so a second delete can commit the first
        // through onDeleteImage.
        if (itemId != R.id.action_confirm_delete
                && itemId != R.id.action_confirm_delete_overflow) {
            Log.i(TAG, "hide undo bar : onItemSelected = " + item.getTitle());
            mPhotoView.hideUndoBar();
        }

        // An item not yet loaded consumes the selection silently.
        MediaItem current = mModel.getMediaItem(0);
        if (current == null) {
            // item is not ready, ignore
            return true;
        }
        int currentIndex = mModel.getCurrentIndex();

        Path path = current.getPath();
        DataManager manager = mActivity.getDataManager();
        Activity activity = mActivity.getActivity();

        // Every selection that reaches this point is logged through MltHelper, including home.
        MltHelper.sendMltMenuLog(activity, MltHelper.Feature.DETAILVIEW_OVERFLOW, item);
        switch (itemId) {
            case android.R.id.home: {
                onUpPressed();
                return true;
            }
            // These share one flow: select only the current path, run MenuExecutor, and redraw the
            // pane when it reports completion.
            case R.id.action_remove:
            case R.id.action_edit:
            case R.id.action_rotate_ccw:
            case R.id.action_rotate_cw:
            case R.id.action_show_on_map:
            case R.id.action_rotate_right:
            case R.id.action_edit_overflow: {
                // Clearing before toggling guarantees the executor acts on this one item, whatever
                // was selected before.
                mSelectionManager.deSelectAll();
                mSelectionManager.toggle(path);
                mMenuExecutor.onMenuClicked(item, new MenuExecutor.ProgressListener() {
                    @Override
                    public void onProgressUpdate(int index) {
                    }

                    @Override
                    public void onProgressComplete(int result) {
                        // Progress updates are ignored; only completion triggers a redraw.
                        mRootPane.invalidate();
                    }
                });
                return true;
            }
            // When slideshow_settings_state is true (its default), the settings activity opens
            // first and onStateResult starts the slideshow on OK. When it is false, the slideshow
            // starts at once, externally if possible.
            case R.id.action_slideshow: {
                if (mMenu != null) {
                    mMenu.close();
                }

                // add for showing setting pannel of slide show
                boolean isSlideshowSetting = Settings.getBooleanValue(
                        mActivity.getAndroidContext(), "slideshow_settings_state", true);

                Intent intent = new Intent(activity.getApplicationContext(),
                        SlideshowSettingsActivity.class);

                // The bundle carries the set path, item path and model index, the same keys
                // onStateResult reads back for REQUEST_SLIDESHOW.
                if (!isSlideshowSetting) {
                    Bundle data = new Bundle();
                    data.putString("media-set-path", mMediaSet.getPath().toString());
                    data.putString("media-item-path", path.toString());
                    data.putInt("photo-index", currentIndex);

                    // The internal SlideshowPage starts when startExternalSlideShow returns false.
                    // mPermissionCancelListener covers a later cancel.
                    if (!InternalDsdrGuideActivity.startExternalSlideShow((Activity) mActivity, data, mPermissionCancelListener)) {
                        mActivity.getStateManager().startStateForResult(SlideshowPage.class,
                                REQUEST_SLIDESHOW, data);
                    }
                } else {
                    // Its result returns as REQUEST_SLIDESHOW_SETTING.
                    ActivityHelper.checkNstartActivityForResult(activity,
                            intent, REQUEST_SLIDESHOW_SETTING);
                }
                return true;
            }

            // The signature flow gets a one-element list with the current path; onStateResult
            // jumps to the returned URI.
            case R.id.action_insert_signature: {
                ArrayList<Path> selected = new ArrayList<Path>();
                selected.add(path);

                mMenuExecutor.startInsertSignature(selected, REQUEST_INSERT_SIGNATURE);
                return true;
            }

            case R.id.action_details: {
                if (mShowDetails) {
                    hideDetails();
                } else {
                    showDetails(currentIndex);
                }
                return true;
            }
            // Crop runs as a separate CropImage activity with read permission on the content URI,
            // and onStateResult moves to the saved item.
            case R.id.action_crop: {
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setClass(activity, CropImage.class);
                intent.setData(manager.getContentUri(path));
                // setFlags replaces any flags on the intent; only the read grant is set.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ActivityHelper.checkNstartActivityForResult(activity, intent, REQUEST_CROP);
                return true;
            }
            // The popup is created only when none exists, and onDismiss clears the field, so at
            // most one popup is alive.
            case R.id.action_rotate:
                if (mRotateMenuPopup == null) {
                    mRotateMenuPopup = createRotateMenuPopup();
                }
                mRotateMenuPopup.show();
                return true;
            // The wallpaper setter class is addressed by explicit package and class name and
            // receives the item's content URI.
            case R.id.action_setas_live_wallpaper: {
                Intent intent = new Intent();
                intent.setClassName(GalleryUtils.VR_WALLPAPER_PACKAGE_NAME,
                        "com.lge.gallery.vr.wallpaper.VrWallpaperSetter");
                intent.setData(manager.getContentUri(path));
                ActivityHelper.checkNstartActivity(activity, intent);
                return true;
            }
            // Any id not listed, including share and delete, goes to the base class handler.
            default : {
                return onItemSelected(item,
                        mSelectionManager, mMenuExecutor);
            }
        }
    }

    /**
     * Left and right look up the ccw and cw menu items and route them through onItemSelected, so
     * the empty-model and selection rules apply. Nothing happens when the menu or item is missing.
     */
    private RotateMenuPopup createRotateMenuPopup() {
        return new RotateMenuPopup(mActivity.getAndroidContext(),
            new RotateMenuPopup.OnItemSelectedListener() {
                @Override
                public void onRotateLeft() {
                    if (mMenu != null) {
                        MenuItem item = mMenu.findItem(R.id.action_rotate_ccw);
                        if (item != null) {
                            onItemSelected(item);
                        }
                    }
                }

                @Override
                public void onRotateRight() {
                    if (mMenu != null) {
                        MenuItem item = mMenu.findItem(R.id.action_rotate_cw);
                        if (item != null) {
                            onItemSelected(item);
                        }
                    }
                }

                @Override
                public void onCancel() {
                }

                // Clearing the field lets the next rotate action build a fresh popup.
                @Override
                public void onDismiss() {
                    mRotateMenuPopup = null;
                }
        });
    }

    /**
     * The helper is kept for reuse, and only the flag and the view are reset.
     */
    private void hideDetails() {
        mShowDetails = false;
        if (mDetailsHelper != null) {
            mDetailsHelper.hide();
        }
    }

    /**
     * The helper is built once with a close listener that routes back through hideDetails, so
     * closing from the panel also clears mShowDetails.
     */
    private void showDetails(int indexHint) {
        mShowDetails = true;
        if (mDetailsHelper == null) {
            mDetailsHelper = DetailsFactory.createHelper(mActivity.getActivity(), mRootPane, new MyDetailsSource());
            mDetailsHelper.setCloseListener(new DetailsHelper.CloseListener() {
                @Override
                public void onClose() {
                    hideDetails();
                }
            });
        }
        mDetailsHelper.reloadDetails(indexHint);
        mDetailsHelper.show();
    }

    /**
     * Supplies the details panel. getDetails always reads the model's current item, whatever index
     * was requested. size is the set count, or 1 without a set.
     */
    private class MyDetailsSource implements DetailsHelper.DetailsSource {
        private int mIndex;

        /**
         * The item at offset 0 must be loaded, or this call throws on the null item.
         */
        @Override
        public MediaDetails getDetails() {
            return mModel.getMediaItem(0).getDetails();
        }

        @Override
        public int size() {
            return mMediaSet != null ? mMediaSet.getMediaItemCount() : 1;
        }

        /**
         * Index lookup is the identity: the index is stored and returned unchanged.
         */
        @Override
        public int findIndex(int index) {
            mIndex = index;
            return index;
        }

        @Override
        public int getIndex() {
            return mIndex;
        }

        /**
         * The details model is not tracked, so this is a no-op.
         */
        @Override
        public void setIndex(DataModel model, int dataIndex) {
        }
    }

    /**
     * Ignored while inactive. An AppBridge that consumes the tap stops the bars from toggling.
     */
    @Override
    public void onSingleTapUp(int x, int y) {
        if (!mIsActive) return;

        // The bridge sees the tap first because the camera preview item can claim taps.
        if (mAppBridge != null) {
            if (mAppBridge.onSingleTapUp(x, y)) {
                return;
            }
        }
        toggleBars();
    }

    /**
     * Created on first use and cached. It starts invisible, and updateVideoPlayButtonState shows
     * it only for videos.
     */
    ButtonView getVideoPlayButton() {
        if (mVideoPlayButton == null) {
            ButtonView button = new ButtonView(
                    mActivity.getActivity(),
                    R.drawable.ic_control_play,
                    R.drawable.ic_control_play);
            // Invisible at creation, so it cannot flash over an image before the media type is
            // known.
            button.setVisibility(GLView.INVISIBLE);
            button.setListener(new ButtonView.Listener() {
                @Override
                public boolean onButtonSelected(ButtonView buttonView) {
                    // A press does nothing on an empty model; otherwise the current item is
                    // played.
                    return getModel().isEmpty() ? false : playVideo(getCurrentMediaItem());
                }

                @Override
                public void onButtonHovered(ButtonView buttonView) {
                    mTalkBackHelper.requestTalkBack(mActivity.getResources().getString(R.string.sp_takback_play_button_NORMAL),
                            1);
                }
            });
            mVideoPlayButton = button;
        }
        return mVideoPlayButton;
    }

    /**
     * Floating playback needs both the page's floating support and the dummy-launch flag. The
     * current temporary rotation goes with the video. It always returns true.
     */
    private boolean playVideo(MediaItem currentMediaItem) {
        boolean isFloating = (getData() == null) ? false : getData().getBoolean(
                "dummy-launch-as-floating", false);
        String bucketID = getBucketID();
        Log.i(TAG, "photopage bucketId" + bucketID);
        // The bucket id may be null when there is no set or its suffix is too short.
        VideoHelper.playVideo(
                mActivity,
                this,
                currentMediaItem,
                currentMediaItem.getPlayUri(),
                bucketID,
                (mIsSupportFloating && isFloating),
                mActivity.isGuestMode(),
                mPhotoView.getCurrentTempRotation());

        // The return value does not reflect whether playback started.
        return true;
    }

    /**
     * These AppBridge callbacks only post messages, so the real work runs inside the handler.
     */
    @Override
    public void lockOrientation() {
        mHandler.sendEmptyMessage(MSG_LOCK_ORIENTATION);
    }

    @Override
    public void unlockOrientation() {
        mHandler.sendEmptyMessage(MSG_UNLOCK_ORIENTATION);
    }

    /**
     * The flag is stored before posting, so when updateBars runs it reads the new value.
     */
    @Override
    public void onActionBarAllowed(boolean allowed) {
        mActionBarAllowed = allowed;
        mHandler.sendEmptyMessage(MSG_UPDATE_ACTION_BAR);
    }

    @Override
    public void onActionBarWanted() {
        mHandler.sendEmptyMessage(MSG_WANT_BARS);
    }

    /**
     * The boolean is packed into arg1 as 1 or 0, and the handler unpacks it for the bridge.
     */
    @Override
    public void onFullScreenChanged(boolean full) {
        Message m = mHandler.obtainMessage(
                MSG_ON_FULL_SCREEN_CHANGED, full ? 1 : 0, 0);
        m.sendToTarget();
    }

    /**
     * Only one deletion can be pending. A new one commits the previous one first, then marks this
     * path at mCurrentIndex + offset. Example: current 5 with offset -1 records index 4 and
     * mDeleteIsFocus false.
     */
    @Override
    public void onDeleteImage(Path path, int offset) {
        // Committing first keeps mDeletePath and the undo bar for the newest deletion only.
        onCommitDeleteImage();  // commit the previous deletion
        mDeletePath = path;
        mDeleteIsFocus = (offset == 0);
        // The filter set hides the path at once, while the file remains until commit.
        mMediaSet.addDeletion(path, mCurrentIndex + offset);
        mPhotoView.showUndoBar(true);
        TransitionManager tm = mActivity.getTransitionManager();
        if (tm != null) {
            tm.setExceptPath(path);
        }
    }

    /**
     * Restores the staged path in the filter set; the model refocuses it only if it was the
     * focused item. Key focus is cleared and the transition exception is removed.
     */
    @Override
    public void onUndoDeleteImage() {
        if (mDeletePath == null) return;
        // If the deletion was done on the focused item, we want the model to
        // focus on it when it is undeleted.
        if (mDeleteIsFocus) {
            // The hint is set before the set changes, so the reload that follows lands on the
            // restored item.
            mModel.setFocusHintPath(mDeletePath);
        }
        mMediaSet.removeDeletion(mDeletePath);
        mDeletePath = null;
        mRootPane.clearAllFocus();
        TransitionManager tm = mActivity.getTransitionManager();
        if (tm != null) {
            tm.setExceptPath(null);
        }
    }

    /**
     * Resolves the staged path and deletes it through the base class; an unresolved path skips the
     * deletion. Every Throwable is logged and swallowed, and mDeletePath clears either way.
     */
    @Override
    public void onCommitDeleteImage() {
        if (mDeletePath == null) return;
        // The third argument to deleteMediaItems is always true here.
        try {
            MediaItem item = (MediaItem) mActivity.getDataManager().getMediaObject(mDeletePath);
            if (item != null) {
                deleteMediaItems(mSelectionManager, item, true);
            }
        } catch (Throwable t) {
            Log.e(TAG, "fail to commit delete : " + mDeletePath, t);
        }
        // Cleared even after a failure, so a failed commit is not retried.
        mDeletePath = null;
    }

    /**
     * A film strip slot click plays the click sound and asks PhotoView to jump; the jump result is
     * returned.
     */
    @Override
    public boolean onSlotSelected(int slotIndex) {
        mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        return mPhotoView.jumpTo(slotIndex);
    }

    @Override
    public boolean onSlotHovered(MediaItem hovereditem) {
        mTalkBackHelper.requestTalkBack(hovereditem, 1);
        setFocusToGLRootView();
        return true;
    }

    /**
     * Tracks the action bar menu's visibility so auto-hide pauses while it is open. onResume
     * registers it and onPause removes it.
     */
    private class MyMenuVisibilityListener implements ActionBar.OnMenuVisibilityListener {
        @Override
        public void onMenuVisibilityChanged(boolean isVisible) {
            mIsMenuVisible = isVisible;
            refreshHidingMessage();
        }
    }

    /**
     * When the system brings the navigation bar back while bars are hidden, this hides it again,
     * unless the page is inactive or in split mode.
     */
    private class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // Hide the navigation bar again when it came back while the bars are hidden
            boolean isRequired = ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0);
            // A re-hide is needed when the fullscreen flag is cleared; otherwise when the view is
            // not in clean-view state.
            if (!isRequired)
                isRequired = (!CleanViewHelper.isInCleanView(mGLRootView));
            if (mIsActive && isRequired && !mShowBars) {
                if (!mSplitManager.isSplitMode()) {
                    Log.d(TAG, "Hide Navigation keypad if needed.");
                    CleanViewHelper.hideNavigationBar(mGLRootView);
                }
            }
        }
    }

    /**
     * Moves the model to the item behind the result intent's data URI, keeping mCurrentIndex as
     * the index hint. Unknown URIs are ignored.
     */
    private void setCurrentPhotoByIntent(Intent intent) {
        if (intent == null) return;
        Path path = mApplication.getDataManager()
                .findPathByUri(intent.getData());
        if (path != null) {
            mModel.setCurrentPhoto(path, mCurrentIndex);
        }
    }

    /**
     * Takes the fourth "/"-separated segment of the set path suffix and drops its last character.
     * Example: suffix "a/b/c/987}" gives "987". It returns null without a set, with fewer than 4
     * segments, or with an empty segment.
     */
    private String getBucketID() {
        if (mMediaSet == null) {
            return null;
        }
        String data = mMediaSet.getPath().getSuffix();
        String[] array = data.split("/");
        if (array.length < 4) {
            return null;
        }
        String val = array[3];
        if (val.length() < 1) {
            return null;
        }
        // The last character is removed whatever it is, so the segment is assumed to end with one
        // extra character.
        val = val.substring(0, val.length() - 1);
        return val;
    }

    /**
     * Routes results by request code. mHasActivityResult is set first, so the next onResume knows
     * a result arrived, whichever branch runs.
     */
    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        mHasActivityResult = true;
        switch (requestCode) {
            case REQUEST_SLIDESHOW: {

                // data could be null, if there is no images in the album
                if (data == null) {
                    break;
                }

                // The slideshow reports the last item shown and its index, and the model jumps
                // there. Without a path the viewer stays where it was.
                String path = data.getStringExtra(KEY_MEDIA_ITEM_PATH);
                int index = data.getIntExtra("photo-index", 0);

                if (path != null) {
                    mModel.setCurrentPhoto(Path.fromString(path), index);
                }
                break;
            }
            case REQUEST_CROP: {
                // A crop result is handled only on OK with data: a saved toast, then a jump to the
                // new item.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Context context = mActivity.getAndroidContext();
                    Toast.makeText(context, context.getString(R.string.sp_saved_NORMAL),
                            Toast.LENGTH_SHORT).show();
                    setCurrentPhotoByIntent(data);
                }
                break;
            }
            // Only the OK case shows a toast, naming the edited-photo album.
            case REQUEST_CROP_PICASA: {
                if (resultCode == Activity.RESULT_OK) {
                    Context context = mActivity.getAndroidContext();
                    String albumName = context.getString(R.string.edited_photo_bucket_name);

                    String message = (resultCode == Activity.RESULT_OK) ?
                            context.getString(R.string.sp_saved_to_Normal, albumName)
                          : context.getString(R.string.save_error);
                    Toast.makeText(mActivity.getAndroidContext(), message, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case REQUEST_EDIT: {
                setCurrentPhotoByIntent(data);
                break;
            }
            // On OK the result is forwarded when another activity called this one, and the
            // activity finishes in either case.
            case REQUEST_CROP_SET_AS_WALLPAPER: {
                if (resultCode == Activity.RESULT_OK) {
                    Activity activity = (Activity) mActivity;
                    // setResult is called only when getCallingActivity reports a caller.
                    if (activity.getCallingActivity() != null) {
                        activity.setResult(resultCode, data);
                    }
                    activity.finish();
                }
                break;
            }
            // The second half of the settings-first slideshow flow. It uses the same bundle keys
            // and the same external-first launch as the menu path, and does nothing when no item
            // is current.
            case REQUEST_SLIDESHOW_SETTING: {
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = new Bundle();
                    MediaItem currentMediaItem = getCurrentMediaItem();
                    int currentIndex = mModel.getCurrentIndex();
                    if (currentMediaItem != null) {
                        Path path = currentMediaItem.getPath();
                        bundle.putString("media-set-path", mMediaSet.getPath().toString());
                        bundle.putString("media-item-path", path.toString());
                        bundle.putInt("photo-index", currentIndex);
                        if (!InternalDsdrGuideActivity.startExternalSlideShow(
                                (Activity) mActivity, bundle, mPermissionCancelListener)) {
                            mActivity.getStateManager().startStateForResult(SlideshowPage.class,
                                    REQUEST_SLIDESHOW, bundle);
                        }
                    }
                }
                break;
            }
            // Video results played through smart share are passed to the manager whatever the
            // result code.
            case REQUEST_LG_PLAY_SMARTSHARE_VIDEO: {
                mSmartShareManager.onStateResultFromVideo(data);
                break;
            }
            // A compressed attachment result jumps to the new item's path when the URI resolves.
            case REQUEST_CODE_ATTACH_VIDEO_COMPRESS: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Path path = mApplication.getDataManager().findPathByUri(data.getData());
                    if (path != null) {
                        mModel.setCurrentPhoto(path, mCurrentIndex);
                    }
                }
                break;
            }
            // After a locked video or VR file, the returned permission is stored for onResume. A
            // missing result or missing extra counts as allowed.
            case REQUEST_LG_PLAY_LOCKED_VIDEO:
            case REQUEST_LOCKED_VR_FILE: {
                if (mMediaSet != null
                        && mMediaSet.getSourceType() == 5) {
                    // Defaults to true, so when the child returns no data, onResume keeps the page
                    // open.
                    boolean allowView = (data == null ? true : data.getBooleanExtra(
                            KEY_ALLOW_LOCKED_VIEW, true));
                    Log.i(TAG, "after playing locked video --> allowView: " + allowView);
                    mData.putBoolean(KEY_ALLOW_LOCKED_VIEW, allowView);
                }
                break;
            }
            // Result for request code 14 goes to the smart share manager with its result code.
            case 14: {
                mSmartShareManager.onStateResultFromConnectionWizard(resultCode, data);
                break;
            }
            // Geotags the current item with the returned coordinates through a GeoTagManager
            // registered with fileAdapter, so it is paused and stopped with the page. A canceled
            // or empty result does nothing.
            case REQ_ATTACH_LOCATION: {
                MediaItem item = mCurrentPhoto;
                if (resultCode != Activity.RESULT_OK || data == null || item == null) {
                    break;
                }
                double[] location = new double[2];
                item.getLatLong(location);
                // Captured before the edit, so the completion callback knows whether a location
                // already existed.
                final boolean hasLocationBefore = MapUtils.isValidLocation(location[0], location[1]);
                // Missing extras default to 0.0.
                double latitude = data.getDoubleExtra("extra_loc_latitude", 0.0);
                double longitude = data.getDoubleExtra("extra_loc_longitude", 0.0);

                // The completion callback logs only when the item had a valid location before, and
                // always requests a menu update through the handler.
                GeoTagManager dManager = new GeoTagManager((Activity) mActivity,
                    new UiStateAdapter(mActivity.getGLRoot()), new DataStateAdapter(DataManager.LOCK),
                    new FileOperationCompleteListener() {
                        @Override
                        public void FileOperationCompleted(boolean isChanged, int methodId, int indexinSet) {
                            if (hasLocationBefore) {
                                MltHelper.sendMltLog(mActivity.getActivity(),
                                        MltHelper.Feature.DETAILVIEW_OVERFLOW, "Edit Location");
                            }
                            // The menu refresh goes through MSG_UPDATE_MENU, not a direct call.
                            requestUpdateMenu();
                        }
                });

                // Registering with fileAdapter before doOperation lets onPause and onDestroy reach
                // the running operation.
                dManager.setDataManager(mActivity.getDataManager());
                fileAdapter.addFileOperation(dManager);
                dManager.doOperation(item.getPath(), latitude, longitude);
                break;
            }
            // The video result may carry a new URI to jump to and a rotation in degrees. Either
            // extra alone is enough.
            case REQUEST_NEW_VIDEO_IF_NEEDED: {
                if (data == null) {
                    break;
                }
                if (data.hasExtra("result_uri")) {
                    Uri uri = (Uri) data.getParcelableExtra("result_uri");
                    if (uri != null) {
                        Path path = mApplication.getDataManager().findPathByUri(uri);
                        if (path != null) {
                            mModel.setCurrentPhoto(path, mCurrentIndex);
                        }
                    }
                }
                // The float rotation is truncated to int, so 89.9 becomes 89.
                if (data.hasExtra("rotate_degrees")) {
                    float tempRotation = data.getFloatExtra("rotate_degrees", 0.0F);
                    mPhotoView.setCurrentTempRotation((int) tempRotation);
                }
                break;
            }
            // A signature result is handled only on OK with data, and jumps to the signed copy.
            case REQUEST_INSERT_SIGNATURE: {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    break;
                }

                Path path = mApplication.getDataManager().findPathByUri(data.getData());
                if (path != null) {
                    mModel.setCurrentPhoto(path, mCurrentIndex);
                }
                break;
            }
            // Example: operation_finished 3 has bits 1 and 2 set, so the current item stops
            // decoding. A value of 1 or the default -1 does nothing.
            case REQUEST_SELECT_ALBUM_MOVE: {
                // return when there doesn't exist moving
                if (data == null) {
                    break;
                }

                // if operation is a success, update reference, if not, do nothing
                int operationCheck = data.getIntExtra("operation_finished", -1);
                // The -1 check is separate from the bit tests.
                if (operationCheck != -1 && (operationCheck & 1) > 0
                        && (operationCheck & 2) > 0 && mModel != null) {
                    Log.i(TAG, "single move completed. = " + mCurrentIndex);

                    MediaItem item = mModel.getMediaItem(0);
                    if (item != null) {
                        Log.i(TAG, "prevent to decode this");
                        // Only the model's current item is marked.
                        item.setIgnoreToDecode(true);
                    }
                }
                break;
            }
            // Result for request code 10001. On OK it locks the current file into its own parent
            // folder through a FileLockManager registered with fileAdapter.
            case 10001: {
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                final MediaItem currentMediaItem = getCurrentMediaItem();
                if (currentMediaItem == null) {
                    break;
                }
                // The completion callback only logs; isChanged with error code 0 logs success.
                FileLockManager fLock = new FileLockManager((Activity) mActivity,
                        new UiStateAdapter(mActivity.getGLRoot()),
                        new DataStateAdapter(DataManager.LOCK),
                        new FileOperationCompleteListener() {
                            @Override
                            public void FileOperationCompleted(boolean isChanged, int errorCode,
                                    int stopIndex) {
                                if (isChanged) {
                                    switch (errorCode) {
                                        case 0:
                                            Log.i(TAG, "FileLock done");
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    Log.w(TAG, "Something's wrong while locking : " + errorCode);
                                }
                            }
                        });
                fileAdapter.addFileOperation(fLock);
                Uri fUri = currentMediaItem.getContentUri();
                String fPath = currentMediaItem.getFilePath();
                // The target path is the parent of the file path, so the file stays in its folder.
                String toPath = StringUtil.pickParentPath(fPath);
                fLock.doOperation(fUri, fPath, toPath, false);
                break;
            }
            // Result for request code 10004. OK restarts this page as a new PhotoPage with a copy
            // of the data; anything else finishes the activity.
            case 10004: {
                if (resultCode == Activity.RESULT_OK) {
                    mActivity.getStateManager().switchState(this,
                            PhotoPage.class, new Bundle(getData()));
                } else {
                    ((Activity) mActivity).finish();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Marks the page inactive first, so callbacks and handler messages arriving during pause see
     * that. It unfreezes the GL root, drops timed messages, detaches the pane, pauses the model
     * and helpers, and stops burst playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // Set before the helpers pause, so MSG_HIDE_BARS and MSG_GENERATE_MENU_KEY handlers that
        // still run see an inactive page.
        mIsActive = false;
        mRootPane.clearAllFocus();

        // The root must not stay frozen while paused; the pending unfreeze message is removed
        // next.
        mActivity.getGLRoot().unfreeze();
        mHandler.removeMessages(MSG_UNFREEZE_GLROOT);
        mHandler.removeMessages(MSG_GENERATE_MENU_KEY);
        // Detaching the content pane stops rendering until onResume attaches it again.
        setContentPane(null);
        fileAdapter.pause();
        // Any work queued for resume is dropped here.
        runOnUIAtResume = null;

        // Film mode sets bit 1 of mFlags, as onCreate does for AppBridge launches.
        if (mPhotoView.getFilmMode()) mFlags |= 1;
        DetailsHelper.pause();
        mPhotoView.pause();
        mModel.pause();
        mHandler.removeMessages(MSG_HIDE_BARS);
        if (mActionBar != null) {
            mActionBar.removeOnMenuVisibilityListener(mMenuVisibilityListener);
        }
        mMenuExecutor.pause();

        mSmartShareManager.pause();

        // The burst player drops its status bar registration and interrupts playback, so resuming
        // does not continue a half-played sequence.
        if (isBurstShotPlayer()) {
            if (mStatusBarHelper != null) {
                mStatusBarHelper.destroy(mActivity.getActivity());
            }
            onPlayingInterrupt();
        }
        // The last shown item is broadcast as recent content on every pause.
        notifyLastMediaItem();
    }

    /**
     * Unfreezes as soon as the new image is ready, instead of waiting out the 250 ms timer that
     * onResume posts.
     */
    @Override
    public void onCurrentImageUpdated() {
        GLRoot root = mActivity.getGLRoot();
        if (root != null) {
            root.unfreeze();
        }
    }

    /**
     * Order matters: bars show and the GL root freezes before the model and view resume. Zoom mode
     * is restored from mIsZoomMinMax, the locked-view check may finish the page, deletion state is
     * reconciled, and an unfreeze is scheduled.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // showBars does not check mIsActive, so it runs even though the flag is set true only
        // afterwards.
        showBars();
        // Frozen so the partly resumed view is not drawn. The timed message or
        // onCurrentImageUpdated unfreezes it.
        mActivity.getGLRoot().freeze();
        mIsActive = true;
        mMemuKeyPressedInCleanView = false;
        mSmartShareManager.resume();
        mIsActive = true;
        mModel.resume();
        mPhotoView.resume();
        setContentPane(mRootPane);
        setFocusToGLRootView();
        // mIsZoomMinMax is 0 for min, 1 for max and anything else for plain zoom, matching the
        // three enter methods.
        if (mIsZoomMode) {
            if (mIsZoomMinMax == 0) enterZoomMinMode();
            else if (mIsZoomMinMax == 1) enterZoomMaxMode();
            else enterZoomMode();
        }

        // Re-stores the current index in mData.
        mData.putInt("index-hint", mCurrentIndex);

        // Picker mode runs runOnUIAtResume instead of restoring the action bar, title and
        // interaction state.
        if (isGetContentMode) {
            if (runOnUIAtResume != null) {
                ((Activity) mActivity).runOnUiThread(runOnUIAtResume);
            }
        } else {
            if (mMenuVisibilityListener == null) {
                mMenuVisibilityListener = new MyMenuVisibilityListener();
            }
            if (mActionBar != null) {
                mActionBar.addOnMenuVisibilityListener(mMenuVisibilityListener);

                Drawable drawable = mActivity.getAndroidContext().getResources().getDrawable(R.drawable.ic_ab_back_white_material);
                mActionBar.setIcon(drawable);
            }
            setTitle();
            onUserInteraction();
        }

        // For locked sets, KEY_ALLOW_LOCKED_VIEW must be true at each resume or the page finishes.
        // It is reset to false right away, so every later resume needs a fresh permission.
        if (LGConfig.Feature.FILE_LOCK
                && mMediaSet != null
                && mMediaSet.getSourceType() == 5) {
            setIsPrivateActivity(true);
            if (!getData().getBoolean(KEY_ALLOW_LOCKED_VIEW)) { // after the lock screen
                mFinishMode = true;
                hideDetails();
                mActivity.getStateManager().finishState(this);
            }
            // Reset even when the page is finishing, so a stale true cannot carry over.
            getData().putBoolean(KEY_ALLOW_LOCKED_VIEW, false); // reset for the next lock screen
        }

        // Brings mDeletePath and the set's deletion count back into agreement when they drift
        // while paused.
        if (mMediaSet != null) {
            int count = mMediaSet.getNumberOfDeletions();
            // Deletions in the set without a staged path are cleared.
            if (mDeletePath == null && count > 0) {
                Log.w(TAG, "clear deletion on illegal case");
                mMediaSet.clearDeletion();
            } else if (mDeletePath != null && count <= 0) {
                // A staged path with no deletion in the set is undone, and the undo bar hides
                // without committing.
                Log.w(TAG, "undo delete image on illegal case");
                onUndoDeleteImage();
                mPhotoView.hideUndoBarWithoutDeleting();
            }
        }
        // The file operations paused in onPause resume after the deletion check.
        fileAdapter.resume();
        // With an AppBridge, a plain resume returns to the first picture, the camera preview; a
        // resume after an activity result keeps the current item.
        if (mAppBridge != null && !mHasActivityResult) mPhotoView.resetToFirstPicture();
        mHasActivityResult = false;
        // Schedules the unfreeze that balances the freeze above.
        mHandler.sendEmptyMessageDelayed(MSG_UNFREEZE_GLROOT, UNFREEZE_GLROOT_TIMEOUT);

        // A set that is no longer available, for example on removed storage, finishes the page.
        if (mMediaSet != null && !mMediaSet.isAvailable(mActivity.getAndroidContext())) {
            mActivity.getStateManager().finishState(this);
        } else {
            // The burst player registers for status bar events on every resume and starts playback
            // on the first one only.
            if (isBurstShotPlayer()) {
                if (mStatusBarHelper == null) {
                    mStatusBarHelper = new StatusHelper();
                }
                mStatusBarHelper.create(mActivity.getActivity());
                // mShowBars is set true so the controller can show once playback is interrupted.
                if (!mInitailBurstPlayed) {
                    mShowBars = true;
                    mInitailBurstPlayed = true;
                    mBurstControlView.requestPlay();
                }
            }
        }
    }

    /**
     * Clears the title bar and listeners, undoes rather than commits a pending deletion, reports
     * the locked-view result, and destroys the model before super. The AppBridge is detached after
     * super, then handler messages are cleared.
     */
    @Override
    protected void onDestroy() {
        // clear title bar.
        GalleryActionBar galleryActionBar = mActivity.getGalleryActionBar();
        if (galleryActionBar != null) {
            galleryActionBar.clearPhotoPageTitleBar();
        }

        // The system UI listener is removed here because onCreate may have set it.
        if (mGLRootView != null) {
            mGLRootView.setOnSystemUiVisibilityChangeListener(null);
        }
        mSplitManager.setSplitModeChangedListener(null);
        mSplitManager.setScreenInfoChangedListener(null);

        if (mRotateMenuPopup != null) {
            mRotateMenuPopup.dismiss();
        }

        // Running file operations are stopped and removed before the state is torn down.
        fileAdapter.stopAndRemoveOperation();
        mMenuExecutor.clearDownload();

        mSmartShareManager.destory();

        // A pending deletion is undone, so closing the page never deletes the staged item.
        if (mDeletePath != null) {
            Log.w(TAG, "Prevent to delete image when destroying activity");
            onUndoDeleteImage();
        }

        // Film mode is turned off and focus returns to the GL root so the next state starts from
        // the root.
        if (mGLRootView != null) {
            mPhotoView.setFilmMode(false);
            mGLRootView.setFocusable(true);
            mGLRootView.requestFocus();
        }
        // Locked sets report whether the page closed normally: true unless mFinishMode was set.
        if (mMediaSet != null
                && mMediaSet.getSourceType() == 5) {
            mResultIntent.putExtra(KEY_ALLOW_LOCKED_VIEW, mFinishMode == false ? true : false);
            setStateResult(Activity.RESULT_OK, mResultIntent);
        }
        // The model is destroyed before super.onDestroy.
        if (mModel != null) mModel.destroy();
        super.onDestroy();
        // The bridge is detached after super, and all four screen-nail fields are cleared.
        if (mAppBridge != null) {
            mAppBridge.setServer(null);
            mScreenNailItem.setScreenNail(null);
            mAppBridge.detachScreenNail();
            mAppBridge = null;
            mScreenNailSet = null;
            mScreenNailItem = null;
        }
        // Removes every pending message and callback, so no MSG_ handler runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
        mMenuExecutor.clearDownload();
        if (mShowDetails) {
            hideDetails();
        }
    }

    /**
     * Reports ROOTVIEW when any view under the GL root has focus, ACTIONBAR when the gallery
     * action bar is focused, and UNKNOWN otherwise. It assumes the gallery action bar exists.
     */
    private ActivityState.FocusedView getCurrentFocusedView() {
        ActivityState.FocusedView retFocusedView = ActivityState.FocusedView.UNKNOWN;
        // findFocus returns the root itself or a focused descendant, so any focus under the root
        // counts as ROOTVIEW.
        View focusedView = mGLRootView.findFocus();
        if (focusedView != null) {
            retFocusedView = ActivityState.FocusedView.ROOTVIEW;
        } else if (mActivity.getGalleryActionBar().isFocused()) {
            retFocusedView = ActivityState.FocusedView.ACTIONBAR;
        }
        return retFocusedView;
    }

    /**
     * An inactive page consumes every key. The checks run in order: MENU closes an open menu,
     * selection mode passes through, then G keys, then HOME while smart share plays. Only
     * ACTION_DOWN events reach the switch.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true swallows keys that arrive during pause.
        if (!mIsActive) {
            return true;
        }
        // closeMenuTricky runs for MENU before any other check, and the key is not consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            closeMenuTricky();
        }
        // In selection mode every key is passed on unprocessed.
        if (mSelectionManager.inSelectionMode()) {
            return false;
        }

        if (LGConfig.Feature.FEATURE_USE_G_KEY) {
            if (mPhotoView.processGKeyEventIfNeeded(keyCode, event)) {
                return false;
            }
        }
        // HOME while smart share is playing starts the ongoing notification and does not consume
        // the key.
        if (keyCode == KeyEvent.KEYCODE_HOME && isPlayingSmartShare()) {
            mSmartShareManager.startOnGogingNitification((Activity) mActivity);
            return false;
        }
        ActivityState.FocusedView currentFocusedView = getCurrentFocusedView();
        printKeyCode(keyCode, currentFocusedView);
        // The focused view is logged before the action check.
        if (event.getAction() != KeyEvent.ACTION_DOWN)
            return false;
        switch (keyCode) {
            // Back is consumed unless bars are shown and zoom is off. Example: bars hidden gives
            // true, and onKeyUp then shows them. Bars shown outside zoom gives false, so the back
            // press is not consumed.
            case KeyEvent.KEYCODE_BACK:
                return !(mShowBars && !mIsZoomMode);
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (mIsZoomMode) {
                    mPhotoView.moveZoomedRectByDpad(keyCode);
                    return true;
                }
                // Up and down do nothing until an item is loaded, and GIFs are left alone.
                if (mCurrentPhoto == null) {
                    return false;
                }
                // The MIME type must be exactly "image/gif".
                if ("image/gif".equals(mCurrentPhoto.getMimeType())) {
                    return false;
                }
                mPhotoView.processingKeyEvent(keyCode, event);
                mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                return false;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (mIsZoomMode) {
                    mPhotoView.moveZoomedRectByDpad(keyCode);
                    return true;
                }
                // Left and right navigate only when a view under the root has focus; a focused
                // undo bar keeps them. The click sound plays whether or not navigation ran.
                if (mGLRootView.findFocus() != null) {
                    // With the undo bar focused, the keys are left for moving within the bar.
                    if (isUndoBarFocused()) {
                        return false;
                    }
                    mRootPane.clearAllFocus();
                    mPhotoView.hideUndoBar();
                    mPhotoView.processingKeyEvent(keyCode, event);
                    refreshHidingMessage();
                }

                mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                return false;
            }
            // TAB is passed on while the action bar shows, restarting auto-hide, and swallowed
            // when it is hidden.
            case KeyEvent.KEYCODE_TAB:
                if (mActionBar.isShowing()) {
                    refreshHidingMessage();
                    return false;
                }
                return true;
            // These keys are passed on untouched. MENU is left to onKeyUp.
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                return false;
            default:
                break;
        }

        return false;
    }

    /**
     * Closes the options menu only when this page saw it open, and clears the flag first.
     */
    private void closeMenuTricky() {
        if (mIsMenuOpened) {
            mIsMenuOpened = false;
            mActivity.getActivity().closeOptionsMenu();
        }
    }

    /**
     * Returns true while inactive. For ACTION_UP it handles back, select and menu; every other key
     * goes to PhotoView's G-key processing.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!mIsActive) {
            return true;
        }
        // Keys that did not match a case fall out of the switch to the G-key call below.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                // Back first leaves zoom mode, then shows hidden bars. With bars already shown it
                // returns false and the back press is not consumed.
                case KeyEvent.KEYCODE_BACK:
                    if (mIsZoomMode) {
                        exitZoomMode();
                        return true;
                    }
                    // Pairs with onKeyDown returning true for back while bars are hidden.
                    if (!mShowBars) {
                        showBars();
                        return true;
                    }
                    return false;
                // Center and enter outside zoom stop a running 2D panorama first. Otherwise, when
                // no root-pane component takes the select key, they hide the undo bar and show
                // bars if the image is at minimal scale. In zoom mode the key is only consumed.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (!mIsZoomMode) {
                        if (mPhotoView.is2DPanoramaStarted()) {
                            mPhotoView.end2DPanoramaPlay();
                            showButton(mPanoramaButton);
                            return true;
                        }
                        // The pane gets the select key first, so a focused overlay button wins
                        // over the bar toggle.
                        if (!mRootPane.onSelectKey()) {
                            mPhotoView.hideUndoBar();
                            if (mPhotoView.isAtMinimalScale() && !mShowBars) {
                                showBars();
                                return true;
                            }
                            return false;
                        }
                    }
                    return true;
                // MENU while at minimal scale with bars hidden sets the clean-view flag and shows
                // bars; showBars then posts the MENU key so the menu opens.
                case KeyEvent.KEYCODE_MENU:
                    if (mPhotoView.isAtMinimalScale() && !mShowBars && canShowBars()) {
                        mMemuKeyPressedInCleanView = true;
                        showBars();
                        return true;
                    }
                    return false;
                default:
                    break;
            }
        }
        // G-key processing decides the return value for keys not handled above.
        return mPhotoView.processGKeyEventIfNeeded(keyCode, event);
    }

    /**
     * Accessors the base class uses to reach this page's current item, menu, model, view and
     * storage type.
     */
    @Override
    MediaItem getCurrentMediaItem() {
        return mCurrentPhoto;
    }

    @Override
    Menu getMenu() {
        return mMenu;
    }

    @Override
    PhotoView.Model getModel() {
        return mModel;
    }

    @Override
    void requestInvalidate() {
        mRootPane.invalidate();
    }

    @Override
    PhotoView getPhotoView() {
        return mPhotoView;
    }

    /**
     * Asynchronous on purpose: the update runs from the handler with force true.
     */
    @Override
    void requestUpdateMenu() {
        mHandler.sendEmptyMessage(MSG_UPDATE_MENU);
    }

    @Override
    int getStorageType() {
        return mStorageType;
    }

    /**
     * Shares the item at the given path. DRM type 1 needs share permission (action 1) or a popup
     * explains the refusal; type 2 is refused with a toast. Items with bit 0x80000 use the
     * sharelink action. mMenu must be non-null.
     */
    @Override
    public void onShareImage(Path path, int offset) {
        MediaItem currentItem = (MediaItem) mActivity.getDataManager().getMediaObject(path);

        if (currentItem == null) {
            return;
        }

        // Unprotected items and other protection types go straight to the share path.
        switch (currentItem.getProtectionType()) {
        case 1:
            String filepath = currentItem.getFilePath();
            Context context = mActivity.getAndroidContext();
            if (!DrmProcess.isSupportedDrmAction(context, filepath, 1)) {
                DrmPopup popup = new DrmPopup(context,
                        R.string.sp_protected_file_distribution_not_allowed_NORMAL,
                        filepath);
                popup.showPopup();
                return;
            }
            break;
        // Type 2 items cannot be shared at all.
        case 2:
            Toast.makeText((Activity) mActivity,
                    R.string.sp_protected_not_operation_NORMAL,
                    Toast.LENGTH_SHORT).show();
            return;
        default:
            break;
        }

        int sharedId = R.id.action_share;

        // The operation bits are read from the item, not from the filtered menu mask.
        int cprt = currentItem.getSupportedOperations();
        if ((cprt & 0x80000) != 0) {
            sharedId = R.id.action_sharelink;
        }
        // The menu item for the chosen id is looked up from this page's menu.
        MenuItem item = mMenu.findItem(sharedId);
        // The pick-content action is set to 1 before the executor runs.
        DrmProcess.setPickContentAction(1);
        mSelectionManager.deSelectAll();
        mSelectionManager.toggle(currentItem.getPath());
        mMenuExecutor.onMenuClicked(item, null, sharedId);
    }

    /**
     * A down event cancels auto-hide and hides the undo bar. A single-pointer up reschedules
     * auto-hide. Every event clears pane focus, closes an open menu and returns focus to the GL
     * root.
     */
    @Override
    public void onTouch(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Moves of the pointer change nothing but the focus and menu steps at the end.
        if (action == MotionEvent.ACTION_DOWN) {
            mHandler.removeMessages(MSG_HIDE_BARS);
            mPhotoView.hideUndoBar();
        } else if (action == MotionEvent.ACTION_UP) {
            // Multi-pointer releases do not reschedule auto-hide, so the timer waits for the last
            // finger.
            if (ev.getPointerCount() == 1) {
                sendHidingMessageIfNeeded();
            }
        }
        // Touch always takes focus away from D-pad-focused overlays.
        mRootPane.clearAllFocus();
        closeMenuTricky();
        setFocusToGLRootView();
    }

    @Override
    public void allowFilmMode() {
        mPhotoView.setAllowFilmMode(true);
    }

    /**
     * Starts burst playback. It returns false outside the player. At the end of the sequence it
     * rewinds to 0 first. Example: 10 items at index 9 shows 0 and schedules 0; at index 3 it
     * schedules 3, and the handler then shows 4.
     */
    @Override
    public boolean onPlay() {
        if (!isBurstShotPlayer()) {
            return false;
        }
        Log.i(TAG, "onPlay: player playing.");
        // The screen stays on while playing; onPlayingPaused releases it.
        setKeepScreenOn(true);
        hideBars();
        mModel.setMode(true);
        mPhotoView.setBurstPlayMode(true);

        mIsPlayingImage = true;

        // The rewind happens only with more than one item, so a one-item set just reschedules its
        // own index.
        int totalCount = mMediaSet.getMediaItemCount();
        // mCurrentIndex + 1 >= totalCount means the current item is the last one.
        if (totalCount > 1 && (mCurrentIndex + 1) >= totalCount) {
            // if progress bar is in the end, then set the progress bar to start.
            setPlayImage(0);
            sendPlayMessage(0);
        } else {
            sendPlayMessage(mCurrentIndex);
        }
        return true;
    }

    /**
     * Each step is scheduled 200 ms ahead, which sets the playback rate.
     */
    private void sendPlayMessage(int index) {
        Message playmsg = mHandler.obtainMessage(MSG_PLAY_BURSTSHOT, index);
        mHandler.sendMessageDelayed(playmsg, 200);
    }

    /**
     * Shows the next image and schedules the step after it. Wrapping to 0 shows the first image,
     * then requests an interrupt. Example: 5 items at index 4 gives next 0.
     */
    private void playImage(int currentIndex) {
        mInitailBurstPlayed = true;
        // remove reserved messages on handler
        mHandler.removeMessages(MSG_PLAY_BURSTSHOT);

        // The index past the last item wraps to 0, so one pass ends on the first image.
        int nextIndex = currentIndex + 1;
        if (nextIndex >= mMediaSet.getMediaItemCount()) {
            nextIndex = 0;
        }

        // update current image.
        setPlayImage(nextIndex);

        // set next message.
        sendPlayMessage(nextIndex);

        // if playback reaches end, stop playing.
        if (nextIndex == 0) {
            // The next step is already scheduled at this point, and onPlayingPaused removes
            // pending MSG_PLAY_BURSTSHOT messages.
            onPlayingInterrupt();
            refreshHidingMessage();
        }
    }

    /**
     * Moves the model and controller to one index of the set. A null list only logs; an empty list
     * resets the controller to 0 of 0.
     */
    private void setPlayImage(int index) {
        ArrayList<MediaItem> items = mMediaSet.getMediaItem(index, 1);
        // A null list means the lookup failed, so no position is changed.
        if (items == null) {
            Log.w(TAG, "items is null or size is under 1");
            return;
        }
        // An empty list means the index is past the end.
        if (items.isEmpty()) {
            mBurstControlView.setContentPosition(0, 0);
        } else {
            MediaItem item = items.get(0);
            Log.i(TAG, "playImage: index(" + index + ").");
            Path path = item.getPath();
            mModel.setCurrentPhoto(path, index);
            mBurstControlView.setContentPosition(index, mMediaSet.getMediaItemCount());
        }
    }

    /**
     * Before the first play has happened this does nothing, so early interactions cannot pause a
     * controller that never started.
     */
    public void onPlayingInterrupt() {
        if (mInitailBurstPlayed) {
            mBurstControlView.playInterrupt();
        }
    }

    /**
     * Reads mIsPlayingImage, which onPlay sets and onPlayingPaused clears.
     */
    private boolean isPlayingBustshot() {
        return mIsPlayingImage;
    }

    /**
     * Read by onPhotoChanged, which skips controller updates while true, and by StatusHelper.
     */
    private boolean mIsPlayingImage = false;

    /**
     * Undoes onPlay: screen-on off, model mode false, burst mode off, pending steps removed, and
     * bars shown. It always returns false.
     */
    @Override
    public boolean onPlayingPaused() {
        if (!isBurstShotPlayer()) {
            return false;
        }
        Log.i(TAG, "onPlayingPaused: player paused.");
        setKeepScreenOn(false);
        mModel.setMode(false);
        mPhotoView.setBurstPlayMode(false);

        // Cleared before the pending steps are removed.
        mIsPlayingImage = false;

        mHandler.removeMessages(MSG_PLAY_BURSTSHOT);
        showBars();
        mRootPane.invalidate();
        // The return value is false even when the pause was handled.
        return false;
    }

    /**
     * Announces pause or play, whichever the controller would do next.
     */
    @Override
    public boolean onPlayPauseHovered() {
        int resid = mBurstControlView.isPlaying() ? R.string.sp_talkback_pause_button_NORMAL :
            R.string.sp_takback_play_button_NORMAL;
        mTalkBackHelper.requestTalkBack(mActivity.getResources().getString(resid), 1);
        return true;
    }

    /**
     * Seeking puts the model and view in burst mode, as playback does; onSeekerUp reverts both.
     */
    @Override
    public boolean onSeekerDown() {
        if (!isBurstShotPlayer()) {
            return false;
        }
        mModel.setMode(true);
        mPhotoView.setBurstPlayMode(true);
        return true;
    }

    /**
     * Moves to the seeked index. It returns false when the set has no item there.
     */
    @Override
    public boolean onSeekerMoved(int index) {
        Log.i(TAG, "onSeekerMoved : index : " + index);
        // Asks the set for one item at the index; an empty or null result means the index is out
        // of range.
        ArrayList<MediaItem> item = mMediaSet.getMediaItem(index, 1);
        if (item != null && item.size() >= 1) {
            Path path = item.get(0).getPath();
            mModel.setCurrentPhoto(path, index);
        } else {
            Log.i(TAG, "onSeekerMoved: cannot find index(" + index + ").");
            return false;
        }
        return true;
    }

    /**
     * Releasing the seeker returns the model and view to mode false, the same state as a pause.
     */
    @Override
    public boolean onSeekerUp() {
        if (!isBurstShotPlayer()) {
            return false;
        }
        Log.i(TAG, "onSeekerUp");
        mModel.setMode(false);
        mPhotoView.setBurstPlayMode(false);
        return true;
    }

    /**
     * The burst player shares its whole set. Other pages build a burst filter set around the
     * current photo, which must be non-null. AlbumPage then opens in burst-share select mode for
     * REQUEST_BURST_SHARE.
     */
    @Override
    protected void shareBurstShotImages() {
        MediaSet shareSet = null;
        Bundle data = new Bundle();
        data.putBoolean("lge-burst-share-select", true);

        // The player's own set already holds the burst, so no new set is built.
        if (isBurstShotPlayer()) {
            shareSet = mMediaSet;
        } else {
            // Example: current path "/p" gives "/filter/burstshot/{/p}".
            String setPathString = "/filter/burstshot/{" + mCurrentPhoto.getPath().toString() + "}";
            shareSet = (FilterBurstShotSet) mActivity.getDataManager().getMediaSet(setPathString);
        }

        if (shareSet != null) {
            data.putString("media-path", shareSet.getPath().toString());
        }

        // Without a set, the bundle carries only the select flag.
        mActivity.getStateManager().startStateForResult(AlbumPage.class, REQUEST_BURST_SHARE, data);
    }

    @Override
    public void onPlayInterrupt() {
        onPlayingInterrupt();
    }

    /**
     * A new invisible button each call. Only long-clickable buttons get cameraModeListener; the
     * others get no listener.
     */
    ButtonView getCameraModeButton(int norID, int prsID, boolean longClickable) {
        ButtonView button = new ButtonView(mActivity.getActivity(), norID, prsID, longClickable);
        button.setVisibility(GLView.INVISIBLE);
        // The two multi-image buttons pass false, so they are created without any listener.
        if (longClickable) {
            button.setListener(cameraModeListener);
        }
        return button;
    }

    /**
     * A press on the panorama button starts 2D panorama play and hides the bars and the button.
     * Other buttons open mode-100 items in SphericalViewer, for a result when the item is locked,
     * and play everything else as video. An empty model does nothing.
     */
    ButtonView.Listener cameraModeListener = new ButtonView.Listener() {
        @Override
        public boolean onButtonSelected(ButtonView buttonView) {
            boolean ret = false;
            // The undo bar hides before any action, even on an empty model.
            getPhotoView().hideUndoBar();
            boolean empty = getModel().isEmpty();
            if (!empty) {
                // Identity comparison with mPanoramaButton, which this listener and toggleBars
                // share.
                if (buttonView == mPanoramaButton) {
                    MltHelper.sendMltLog(mActivity.getActivity(),
                            MltHelper.Feature.PLAY_CONTENTS, "2D Panorama");
                    // The play is started through the handler, which waits for the large screen
                    // nail to load.
                    mHandler.sendEmptyMessage(MSG_PLAY_2DPANORAMA);
                    hideBars();
                    mHandler.removeMessages(MSG_HIDE_BARS);
                    mPanoramaButton.hide(0);
                    mIs2DpanoramButtonShow = false;
                    ret = true;
                } else {
                    // A null current item leaves ret false.
                    MediaItem currentMediaItem = getCurrentMediaItem();
                    if (currentMediaItem != null) {
                        // camera mode 100 is a VR panorama
                        if (currentMediaItem.getCameraMode() == 100) {
                            // Source type 5 marks a locked file; the viewer then gets both
                            // locked-view flags and runs for REQUEST_LOCKED_VR_FILE.
                            boolean isLockedFile = false;
                            if (currentMediaItem.getSourceType() == 5) {
                                isLockedFile = true;
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW)
                                    .setDataAndType(currentMediaItem.getContentUri(), currentMediaItem.getMimeType())
                                    .setClass(mActivity.getActivity(), SphericalViewer.class);
                            // A locked item's result returns through onStateResult, which stores
                            // the permission for onResume.
                            if (isLockedFile) {
                                intent.putExtra(KEY_LOCKED_VIEW, true);
                                intent.putExtra(KEY_ALLOW_LOCKED_VIEW, true);
                                ActivityHelper.checkNstartActivityForResult(mActivity.getActivity(),
                                        intent, REQUEST_LOCKED_VR_FILE);
                            } else {
                                ActivityHelper.checkNstartActivity(mActivity.getActivity(), intent);
                            }

                            MltHelper.sendMltLog(mActivity.getActivity(),
                                    MltHelper.Feature.PLAY_CONTENTS, "360 Panorama");
                            ret = true;
                        } else {
                            // Non-VR items go to playVideo, which always returns true.
                            ret = playVideo(currentMediaItem);
                        }
                    }
                }
            }
            return ret;
        }

        @Override
        public void onButtonHovered(ButtonView buttonView) {
            mTalkBackHelper.requestTalkBack(mActivity.getResources().getString(R.string.sp_takback_play_button_NORMAL),
                    1);
        }
    };

    /**
     * Returns false, so initOverlayLayout does not add the favorite button and
     * layoutLeftTopButtons lays out only the push button.
     */
    private boolean isFavoriteSupported() {
        return false;
    }

    /**
     * OTG mount changes force a full menu update, a notify action re-broadcasts the last item, and
     * every other action goes to the base class.
     */
    @Override
    protected void onReceive(String action) {
        if (CommonDefine.ACTION_OTG_UNMOUNT.equals(action) ||
                CommonDefine.ACTION_OTG_MOUNT.equals(action)) {
            updateMenuOperations(true);
        } else if ("com.lge.gallery.intent.action.NOTIFY_MEDIA".equals(action)) {
            // Re-broadcasts the current item as recent content, the same step onPause performs.
            notifyLastMediaItem();
        } else {
            super.onReceive(action);
        }
    }

    /**
     * Broadcasts the current item's content URI as recent content, flagged as video when the media
     * type is 4. Nothing is sent before an item loads.
     */
    private void notifyLastMediaItem() {
        MediaItem item = mCurrentPhoto;
        if (item == null) {
            Log.d(TAG, "notifyLastMediaItem() - Current photo is not loaded yet.");
            return;
        }

        // media type 4 is a video
        boolean isVideo = (item.getMediaType() == 4);
        // The broadcast carries only the URI and the video flag.
        IntentHelper.sendBroadcastRecentContent(mActivity.getAndroidContext(), item.getContentUri(), isVideo);
    }

    /**
     * Outside the burst player, with the feature on, the player button state updates; the argument
     * decides visibility.
     */
    private void updateBurstShotPlayerButtonStateIfNeeded(boolean allow) {
        if (LGConfig.Feature.SUPPORT_BURSTSHOT_PLAYER &&
                !mIsBurstShotPlayer) {
            updateBurstShotPlayerButtonState(allow);
        }
    }

    /**
     * Hides the controller only in the burst player; elsewhere no controller exists.
     */
    private void hideBurstShotPlayerUiIfNeeded() {
        if (LGConfig.Feature.SUPPORT_BURSTSHOT_PLAYER &&
                isBurstShotPlayer()) {
            if (mBurstControlView != null) {
                mBurstControlView.hide();
            }
        }
    }

    /**
     * Pauses burst playback when the status bar expands during play and resumes it on collapse
     * only when this helper did the pausing.
     */
    private class StatusHelper extends StatusBarHelper {
        /**
         * Remembers a pause made by this helper, so a user's own pause is not undone when the
         * status bar collapses.
         */
        private boolean mPausedByStatusBar = false;
        @Override
        protected void onReceiveStatusBarEvent(StatusBarHelper.StatusBarEvent event) {
            switch (event) {
            // A status bar opened while stopped does not set the flag, so collapsing it does not
            // start playback.
            case STATUSBAR_EXPANDED:
                if (isPlayingBustshot()) {
                    mPausedByStatusBar = true;
                    mBurstControlView.playInterrupt();
                }
                break;
            // The flag is cleared before play is requested.
            case STATUSBAR_COLLAPSED:
                if (mPausedByStatusBar) {
                    mPausedByStatusBar = false;
                    mBurstControlView.requestPlay();
                }
                break;
            default :
                Log.d(TAG, "onReceiveStatusBarEvent: check the event : " + event);
                break;
            }
        }
    }

    /**
     * Reposts MSG_PLAY_2DPANORAMA after 200 ms; the handler repeats this until the large screen
     * nail is loaded.
     */
    private void send2DPanoramaPlayMessage() {
        Message playmsg = mHandler.obtainMessage(MSG_PLAY_2DPANORAMA);
        mHandler.sendMessageDelayed(playmsg, 200);
    }

    /**
     * Shows the centered play button only for media type 4. A button not yet created stays
     * untouched until addVideoPlayButton calls here.
     */
    void updateVideoPlayButtonState() {
        if (mVideoPlayButton == null) {
            return;
        }
        MediaItem currentMediaItem = getCurrentMediaItem();
        if (currentMediaItem != null &&
                currentMediaItem.getMediaType() == 4) {
            mVideoPlayButton.show();
        } else {
            mVideoPlayButton.hide(0);
        }
    }

    /**
     * Only a change of orientation triggers a relayout, and it also ends a running 2D panorama and
     * brings its button back.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Other configuration changes reach the base class only.
        if (config.orientation != mOrientation) {

            // change layout
            mRootPane.requestLayout();

            mOrientation = config.orientation;

            // A running 2D panorama is stopped, because its layout does not survive the rotation.
            if (mPhotoView.is2DPanoramaStarted()) {
                mPhotoView.end2DPanoramaPlay();
                showButton(mPanoramaButton);
            }
        }
    }

    /**
     * Soft keys are rebuilt after the base class sets up its UI components.
     */
    @Override
    protected void onSetUIComponents() {
        super.onSetUIComponents();
        updateSoftKey();
    }

    /**
     * Root GL view holding PhotoView and every overlay. Its onLayout places them all from the
     * current bar sizes and modes, so a new overlay needs a matching layout step here.
     */
    private final FocusableGLView mRootPane = new FocusableGLView() {
        // Navigation and status bar sizes cached at the last layout and reused by the helper
        // methods below.
        private int mNavBarHeight;
        private int mNavBarWidth;
        private int mStatusBarHeight;

        @Override
        protected void render(GLCanvas canvas) {
            super.render(canvas);
        }

        @Override
        protected boolean onHoverEvent(MotionEvent event) {
            // On hover cancel the undo bar's hover state is cleared before normal hover handling.
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                mPhotoView.getUndoBar().setHover(false);
            }
            return super.onHoverEvent(event);
        }

        @Override
        protected void renderBackground(GLCanvas view) {
            // Clears the buffer before each frame.
            view.clearBuffer();
        }

        @Override
        protected void onLayout(
                boolean changed, int left, int top, int right, int bottom) {
            // PhotoView always fills the whole pane; the overlays are placed on top of it.
            mPhotoView.layout(0, 0, right - left, bottom - top);

            // Outside split mode, with a navigation bar: portrait reserves its height at the
            // bottom; landscape reserves it as height on tablets and as width on phones. TalkBack
            // touch exploration on SDK 19 or later reserves nothing.
            if (!mSplitManager.isSplitMode() &&
                NavigationBarHelper.hasNavigationBar()) {
                boolean isPortrait = isPortrait();
                boolean isTalkBack = false;
                // The TalkBack check runs only on SDK level 19 or later; below that isTalkBack
                // stays false.
                if (19 <= LGConfig.Sdk.VERSION_2) {
                    isTalkBack = mActivity.getTalkBackHelper().isTouchExplorationEnabled();
                }
                // Example: portrait phone with a 144-pixel bar gives mNavBarHeight 144 and
                // mNavBarWidth 0; a landscape phone gives 0 and 144.
                if (isPortrait) {
                    mNavBarHeight = isTalkBack ? 0 :
                        NavigationBarHelper.getNavigationBarHeight(mActivity.getAndroidContext());
                    mNavBarWidth = 0;
                } else {
                    // Tablets keep the bar at the bottom in landscape, so the width value is used
                    // as height.
                    int naviBarwidth = isTalkBack ? 0 :
                        NavigationBarHelper.getNavigationBarWidth(mActivity.getAndroidContext());
                    mNavBarHeight = LGConfig.Feature.IS_TABLET ? naviBarwidth : 0;
                    mNavBarWidth = LGConfig.Feature.IS_TABLET ? 0 : naviBarwidth;
                }
            } else {
                mNavBarHeight = 0;
                mNavBarWidth = 0;
            }

            // The status bar height is updated only when a positive value is read, so the last
            // good value is kept otherwise.
            int statusbarHeight = GalleryUtils.getRealStatusBarHeight();
            if (statusbarHeight > 0) {
                mStatusBarHeight = statusbarHeight;
            }

            // Film strip height is 0, so the geo button's position depends only on its own height
            // and the navigation bar.
            int filmStripHeight = 0;
            int w = right - left;

            // The geo button sits at the bottom, above the navigation bar. Example: a 1920 pane
            // with a 100 button and a 144 bar puts its top at 1676.
            if (LGConfig.Feature.SHOW_ADDRESS) {
                ButtonView geoButton = getGeoEditButton();
                if (geoButton != null) {
                    // h is the top edge of the geo button.
                    int h = bottom - top - filmStripHeight - geoButton.getHeight() - mNavBarHeight;

                    if (LGConfig.Feature.PREVENT_SHOW_LOCATION) {
                        layoutButtonView(geoButton, left, h, w, bottom, true, false);
                    } else {
                        geoButton.layout(0, h, w - mNavBarWidth, h + geoButton.getHeight());
                    }
                }
            }

            // video play button
            ButtonView videoPlayButton = getVideoPlayButton();
            // Centers the play button. Example: a 1080x1920 pane and a 200x200 button give (440,
            // 860, 640, 1060).
            int cx = (right - left) / 2;
            int cy = (bottom - top) / 2;
            int iw = videoPlayButton.getWidth();
            int ih = videoPlayButton.getHeight();
            videoPlayButton.layout(cx - iw / 2, cy - ih / 2, cx + iw / 2, cy + ih / 2);

            // burstshot player button
            if (LGConfig.Feature.SUPPORT_BURSTSHOT_PLAYER) {
                // Placed at the top end corner below the action bar, the same slot as the Dng and
                // camera mode buttons.
                ButtonView burstshotPlayerButton = getBurstShotPlayerButton();
                layoutButtonView(burstshotPlayerButton, left, top, right, bottom, false, true);
            }

            // Favorite and push buttons go at the top start corner.
            layoutLeftTopButtons(left, top, right, bottom);

            if (mIsSupportedDng) {
                ButtonView dngButton = getDngButton();
                layoutButtonView(dngButton, left, top, right, bottom, false, true);
            }

            if (mIsSupportCameraMode) {
                // Each condition creates the button on first use and stores it;
                // getCameraModeButton always returns an object, so the branch always lays it out.
                // addCameraModeButton uses the same pattern, so whichever runs first creates the
                // button.
                if (mPanoramaButton != null
                        || (mPanoramaButton = getCameraModeButton(R.drawable.ic_panorama_nor,
                                R.drawable.ic_panorama_pre, true)) != null) {
                    layoutButtonView(mPanoramaButton, left, top, right, bottom, false, true);
                }

                if (mMultiViewImageButton != null
                        || (mMultiViewImageButton = getCameraModeButton(R.drawable.ic_multishot,
                                R.drawable.ic_multishot, false)) != null) {
                    layoutButtonView(mMultiViewImageButton, left, top, right, bottom, false, true);
                }
                if (mMultiViewVideoButton != null
                        || (mMultiViewVideoButton = getCameraModeButton(R.drawable.ic_multiview_nor,
                                R.drawable.ic_multiview_pre, true)) != null) {
                    layoutButtonView(mMultiViewVideoButton, left, top, right, bottom, false, true);
                }
                if (mSlowMotionButton != null
                        || (mSlowMotionButton = getCameraModeButton(R.drawable.ic_slomo_nor,
                                R.drawable.ic_slomo_pre, true)) != null) {
                    layoutButtonView(mSlowMotionButton, left, top, right, bottom, false, true);
                }

                // snapshot button
                if (mSnapShotButton != null
                        || (mSnapShotButton = getCameraModeButton(R.drawable.ic_snapmovie_nor,
                                R.drawable.ic_snapmovie_pre, true)) != null) {
                    layoutButtonView(mSnapShotButton, left, top, right, bottom, false, true);
                }

                // timelapse button
                if (mTimeLapseButton != null
                        || (mTimeLapseButton = getCameraModeButton(R.drawable.ic_timelapse_nor,
                                R.drawable.ic_timelapse_pre, true)) != null) {
                    layoutButtonView(mTimeLapseButton, left, top, right, bottom, false, true);
                }

                if (mPopoutVideoButton != null
                        || (mPopoutVideoButton = getCameraModeButton(R.drawable.ic_popout_nor,
                                R.drawable.ic_popout_pre, true)) != null) {
                    layoutButtonView(mPopoutVideoButton, left, top, right, bottom, false, true);
                }

                if (mPopoutImageButton != null
                        || (mPopoutImageButton = getCameraModeButton(R.drawable.ic_pop,
                                R.drawable.ic_pop, false)) != null) {
                    layoutButtonView(mPopoutImageButton, left, top, right, bottom, false, true);
                }

                if (LGConfig.Feature.VR_PANORAMA &&
                        (mVRPanoramaButton != null
                                || (mVRPanoramaButton = getCameraModeButton(R.drawable.ic_vr_panorama_nor,
                                        R.drawable.ic_vr_panorama_pre, true)) != null)) {
                    layoutButtonView(mVRPanoramaButton, left, top, right, bottom, false, true);
                }
            }

            // The controller spans the bottom, above the navigation bar. Example: a 1920 pane, 200
            // controller and 144 bar place it from 1576 to 1776.
            if (isBurstShotPlayer() && mBurstControlView != null) {
                mBurstControlView.layout(left, bottom - top
                        - mBurstControlView.getControllerHeight() - mNavBarHeight, right
                        - left - mNavBarWidth, bottom - top - mNavBarHeight);
            }

            // Details are laid out below the action bar, or from the top when there is no action
            // bar.
            if (mShowDetails) {
                mDetailsHelper.layout(left, mActionBar != null ?
                        mActionBar.getHeight() : 0, right, bottom);
            }
            // The undo bar gets the pane height minus the navigation bar as its bottom bound.
            layoutUndoBar(left, top, right, bottom - top - mNavBarHeight);
        }

        // favorite and push buttons at the start of the top
        private void layoutLeftTopButtons(int left, int top, int right, int bottom) {
            // Push takes the start slot; when favorite is shown, push shifts right by the favorite
            // button's width.
            boolean isPushSupported = mSmartShareManager.isInitialized();
            boolean isFavoriteSupported = isFavoriteSupported() && (!isPlayingSmartShare());
            MediaItem currentMediaItem = getCurrentMediaItem();
            if (currentMediaItem != null) {
                // The item-specific favorite check runs only when an item is loaded.
                isFavoriteSupported = (isFavoriteSupported &&
                        isFavoriteSupported(currentMediaItem));
            }

            // layoutButtonView places the button at the start edge; the next button then starts
            // after its width.
            if (isFavoriteSupported) {
                CheckButtonView favoriteButton = getFavoriteButton();
                layoutButtonView(favoriteButton, left, top, right, bottom, true, true);
                // left moves by the favorite width, so push sits next to it. In right-to-left
                // layouts layoutButtonView computes from the right edge and ignores left.
                left += favoriteButton.getWidth();
            }

            if (isPushSupported) {
                CheckButtonView pushButton = getPushButton();
                layoutButtonView(pushButton, left, top, right, bottom, true, true);
            }
        }

        // The undo bar's bottom edge sits on the top of an anchor: the burst controller in the
        // player, otherwise the geo button, then the film strip. With no anchor, a
        // geo_tag_info_height gap is left.
        private void layoutUndoBar(int left, int top, int right, int bottom) {
            // Anchor choice: burst controller in the player, otherwise the geo edit button; null
            // falls through to the film strip on the next line.
            GLView referView = isBurstShotPlayer() ? mBurstControlView : mGeoEditButton;
            referView = (referView == null) ? mFilmStripView : referView;
            // The anchor's bounds top becomes the bar's bottom, so the bar stays above whatever
            // overlay sits at the bottom.
            if (referView != null) {
                Rect anchor = referView.bounds();
                bottom = anchor.top;
            } else {
                // The fallback leaves the same gap the geo info row would take.
                bottom = bottom - mActivity.getResources().getDimensionPixelSize(R.dimen.geo_tag_info_height);
            }
            UndoBarView undoBar = mPhotoView.getUndoBar();
            int barHeight = undoBar.getHeight();
            int margin = 0;
            // The bar spans from the left edge to the right edge minus the navigation bar width,
            // with a zero margin.
            undoBar.layout(margin, bottom - barHeight, right - mNavBarWidth, bottom);
        }

        // Places a button at the start or end edge, offset by a margin, and at the top below the
        // action bar or at top. R2L swaps the sides. Outside split mode it moves down by the
        // status bar height. Null buttons are skipped.
        private void layoutButtonView(ButtonView buttonView, int left, int top, int right,
                                      int bottom, boolean isStart, boolean isTop) {
            if (buttonView == null) {
                return;
            }
            // vr_panorama_offset supplies the horizontal margin for every button, and it is added
            // to the action bar height for the top margin.
            int buttonLeftMargin = mApplication.getResources().getDimensionPixelSize(R.dimen.vr_panorama_offset);
            // The top margin clears the action bar.
            int buttonTopMargin = GalleryActionBar.getRealHeight(mActivity.getAndroidContext()) + buttonLeftMargin;
            int buttonLeft = 0;
            // Example: left-to-right, end edge, width 1080, margin 20, button 100 and no
            // navigation width give left 960; isStart gives 20.
            if (isStart) {
                buttonLeft = mR2L ? (right - left - buttonLeftMargin - buttonView.getWidth() - mNavBarWidth)
                        : (left + buttonLeftMargin);
            } else {
                buttonLeft = mR2L ? (left + buttonLeftMargin)
                        : (right - left - buttonLeftMargin - buttonView.getWidth() - mNavBarWidth);
            }
            // With isTop false the button sits at top without the action bar margin; the status
            // bar offset below still applies.
            int buttonTop = isTop ? top + buttonTopMargin : top;
            // In split mode the status bar height is not added.
            if (!mSplitManager.isSplitMode()) {
                buttonTop += mStatusBarHeight;
            }
            buttonView.layout(buttonLeft, buttonTop, buttonLeft + buttonView.getWidth(),
                              buttonTop + buttonView.getHeight());
        }
    };

    /**
     * Builds the overlay buttons once the GL root exists and adds them to the root pane. Floating
     * launches and the burst player return early without setting mIsOverlayInitialized, so later
     * load callbacks call again.
     */
    private void initOverlayLayout() {
        GLRoot root = mActivity.getGLRoot();
        // The early return leaves mIsOverlayInitialized false, so onLoadingStarted and
        // onPhotoAvailable call here again.
        if (root == null || mIsSupportFloating || isBurstShotPlayer()) {
            Log.i(TAG, "initFilmStripView: FilmStrip is not allowed in invalid GLRoot or Floating or Burstshot. returned.");
            return;
        }

        // initFilmStripView has an empty body.
        initFilmStripView();

        if (LGConfig.Feature.SHOW_ADDRESS) {
            ButtonView geoEditButton = getGeoEditButton();
            // The geo button takes focus value 990, the same as the burst controller, and its
            // state follows mShowBars right away.
            mRootPane.addFocusableComponent(geoEditButton, 990);
            updateGeoEditButtonState(mShowBars);
        }

        if (mIsSupportedDng) {
            mRootPane.addComponent(getDngButton());
            updateDngButtonState(mShowBars);
        }

        // Play and camera mode buttons are added after the geo and Dng buttons, so they sit above
        // them in the pane.
        addVideoPlayButton();
        addCameraModeButton();

        // Outside the burst player the player button is added when it exists, and its state is set
        // even if it does not.
        if (LGConfig.Feature.SUPPORT_BURSTSHOT_PLAYER) {
            if (!mIsBurstShotPlayer) {
                ButtonView burstShotPlayButton = getBurstShotPlayerButton();
                if (burstShotPlayButton != null) {
                    mRootPane.addFocusableComponent(burstShotPlayButton, 90);
                }
                updateBurstShotPlayerButtonState(mShowBars);
            }
        }

        // isFavoriteSupported returns false, so this block does not run.
        if (isFavoriteSupported()) {
            CheckButtonView favoriteButton = getFavoriteButton();
            if (favoriteButton != null) {
                mRootPane.addFocusableComponent(favoriteButton, 10);
            }
            updateFavoriteButtonState(mShowBars);
        }

        // The push button is added only when smart share initialized in onCreate.
        if (mSmartShareManager.isInitialized()) {
            CheckButtonView pushButton = getPushButton();
            mRootPane.addFocusableComponent(pushButton, 20);
        }
        // A relayout places the newly added buttons before they can be drawn.
        mRootPane.requestLayout();

        resumeFilmStripView();
        // Set last, so a failure above leaves the flag false and initialization can run again.
        mIsOverlayInitialized = true;
    }

    private void initFilmStripView() {

    }

    /**
     * True only when the undo bar exists, is visible and holds focus; the D-pad handler uses this
     * to keep left and right for the bar.
     */
    private boolean isUndoBarFocused() {
        UndoBarView undoBar = mPhotoView.getUndoBar();
        return ((undoBar != null)
                && (undoBar.getVisibility() == GLView.VISIBLE) && undoBar.isFocused());
    }

    /**
     * Only the hidden case is handled; setFilmStripViewVisibility has an empty body.
     */
    private void resumeFilmStripView() {
        if (!mShowBars) {
            setFilmStripViewVisibility(GLView.INVISIBLE);
        }
    }

    private void setFilmStripViewVisibility(int visibility) {
        // do nothing
    }

    /**
     * Creates the play button if needed, adds it with focus value 490, and sets its visibility
     * from the current item.
     */
    private void addVideoPlayButton() {
        ButtonView button = getVideoPlayButton();
        mRootPane.addFocusableComponent(button, 490);
        updateVideoPlayButtonState();
    }

    /**
     * Adds each camera mode button to the root pane, creating it on first use with the same
     * pattern onLayout uses. The two multi-image buttons are added as plain components, the others
     * as focusable.
     */
    private void addCameraModeButton() {
        if (mIsSupportCameraMode) {
            // getCameraModeButton always returns a button, so each condition holds.
            if (mPanoramaButton != null || (mPanoramaButton = getCameraModeButton(R.drawable.ic_panorama_nor,
                            R.drawable.ic_panorama_pre, true)) != null) {
                mRootPane.addFocusableComponent(mPanoramaButton, 90);
            }
            // Added with addComponent rather than addFocusableComponent.
            if (mMultiViewImageButton != null
                    || (mMultiViewImageButton = getCameraModeButton(R.drawable.ic_multishot,
                            R.drawable.ic_multishot, false)) != null) {
                mRootPane.addComponent(mMultiViewImageButton);
            }

            if (mMultiViewVideoButton != null
                    || (mMultiViewVideoButton = getCameraModeButton(R.drawable.ic_multiview_nor,
                            R.drawable.ic_multiview_pre, true)) != null) {
                mRootPane.addFocusableComponent(mMultiViewVideoButton, 90);
            }

            if (mSlowMotionButton != null
                    || (mSlowMotionButton = getCameraModeButton(R.drawable.ic_slomo_nor,
                            R.drawable.ic_slomo_pre, true)) != null) {
                mRootPane.addFocusableComponent(mSlowMotionButton, 90);
            }
            // snapshot button
            if (mSnapShotButton != null
                    || (mSnapShotButton = getCameraModeButton(R.drawable.ic_snapmovie_nor,
                            R.drawable.ic_snapmovie_pre, true)) != null) {
                mRootPane.addFocusableComponent(mSnapShotButton, 90);
            }
            // timelapse button
            if (mTimeLapseButton != null
                    || (mTimeLapseButton = getCameraModeButton(R.drawable.ic_timelapse_nor,
                            R.drawable.ic_timelapse_pre, true)) != null) {
                mRootPane.addFocusableComponent(mTimeLapseButton, 90);
            }
            if (LGConfig.Feature.VR_PANORAMA &&
                    (mVRPanoramaButton != null
                            || (mVRPanoramaButton = getCameraModeButton(R.drawable.ic_vr_panorama_nor,
                                    R.drawable.ic_vr_panorama_pre, true)) != null)) {
                mRootPane.addFocusableComponent(mVRPanoramaButton, 90);
            }
            if (mPopoutVideoButton != null
                    || (mPopoutVideoButton = getCameraModeButton(R.drawable.ic_popout_nor,
                            R.drawable.ic_popout_pre, true)) != null) {
                mRootPane.addFocusableComponent(mPopoutVideoButton, 90);
            }

            if (mPopoutImageButton != null
                    || (mPopoutImageButton = getCameraModeButton(R.drawable.ic_pop,
                            R.drawable.ic_pop, false)) != null) {
                mRootPane.addComponent(mPopoutImageButton);
            }

            // The state is applied once after all buttons are added, using the current mShowBars.
            updateCameraModeButtonState(mShowBars);
        }
    }

    /**
     * Shares one item through a chooser. DRM types 1 and 2 both need share permission (action 1);
     * refusal shows a popup and stops.
     */
    private void shareItem(MediaItem currentPhoto) {
        if (currentPhoto == null) {
            return;
        }

        Activity activity = mActivity.getActivity();

        // Both protection types go through DrmProcess here, unlike onShareImage, which refuses
        // type 2 outright.
        if (currentPhoto.getProtectionType() == 1
                || currentPhoto.getProtectionType() == 2) {
            DrmProcess.setPickContentAction(1);
            String filepath = currentPhoto.getFilePath();
            if (!DrmProcess.isSupportedDrmAction(activity, filepath, 1)) {
                DrmPopup popup = new DrmPopup(activity,
                        R.string.sp_protected_file_distribution_not_allowed_NORMAL,
                        filepath);
                popup.showPopup();
                return;
            }
        }

        // A plain ACTION_SEND carrying the content URI as EXTRA_STREAM and the item's MIME type.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, currentPhoto.getContentUri());
        intent.setType(currentPhoto.getMimeType());
        GalleryShareActionProvier.startChooser(activity, intent, activity.getString(R.string.share));
    }

    /**
     * Starts a rename through RenameManager registered with fileAdapter. The source name comes
     * from the content URI, and the target path is null. The completion callback only logs.
     */
    private void renameItem(MediaItem currentPhoto) {
        if (currentPhoto == null) {
            return;
        }
        // The pick-content action is set to 99 before the rename starts.
        DrmProcess.setPickContentAction(99);

        RenameManager ru = new RenameManager(
                (Activity) mActivity,
                new UiStateAdapter(mActivity.getGLRoot()),
                new DataStateAdapter(DataManager.LOCK),
                new FileOperationCompleteListener() {
                    @Override
                    public void FileOperationCompleted(boolean isChanged, int methodCalled,
                            int indexinSet) {
                        if (isChanged) {
                            Log.e(TAG, "Rename done");
                        } else {
                            Log.e(TAG, "Something's wrong while rename");
                        }
                    }
                });
        fileAdapter.addFileOperation(ru);
        Uri fUri = currentPhoto.getContentUri();
        String fPath = DBUtil.getFilenameFromContentUri((Context) mActivity, fUri);
        // The target path passed to doOperation is null.
        String toPath = null;
        ru.doOperation(fUri, fPath, toPath, false);
    }

    /**
     * Starts the internal slideshow directly, skipping the settings activity the menu path may
     * open. It does nothing when canDoSlideShow refuses.
     */
    private void slideshowItem(MediaItem currentPhoto) {
        if (currentPhoto == null || !canDoSlideShow()) {
            return;
        }

        // Bars hide before the state switch.
        hideBars();
        Bundle data = new Bundle();
        data.putString("media-set-path", mMediaSet.getPath().toString());
        data.putString("media-item-path", currentPhoto.getPath().toString());
        data.putInt("photo-index", mModel.getCurrentIndex());
        mActivity.getStateManager().startStateForResult(
                    SlideshowPage.class, REQUEST_SLIDESHOW, data);
    }

    /**
     * Saves the temporary rotation to the file, only while in the rotate editor. When the
     * operation completes, successful or not, it finishes this page on the UI thread.
     */
    private void rotateItem(MediaItem currentPhoto, int degree) {
        GalleryActivity activity = mActivity;
        // The log message names only the activity, but any of the three conditions can trigger
        // this return.
        if (activity == null || currentPhoto == null || !mIsRotateEditor) {
            Log.e(TAG, "Something's wrong while rotating : activity is null");
            return;
        }
        // The pick-content action is set to 99 before the rotation, as in renameItem.
        DrmProcess.setPickContentAction(99);
        RotationManager rm = new RotationManager(
                (Activity) activity,
                new UiStateAdapter(activity.getGLRoot()),
                new DataStateAdapter(DataManager.LOCK),
                new FileOperationCompleteListener() {
                    @Override
                    public void FileOperationCompleted(boolean isChanged, int methodCalled,
                            int indexinSet) {
                        if (isChanged) {
                            Log.e(TAG, "rotate done");
                        } else {
                            Log.e(TAG, "Something's wrong while rotating");
                        }
                        // The completion callback may run off the UI thread, so finishing is
                        // posted with runOnUiThread.
                        mActivity.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.getStateManager().finishState(PhotoPage.this);
                            }
                        });
                    }
                });
        fileAdapter.addFileOperation(rm);
        ArrayList<Path> rotateItem = new ArrayList<Path>();
        rotateItem.add(currentPhoto.getPath());
        rm.rotate(rotateItem, activity.getDataManager(), degree);
    }

    /**
     * mIsZoomMinMax records which zoom entry was used, so onResume can re-enter the same mode.
     */
    private void enterZoomMode() {
        mIsZoomMode = true;

        //this value is using only when device is rotated
        mIsZoomMinMax = 2;
        mSoftKeyManager.setPhotoPageZoomModeSoftKey(this);
    }

    /**
     * Value 1 marks max zoom.
     */
    private void enterZoomMaxMode() {
        mIsZoomMode = true;

        //this value is using only when device is rotated
        mIsZoomMinMax = 1;
        mSoftKeyManager.setPhotoPageZoomMaxModeSoftKey(this);
    }

    /**
     * Enters min zoom only when AlbumPage.isFileReadable returns non-null; otherwise it shows a
     * cannot-read toast and zoom stays off.
     */
    private void enterZoomMinMode() {
        final Context context = mActivity.getAndroidContext();
        MediaItem currentPhoto = getCurrentMediaItem();
        if (currentPhoto == null) {
            return;
        }

        // A null check result means the file cannot be read.
        if (AlbumPage.isFileReadable(context, currentPhoto) == null) {
            Toast.makeText(context, R.string.sp_cannot_read_contents_NORMAL, Toast.LENGTH_SHORT).show();
        } else {
            mIsZoomMode = true;
            //this value is using only when device is rotated
            mIsZoomMinMax = 0;
            mSoftKeyManager.setPhotoPageZoomMinModeSoftKey(this);
        }
    }

    /**
     * Leaving zoom resets PhotoView's zoom level, restores default soft keys, then lets
     * updateSoftKey pick the keys for the current mode.
     */
    private void exitZoomMode() {
        mIsZoomMode = false;
        mPhotoView.resetCurrentZoomLevel();
        mSoftKeyManager.setPhotoPageDefaultSoftKey(this, mActivity.isSecureMode());
        updateSoftKey();
    }

    /**
     * Opens a chooser for ACTION_ATTACH_DATA with read permission on the item's URI. Any Throwable
     * from the launch is logged and shown as an activity-not-found toast.
     */
    private void setAsItem(MediaItem currentPhoto) {
        if (currentPhoto == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        String mimeType = currentPhoto.getMimeType();
        intent.setDataAndType(currentPhoto.getContentUri(), mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Activity activity = (Activity) mActivity;
        // Throwable is caught rather than only ActivityNotFoundException.
        try {
            activity.startActivity(Intent.createChooser(intent,
                    activity.getString(R.string.sp_set_image_as_SHORT)));
        } catch (Throwable t) {
            Log.w(TAG, "fail to start activity", t);
            Toast.makeText(activity,
                    activity.getString(R.string.activity_not_found),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers rotate, crop and filter. The click handler reads the current item when clicked, so it
     * acts on whatever is shown then, and dismisses the dialog after acting.
     */
    private void editItem() {
        Context context = mActivity.getAndroidContext();
        int pos = 0;
        // The array size, 3, matches the three entries and the ROTATE, CROP and FILTER indices.
        CharSequence[] items = new CharSequence[3];
        items[pos++] = context.getString(R.string.rotate);
        items[pos++] = context.getString(R.string.crop_action);
        items[pos++] = context.getString(R.string.sp_fp_filter_SHORT);

        // setNeutralButton gets a null listener.
        new BasicAlertDialog.Builder(context)
            .setTitle(R.string.edit)
            .setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MediaItem currentPhoto = getCurrentMediaItem();
                    if (currentPhoto == null) {
                        return;
                    }
                    switch (which) {
                        case ROTATE:
                            startRotateEditor(
                                    currentPhoto, currentPhoto.getPath().toString());
                            break;
                        case CROP:
                            cropItem(currentPhoto);
                            break;
                        case FILTER:
                            mMenuExecutor.startEditForImage(mActivity.getActivity(),
                                    currentPhoto, REQUEST_EDIT);
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            }, true)
            .setNeutralButton(R.string.sp_select_NORMAL, null)
            .create()
            .show();
    }

    /**
     * Same crop launch as the menu path, with the result handled as REQUEST_CROP.
     */
    private void cropItem(MediaItem currentPhoto) {
        if (currentPhoto == null) {
            return;
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setClass(mActivity.getActivity(), CropImage.class);
        intent.setData(currentPhoto.getContentUri());
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ActivityHelper.checkNstartActivityForResult(
                mActivity.getActivity(), intent, REQUEST_CROP);
    }

    /**
     * This overload opens DetailsActivity for the item's path. showDetails(int) shows the in-page
     * panel instead.
     */
    private void showDetails(MediaItem currentPhoto) {
        if (currentPhoto != null) {
            Intent intent = new Intent(mActivity.getActivity(),
                    DetailsActivity.class);
            intent.putExtra("key-media-path", currentPhoto.getPath().toString());
            mActivity.getActivity().startActivity(intent);
        }
    }

    /**
     * Outside picker mode this returns true without doing anything. In picker mode, with nothing
     * selected it returns false; with a selection in mode -1 it returns the selection as the
     * result.
     */
    private boolean selectItem() {
        boolean enabled = true;
        if (isGetContentMode) {
            // Modes other than -1 leave the selection unreturned but still report true.
            if (mSelectionManager.getSelectedCount() != 0) {
                int mode = mSelectionManager.getSelectionMode();
                switch (mode) {
                    case -1: // single selection
                        setAndReturnResult(mSelectionManager);
                        break;
                    default:
                        break;
                }
            } else {
                enabled = false;
            }
        }
        return enabled;
    }

    /**
     * Handles soft key actions only when a photo is current, the page is active and bars are
     * shown; otherwise it returns false. Listed ids return true except select, which returns
     * selectItem's result. Unknown ids return false.
     */
    @Override
    public boolean onAction(ActionItem item) {
        boolean enabled = false;
        int id = item.getId();
        MediaItem currentPhoto = getCurrentMediaItem();

        // Soft keys are ignored while bars are hidden, so hidden keys cannot fire.
        if (currentPhoto == null || !mIsActive || !mShowBars) {
            return enabled;
        }

        switch (id) {
        case R.id.action_soft_camera:
            mActivity.getActivity().finish();
            break;
        case R.id.action_soft_cancel:
            onBackPressed();
            break;
        case R.id.action_soft_left:
            // Left and right change only the temporary rotation by 90 degrees; nothing is saved
            // until the save key in rotate editor mode.
            mPhotoView.setCurrentTempRotation(mPhotoView.getCurrentTempRotation() - 90);
            break;
        case R.id.action_soft_right:
            mPhotoView.setCurrentTempRotation(mPhotoView.getCurrentTempRotation() + 90);
            break;
        case R.id.action_soft_save:
            // Save writes the rotation only in the rotate editor; elsewhere it just reports
            // handled.
            if (mIsRotateEditor) {
                rotateItem(currentPhoto, mPhotoView.getCurrentTempRotation());
            }
            break;
        case R.id.action_soft_gallery:
            onBackPressed();
            break;
        case R.id.action_soft_next:
            break;
        case R.id.action_soft_ok:
            // OK acts as back only for URI media.
            if (mIsUriMedia) {
                onBackPressed();
            }
            break;
        case R.id.action_soft_option:
            OptionMenuHelper.showOptionMenu(mActivity.getActivity(),
                    1, currentPhoto, PhotoPage.this);
            break;
        case R.id.action_soft_play:
            playVideo(currentPhoto);
            break;
        case R.id.action_soft_previous:
            break;
        case R.id.action_soft_delete:
            deleteMediaItems(mSelectionManager, currentPhoto, mActivity.isSecureMode());
            break;
        case R.id.action_soft_select:
            // Select returns its own result instead of the blanket true below.
            enabled = selectItem();
            return enabled;
        case R.id.action_soft_share:
            shareItem(currentPhoto);
            break;
        case R.id.action_soft_zoom_in:
            if (mIsZoomMode) mPhotoView.processingZoomInOut(true);
            break;
        case R.id.action_soft_zoom_out:
            if (mIsZoomMode) mPhotoView.processingZoomInOut(false);
            break;
        // Unknown ids return false without reaching the line that sets enabled to true.
        default:
            return enabled;
        }
        // set true when default return not used.
        enabled = true;
        return enabled;
    }

    /**
     * Option menu clicks act on the current item and do nothing without one. Unknown ids go to the
     * base class.
     */
    @Override
    public void onOptionMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        MediaItem currentPhoto = getCurrentMediaItem();
        if (currentPhoto == null) {
            return;
        }

        switch (id) {
            case R.id.option_item_share:
                shareItem(currentPhoto);
                break;
            case R.id.option_item_rename:
                renameItem(currentPhoto);
                break;
            case R.id.option_item_slideshow:
                slideshowItem(currentPhoto);
                break;
            case R.id.option_item_edit:
                editItem();
                break;
            case R.id.option_item_set_image_as:
                setAsItem(currentPhoto);
                break;
            // Zoom starts at min mode and only when not already zoomed.
            case R.id.option_item_zoom:
                if (!mIsZoomMode) {
                    enterZoomMinMode();
                }
                break;
            case R.id.option_item_details:
                showDetails(currentPhoto);
                break;
            // Full image view just hides the bars.
            case R.id.option_item_full_image_view:
                hideBars();
                break;
            case R.id.option_item_delete:
                deleteMediaItems(mSelectionManager, currentPhoto, false);
                break;
            default:
                super.onOptionMenuItemClick(item);
                break;
        }
    }

    /**
     * Max wins over min when both flags are set; with neither flag, plain zoom mode is entered.
     */
    @Override
    public void onZoomMaxMin(boolean isZoomMax, boolean isZoomMin) {
        if (isZoomMax) enterZoomMaxMode();
        else if (isZoomMin) enterZoomMinMode();
        else enterZoomMode();
    }
}
