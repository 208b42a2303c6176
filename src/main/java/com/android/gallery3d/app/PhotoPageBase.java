/*
 * Abstract base for the single-photo page states. It wires the page's helpers to the lifecycle:
 * onCreate builds the beam, voice, smart-share and file-operation objects, and onResume and
 * onPause pause, resume, register and unregister them in matching pairs. onItemSelected turns menu
 * ids into DRM checks, selection-manager setups, file-operation managers registered with
 * fileAdapter, or new page states. Overlay buttons such as push, favorite, location, DNG,
 * burst-shot and camera-mode are created lazily, cached in fields, and shown or hidden by update
 * methods that read the current item. Subclasses supply the current item, menu, photo view, model
 * and the invalidate and menu-update hooks that these paths call back into.
 */
package com.android.gallery3d.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.app.AndroidBeamHelper;
import com.lge.gallery.app.PhotoPageModel;
import com.lge.gallery.app.QvoiceHelper;
import com.lge.gallery.appbase.StateManager;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.contentmanager.DBUtil;
import com.lge.gallery.contentmanager.DataStateAdapter;
import com.lge.gallery.contentmanager.DeleteManager;
import com.lge.gallery.contentmanager.DownloadRequestManager;
import com.lge.gallery.contentmanager.FileLockAuthHelper;
import com.lge.gallery.contentmanager.FileManagerServerAdapter;
import com.lge.gallery.contentmanager.FileOperationCompleteListener;
import com.lge.gallery.contentmanager.FileUnlockManager;
import com.lge.gallery.contentmanager.GeoTagManager;
import com.lge.gallery.contentmanager.RenameManager;
import com.lge.gallery.contentmanager.SaveManager;
import com.lge.gallery.contentmanager.StringUtil;
import com.lge.gallery.contentmanager.UiStateAdapter;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.FilterBurstShotSet;
import com.lge.gallery.data.IMultiDeleteSupportable;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.Path;
import com.lge.gallery.drm.DrmPopup;
import com.lge.gallery.drm.DrmProcess;
import com.lge.gallery.smartshare.SmartShareHelper;
import com.lge.gallery.smartshare.push.SmartShareManagerBase;
import com.lge.gallery.sys.ActivityHelper;
import com.lge.gallery.sys.CleanViewHelper;
import com.lge.gallery.sys.DrmHelper;
import com.lge.gallery.sys.EnableManager;
import com.lge.gallery.sys.MessageReceiveHelper;
import com.lge.gallery.sys.MltHelper;
import com.lge.gallery.sys.UserInfoHelper;
import com.lge.gallery.ui.ButtonView;
import com.lge.gallery.ui.CheckButtonView;
import com.lge.gallery.ui.GeoButtonView;
import com.lge.gallery.ui.MenuExecutor;
import com.lge.gallery.ui.PhotoView;
import com.lge.gallery.ui.SelectionManager;
import com.lge.gallery.ui.dialog.QuickTipBuilder;
import com.lge.gallery.ui.dialog.QuickTipKey;
import com.lge.gallery.util.GallerySoftKeyManager;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.webalbum.common.CloudHubHelper;
import com.lge.gallery.webalbum.common.CloudPopup;
import com.lge.gallery.webalbum.common.CloudService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Page state for viewing one photo at a time, and the PhotoView listener for it; concrete pages
 * supply every abstract method below, and most callbacks here re-read getCurrentMediaItem() rather
 * than caching the item.
 */
public abstract class PhotoPageBase extends ActivityState implements PhotoView.Listener {
    private static final String TAG = "PhotoPageBase";

    /** Gallery App. 2D Panorama **/
    protected static final long PANORAM_2D_PLAY_DELAY = 200;
    /** Gallery App. Burstshot play **/
    protected static final long BURSTSHOT_PLAY_DELAY = 200;
    protected static final long HIDE_BURST_CONTROL_DELAY = 1000;
    
    /**
     * Ascending ordering keys: MOST_LEFT_TOP 10 < LEFT_TOP 20 < RIGHT_TOP 90 < CENTER 490 < BOTTOM
     * 890 < MOST_BOTTOM 990, with gaps that leave room for values in between.
     */
    protected static final int BUTTON_ORDER_LEFT_TOP = 20;
    protected static final int BUTTON_ORDER_RIGHT_TOP = 90;
    protected static final int BUTTON_ORDER_CENTER = 490;
    protected static final int BUTTON_ORDER_BOTTOM = 890;
    
    protected static final int BUTTON_ORDER_MOST_LEFT_TOP = 10;
    protected static final int BUTTON_ORDER_MOST_BOTTOM = 990;
    
    /**
     * Broadcast action sent by the action_req_save menu item when the page was not started for a
     * result; it carries the current item's content Uri and the launching intent's extras.
     */
    public static final String ACTION_SAVE = "com.lge.gallery.action.SAVE_URI";
    protected static final int REQUEST_MOBILE_PRINT = 32767; // max number of
                                                             // request code,
                                                             // for print
                                                             // activity
    
    public static final String KEY_SINGLE_ITEM_REQ_SAVE = "lge-request-save";
    /**
     * Boolean key in the state's data bundle; startBurstShotPlayer sets it true, and onCreate
     * copies it into mIsBurstShotPlayer.
     */
    public static final String KEY_BURSTSHOT_PLAYER = "lge-play-burstshot";

    /**
     * Boolean key set by startRotateEditor and read into mIsRotateEditor in onCreate.
     */
    public static final String KEY_EDIT_ROTATE = "lge-edit-rotate";

    /**
     * Put into this state's data as true when the home button replaces this page with AlbumPage.
     */
    public static final String KEY_REVERSE_ACCESS_ORDER = "reverse-access-order";
    public static final String KEY_BURSTSHOT_SHARE_SELECT = "lge-burst-share-select";

    /**
     * Boolean read from the data bundle in onCreate, only for ACTION_VIEW launches while
     * LGConfig.Feature.QPAIR_VIEWER is on; it becomes mLaunchedFromQpair.
     */
    public static final String KEY_FLOATING_LOWPROFILE = "floating.window.lowprofile";
    
    /** Gallery App. FloatableActivity **/
    protected boolean mIsStartedAsFloatingMode;
    /**
     * Convenience overload that treats the activity as not already floating, so
     * ensureMaximumFloatingWindow decides whether the switch goes ahead.
     */
    public static boolean switchToFloatingMode(FloatableActivity activity, Bundle data) {
    	return switchToFloatingMode(activity, data, false);
    }
    /**
     * Relaunches the current item in the floating gallery component and finishes the caller. The
     * item comes from the "media-item-path" string in data, is mapped to a content Uri through the
     * data manager, and its MIME type is looked up through the content resolver. The result is
     * true only when the new activity was started; a missing path just logs and returns false. The
     * activity is cast to GalleryActivity, so it must be one.
     */
    public static boolean switchToFloatingMode(FloatableActivity activity, 
    		Bundle data, boolean alreadyLaunchedAsFloating) { 
        boolean isSwitchingToFloatingMode = false;
		// When alreadyLaunchedAsFloating is true, the || short-circuits and
		// ensureMaximumFloatingWindow is not called.
		if (alreadyLaunchedAsFloating ||
				ensureMaximumFloatingWindow(activity)) {
			Intent initialIntent = activity.getIntent();
			// Copying the launching intent keeps its action and extras, so the floating instance
			// sees the same launch request; only the component, flags, data and type are replaced
			// below.
			Intent intent = new Intent(initialIntent);
			intent.setComponent(new ComponentName("com.android.gallery3d",
					"com.lge.gallery.app.FloatingGallery"));
			intent.putExtra("dummy-launch-as-floating", true);
			String itemPathString = data.getString("media-item-path");
			if (itemPathString == null) {
				Log.w(TAG, "switchToFloatingMode: itemPathString is null.");
			} else {
				Path itemPath = Path.fromString(itemPathString); 
				Uri uri = ((GalleryActivity) activity).getDataManager()
						.getContentUri(itemPath);
				String mimeType = activity.getContentResolver().getType(uri);
				Log.i(TAG, "switchToFloatingMode uri : " + uri + " mimeType : " + mimeType);
				if (mimeType == null) {
					mimeType = "*/*";
				}
				intent.setDataAndType(uri, mimeType);
				// setFlags replaces every flag copied from the original intent rather than adding
				// to them.
				intent.setFlags(411107329);
				activity.startActivity(intent);
				// Finishing after startActivity leaves only the floating instance running;
				// isSwitchingToFloatingMode is set true only on this path.
				activity.finish();
				isSwitchingToFloatingMode = true;
			}
		}
		return isSwitchingToFloatingMode;
	}
	/**
	 * Returns true for any activity, so the one-argument overload always proceeds into the switch.
	 */
	private static boolean ensureMaximumFloatingWindow(Activity activity) {
		return true;
	}
    /** Gallery App. FloatableActivity **/
	
	/** Gallery App. IMAGE_CLOSE **/
    private static final String ACTION_IMAGE_CLOSE = "com.lge.p2p.msg.IMG_CLOSE_ACTION";
    private static final String ACTION_ENTER_LOWPROFILE = "com.lge.intent.action.img.FLOATING_WINDOW_ENTER_LOWPROFILE";
	private static final String ACTION_EXIT_LOWPROFILE = "com.lge.intent.action.img.FLOATING_WINDOW_EXIT_LOWPROFILE";
    /**
     * Filter for mMessageReceiver; it is registered in onResume and unregistered in onPause, both
     * only when launched from Qpair and started as floating.
     */
    private static final IntentFilter IMAGE_CLOSE_FILTER = new IntentFilter(ACTION_IMAGE_CLOSE);
    protected boolean mLaunchedFromQpair;
    /**
     * Static, so a single toast is shared by every instance; onAllItemSelected creates it lazily
     * and then only changes its text, so repeated errors reuse one toast object.
     */
    protected static Toast mToast = null ; // Gallery App. Display Toast for error when selected multiple item, because of protected drm
    /** Gallery App. IMAGE_CLOSE **/
    
    protected boolean mIsActive;

    /** Gallery App. FloatableActivity **/
    protected boolean mIsSupportFloating;
    /** Gallery App. FloatableActivity **/

    protected SmartShareManagerBase mSmartShareManager;
    /**
     * Created in onCreate and paused and resumed together with the page; its getCurrentMediaItem
     * override filters which items may be sent.
     */
    QvoiceHelper mQvoiceHelper;
    /**
     * Created in onCreate as a PhotoBeamHelper and paused and resumed with the page.
     */
    AndroidBeamHelper mPhotoBeamHelper;

    /** Gallery App. Drm **/
    protected FileManagerServerAdapter fileAdapter;
    /**
     * When true, ending selection mode presses back, action_fileop_confirm returns the selection
     * as the result, and both helper overrides refuse to offer an item.
     */
    protected boolean isGetContentMode = false;
    /**
     * Unsupported-type dialog, built on the first failure of that kind and reused for later ones.
     */
    private AlertDialog mDialog = null;
    /**
     * Cloud popup shown from onReceive; onPause dismisses it and drops the reference so the next
     * response builds a new one.
     */
    private Dialog mUplusBoxAlertDialog;
    /** Gallery App. Drm **/
    protected boolean mIsKidsMode;

    /**
     * Obtained from the GalleryActivity in onCreate and used by onSetUIComponents for the
     * photo-page soft keys.
     */
    protected GallerySoftKeyManager mSoftKeyManager ;

    /**
     * Deferred action set when an unsupported-type failure arrives while the page is inactive in
     * get-content mode; its run() checks mIsActive again, so calling it while inactive shows
     * nothing.
     */
    protected Runnable runOnUIAtResume = null;
    
    /**
     * The "media-set-path" from the creation data; onCreate also copies it under "media-path", and
     * onReceive looks it up to decide whether the set is cloud content.
     */
    private String mSavedSetPathString;

    /** Gallery App. Burstshot play **/
    protected final int mBurstPlayerSupportMenu = 5;
    /**
     * When true, updateDngButtonState hides the DNG button even on a bright screen.
     */
    protected boolean mShowSystemBarOnly;
    protected boolean mInitailBurstPlayed = false;

    protected static final boolean FEATURE_DISPLAY_BURSTSHOT_ICON_ALWAYS = true;

    /**
     * Copied from KEY_EDIT_ROTATE in onCreate.
     */
    protected boolean mIsRotateEditor;
    /**
     * Copied from KEY_BURSTSHOT_PLAYER in onCreate; isBurstShotPlayer also requires the feature
     * flag.
     */
    protected boolean mIsBurstShotPlayer;

    protected PhotoPageModel mModel;
    protected MenuExecutor mMenuExecutor;

    protected final int mIsZoomMin = 0;
    protected final int mIsZoomMax = 1;
    protected final int mIsZoomNormal = 2;

    protected boolean mIsZoomMode;
    protected int mIsZoomMinMax;

    /**
     * Gates updateDngButtonState; while false, that method leaves mDngButton untouched.
     */
    protected boolean mIsSupportedDng;
    /**
     * Gates updateCameraModeButtonState; while false, the camera-mode buttons are not shown or
     * hidden there.
     */
    protected boolean mIsSupportCameraMode;
    /**
     * Camera-mode buttons are not created in this class; hideCameraModeButton and showButton check
     * each for null, so any of them may stay unset.
     */
    protected ButtonView mPopoutImageButton;
    protected ButtonView mPopoutVideoButton;
    protected ButtonView mMultiViewImageButton;
    protected ButtonView mVRPanoramaButton;
    protected ButtonView mMultiViewVideoButton;
    protected ButtonView mTimeLapseButton;
    protected ButtonView mSnapShotButton;
    protected ButtonView mSlowMotionButton;
    protected ButtonView mPanoramaButton;
    private ButtonView mDngButton;
    /**
     * When true, isAllowedPushMenu returns false, so the push button and overflow item stay
     * hidden.
     */
    protected boolean mIsSingleVideo = false;
    /**
     * Created lazily by getFavoriteButton; its listener flips the checked state after updating the
     * favorite flag.
     */
    private CheckButtonView mFavoriteButton;
    protected GeoButtonView mGeoEditButton;
    private ButtonView mBurstShotPlayerButton;

    /**
     * Computed in onCreate from the intent action; when true, the quick-tip dialog may be shown.
     */
    private boolean mSupportQuickTip = false;

    /**
     * Cleared in onPause so the setting does not carry over to the next resume.
     */
    protected boolean mIsSlideshowSetting = false;

    /**
     * Set by the copy and move menu items just before startSelectionPage, which reads it to choose
     * the target album set type.
     */
    private boolean mIsCopyToUsbStorage = false;

    /**
     * Raised by onConfigurationChanged while the smart-share manager is in DMC mode.
     */
    protected boolean mIsNeedToForceMenuUpdate = false;
    /**
     * Paused and resumed with the page, except while entering or staying in floating mode.
     */
    private MessageReceiveHelper mMessageReceiveHelper = new MessageReceiveHelper();

    /**
     * Hands every received intent to onReceiveBroadcastFromQpair, which finishes the activity only
     * for the image-close action.
     */
    private final BroadcastReceiver mMessageReceiver= new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,"Broadcast Receive, Message action : "+intent.getAction());
            onReceiveBroadcastFromQpair(intent);
        }

    };

    /**
     * Reacts to selection-mode changes and selection failures coming from the selection manager;
     * every path that changes what is shown ends in requestInvalidate.
     */
    protected SelectionManager.SelectionListener mSelectionListener = new SelectionManager.SelectionListener() {
        @Override
        public void onSelectionModeChange(int mode) {
            // Mode 1 sets bit 8 in mFlags, mode 2 clears it, and mode 3 only invalidates; for
            // example mFlags 0x1 becomes 0x9 on mode 1 and returns to 0x1 on mode 2. Other modes
            // change nothing.
            switch (mode) {
                case 1:
                    // OR-ing sets only bit 8 and leaves every other flag bit as it was.
                    mFlags |= 8;
                    requestInvalidate();
                    break;
                case 2:
                    mFlags &= ~8;
                    requestInvalidate();
                    // In get-content mode, leaving selection also presses back on the activity, so
                    // the page closes along with the selection.
                    if (isGetContentMode) {
                        ((Activity) mActivity).onBackPressed();
                    }
                    break;
                case 3:
                    requestInvalidate();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSelectionFailed(int category, int errorCode, Path path) {
            // Category 1 shows a short limit-reached toast; category 2 shows the unsupported-type
            // dialog; any other category is ignored.
            switch (category) {
                case 1:
                    Toast.makeText((Context) mActivity, R.string.sp_limit_reached_NORMAL,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // The dialog is built only once; later failures reuse the same instance.
                    if (mDialog == null) {
                        mDialog = new AlertDialog.Builder((Context) mActivity)
                                .setTitle(R.string.sp_unsupported_file_NORMAL)
                                .setMessage(R.string.sp_not_supported_type_NORMAL)
                                .setPositiveButton(R.string.sp_ok_NORMAL, null).create();
                    }
                    // The show is posted to the UI thread, and mIsActive is checked again inside
                    // the Runnable because the page can become inactive before it runs.
                    if (mIsActive) {
                        ((Activity) mActivity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsActive) {
                                    mDialog.show();
                                }
                            }
                        });
                    } else if (isGetContentMode) {
                        // Show the dialog once the page becomes active again
                        runOnUIAtResume = new Runnable() {
                            @Override
                            public void run() {
                                if (mIsActive && mDialog != null) {
                                    mDialog.show();
                                }
                            }
                        };
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAllItemSelected(boolean isAllSelected, HashSet<SelectionManager.SelectionError> list) {
            // A null list counts as empty; in that case no toast appears and the method only
            // invalidates.
            int size = (list == null) ? 0 : list.size();
            if (size != 0) {
                if (mToast == null) {
                    mToast = Toast.makeText((Context) mActivity, "", Toast.LENGTH_SHORT);
                }
                // Pick the highest priority error category to report
                Iterator<SelectionManager.SelectionError> iter = list.iterator();
                // Priority order is 3 > 2 > 1. For example, errors in the order {1, 2, 1} end with
                // hpCat 2, because a later 1 never lowers a 2 or 3; a 3 ends the scan at once
                // since nothing outranks it.
                int hpCat = 0;
                boolean isHandled = false;
                while (iter.hasNext()) {
                    SelectionManager.SelectionError error = iter.next();
                    switch (error.getCategory()) {
                        case 1:
                            // A category 1 error only takes effect when nothing higher has been
                            // seen yet.
                            if (hpCat != 2 && hpCat != 3) {
                                hpCat = 1;
                            }
                            break;
                        case 2:
                            hpCat = 2;
                            break;
                        case 3:
                            hpCat = 3;
                            // Category 3 is the top priority, so isHandled breaks out of the loop
                            // without reading further errors.
                            isHandled = true;
                            break;
                        default:
                            break;
                    }
                    if (isHandled) {
                        break;
                    }
                }
                // Category 1 formats the limit-exceeded string with the number 1; categories 2 and
                // 3 both show the same multi-item unsupported-type message on the shared toast.
                switch (hpCat) {
                    case 1: {
                        String str = String.format(mActivity.getAndroidContext()
                                .getString(R.string.sp_limit_exceeded_gallery), 1);
                        mToast.setText(str);
                        mToast.show();
                        break;
                    }
                    case 2:
                        mToast.setText(R.string.sp_not_supported_type_multi_NORMAL);
                        mToast.show();
                        break;
                    case 3:
                        mToast.setText(R.string.sp_not_supported_type_multi_NORMAL);
                        mToast.show();
                        break;
                    default:
                        break;
                }
            }
            // Runs whether or not errors were reported, so the selection display always refreshes
            // after a select-all.
            requestInvalidate();
        }

        @Override
        public void onSelectionChange(Path path, boolean selected) {
        }

        @Override
        public void onDirectSelectionMode() {
        }
    };
    
    /**
     * Reads the burst-player and rotate flags from data, creates the file-operation adapter and
     * the smart-share, beam and voice helpers, and decides from the intent action whether quick
     * tips apply and whether this launch came from Qpair. It also records whether the activity
     * started in floating mode.
     */
    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        // Set before super.onCreate runs.
        mIsPreventBackgroundCaching = true; // Gallery App. Optimize for change foreground. .
        super.onCreate(data, restoreState);
        mIsBurstShotPlayer = data.getBoolean(KEY_BURSTSHOT_PLAYER);
        mIsRotateEditor = data.getBoolean(KEY_EDIT_ROTATE);

        setSysbarState(true);
        /** Gallery App. Drm **/
        fileAdapter = new FileManagerServerAdapter((Activity)mActivity);
        // The set path is kept for onReceive and also written back under "media-path" in the same
        // bundle the caller passed in; when "media-set-path" is absent, null is stored under that
        // key.
        mSavedSetPathString = data.getString("media-set-path");
        data.putString("media-path", mSavedSetPathString);
        /** Gallery App. Drm **/

        mSmartShareManager = new SmartShareManager(mActivity);
        mPhotoBeamHelper = new PhotoBeamHelper((Activity) mActivity);
        mQvoiceHelper = new QvoiceReqHelper((Activity) mActivity);

        mSoftKeyManager = ((GalleryActivity) mActivity).getGallerySoftKeyManager();

        Intent intent = ((Activity)mActivity).getIntent();
        String action = intent.getAction();
        // Quick tips are offered only when the action is none of GET_CONTENT, PICK, VIEW or the
        // camera review action; a null action also counts as supported, because each equals() call
        // on a constant returns false for null.
        mSupportQuickTip = !Intent.ACTION_GET_CONTENT.equals(action)
                && !Intent.ACTION_PICK.equals(action)
                && !Intent.ACTION_VIEW.equals(action)
                && !"com.android.camera.action.REVIEW".equals(action);
        
        // mLaunchedFromQpair keeps its default of false unless the feature is on, the action is
        // ACTION_VIEW and the data bundle carries the low-profile flag.
        if (LGConfig.Feature.QPAIR_VIEWER){
	        // Qslide App, Gallery, QuickView, Receive message from Qpair
	        if( Intent.ACTION_VIEW.equals(action) ) {
	            Bundle activityData = getData();
	            if( activityData != null ) {
	                mLaunchedFromQpair = activityData.getBoolean(KEY_FLOATING_LOWPROFILE, false);
	                Log.d(TAG,"onCreate: mLaunchedFromQpair : "+mLaunchedFromQpair);
	            }
	        }
        }
        
        if (mSupportQuickTip) {
            // showIfNeeded decides whether the CHANGE_VIEW_VZW tip appears, and its result is
            // handed to setQuickTipDialog.
            setQuickTipDialog(QuickTipBuilder.showIfNeeded(mActivity.getActivity(), QuickTipKey.CHANGE_VIEW_VZW));
        }
        // Only a FloatableActivity can report a floating start; with any other activity,
        // mIsStartedAsFloatingMode stays false.
        if( mActivity instanceof FloatableActivity ) {
            mIsStartedAsFloatingMode = ((FloatableActivity) mActivity).isStartedAsFloating();
        }
    }
    
    /**
     * Undoes the onResume work. The message helper is paused only when not in floating mode, the
     * cloud popup is dismissed, and in the Qpair case it either broadcasts the exit-low-profile
     * action or unregisters the receiver, mirroring the branch onResume took.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPhotoBeamHelper.pause();
        mQvoiceHelper.pause();
        /* QslideApp, Gallery, Optimize for entering Qslide mode s */
        if(!((FloatableActivity)mActivity).isInFloatingMode()) {
            mMessageReceiveHelper.pause( mActivity.getAndroidContext());
        }
        /* QslideApp, Gallery, Optimize for entering Qslide mode e */
        if (mUplusBoxAlertDialog != null) {
            // Dropping the reference after dismiss means the next session-id response in onReceive
            // creates a fresh popup.
            mUplusBoxAlertDialog.dismiss();
            mUplusBoxAlertDialog = null;
        }
        
        if (mIsSlideshowSetting) {
            mIsSlideshowSetting = false;
        }
        // mLaunchedFromQpair and mIsStartedAsFloatingMode are set in this class only in onCreate,
        // so this branch matches the one onResume took and each registerReceiver meets exactly one
        // unregisterReceiver.
        if(mLaunchedFromQpair) {
        	if(!mIsStartedAsFloatingMode) {
	            sendBroadcastToQpair(ACTION_EXIT_LOWPROFILE);
        	} else {
        		((Activity) mActivity).unregisterReceiver(mMessageReceiver);
        	}
        }
        // The navigation bar is made visible again whenever the page goes to the background.
        CleanViewHelper.showNavigationBar(mGLRootView);
    }

    /**
     * Applies full screen with the status bar, then the photo-page soft keys, which depend on
     * whether the activity is in secure mode, with transparency enabled.
     */
    @Override
    protected void onSetUIComponents() {
        setFullscreenWithStatusBar(true); //need 1.0 fullscreen setting
        mSoftKeyManager.setPhotoPageDefaultSoftKey(this, mActivity.isSecureMode());
        mSoftKeyManager.setTransparentEnable(true);
    }

    /**
     * Locks the gallery drawer, resumes the beam and voice helpers, and resumes the message helper
     * unless a switch to floating mode is in progress. In the Qpair case it either broadcasts the
     * enter-low-profile action or registers the image-close receiver, and it re-reads kids mode on
     * every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mActivity.getGalleryDrawer().lockDrawer();
        setHomeButtonRippleColor();
        setShadowEffectOn(false);
        mPhotoBeamHelper.resume();
        mQvoiceHelper.resume();
        /* QslideApp, Gallery, Optimize for entering Qslide mode s */
        if(!((FloatableActivity)mActivity).isSwitchingToFloatingMode()) {
            mMessageReceiveHelper.resume(mActivity.getAndroidContext());
        }
        /* QslideApp, Gallery, Optimize for entering Qslide mode e */
        if(mLaunchedFromQpair) {
            if(!mIsStartedAsFloatingMode) {
                sendBroadcastToQpair(ACTION_ENTER_LOWPROFILE);        		
            } else {
                ((Activity) mActivity).registerReceiver(mMessageReceiver, IMAGE_CLOSE_FILTER);
            }
        }
        // Re-read on each resume so a change made while the page was in the background takes
        // effect.
        mIsKidsMode = UserInfoHelper.isKidsMode(mActivity.getAndroidContext());
    }
    
    /**
     * Calls setSysbarState(false), the reverse of the setSysbarState(true) made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        setSysbarState(false);
    }
    
    boolean isActiveState() {
		return mIsActive;
	}
    
    /**
     * Sends an implicit broadcast with only the action set and no extras or target package.
     */
    private void sendBroadcastToQpair(String action) {
        Activity activity = (Activity)mActivity;
        Intent intent = new Intent(action);
        activity.sendBroadcast(intent);
        Log.d(TAG,"sendBroadcastToQpair, Message action : "+action);
    }
    
    /**
     * Only ACTION_IMAGE_CLOSE has an effect, finishing the whole activity; any other action is
     * ignored.
     */
    private void onReceiveBroadcastFromQpair( Intent intent ) {
        String action = intent.getAction() ;
        if(ACTION_IMAGE_CLOSE.equals(action)) {
        	((Activity)mActivity).finish();
        }
    }


    @Override
    public abstract void onUndoDeleteImage();

    /**
     * Deletes the single current item through a DeleteManager driven by the selection manager. The
     * selection is cleared, switched to mode 1 and left holding only the current path before
     * doOperation runs. The confirmation dialog is turned off, and the toast as well for gesture
     * deletes. selectionManager must be non-null, because it is used directly after the manager is
     * built.
     */
    protected void deleteMediaItems(final SelectionManager selectionManager, final MediaItem current, boolean isGesture) {
        DrmProcess.setPickContentAction(99);
        DeleteManager dManager = new DeleteManager((Activity)mActivity, new UiStateAdapter(
                ((GalleryActivity) mActivity).getGLRoot()), new DataStateAdapter(
                        DataManager.LOCK), new FileOperationCompleteListener() {
                            @Override
                            public void FileOperationCompleted(boolean isChanged,
                                    int errorCode, int stopIndex) {
                                // On success, the delete animation runs only while the page is
                                // active; items implementing IMultiDeleteSupportable then get a
                                // post-process call with a one-element list holding their own
                                // path.
                                if (isChanged) {
                                    if(mIsActive) {
                                        getPhotoView().startDeleteAnimation(current);
                                    }
                                    
                                    if(current instanceof IMultiDeleteSupportable) {
                                        IMultiDeleteSupportable multiDeleteSupportable = (IMultiDeleteSupportable) current;
                                        ArrayList<Path> paths = new ArrayList<Path>();
                                        paths.add(current.getPath());
                                        multiDeleteSupportable.doMultiDeletePostProcess(paths);
                                    }
                                } else {
                                    // Error code 6 is only logged as a probable cancel; every
                                    // other failure is logged generically, and neither case
                                    // retries.
                                    if (errorCode == 6){
                                        Log.i(TAG,"User may cancel the operation.");
                                    } else {
                                    Log.i(TAG, "Something's wrong while deleting");
                                    }
                                }
                                Log.d(TAG, "Delete is done.");
                                // When the selection manager closes itself after the operation,
                                // the page does not also finish selection mode; otherwise
                                // finishing is posted to the UI thread.
                                if (selectionManager != null && !selectionManager.isAutoCloseOperation()) {
                                    ((Activity) mActivity).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (selectionManager != null) {
                                                selectionManager.finishSelectionMode();
                                            }
                                        }
                            });
                    }
                                // Invalidates after every outcome, success or failure.
                                requestInvalidate();
                            }
                        }, isGesture);
        // The manager reads its targets from the selection manager, so the selection must hold
        // exactly the current path before doOperation.
        selectionManager.deSelectAll();
        selectionManager.setSelectionMode(1);
        selectionManager.toggle(current.getPath());
        // Tells the photo view which path is being deleted, ahead of the delete animation started
        // on success.
        getPhotoView().setDeletePath(current.getPath());
        dManager.setDataManager(mActivity.getDataManager());
        dManager.setSelectionManager(selectionManager);
        dManager.setDialogVisiblity(false);
        if (isGesture) {
        	dManager.setToastVisiblity(false);
        }
        // All arguments are null because the targets come from the selection manager and data
        // manager set just above.
        dManager.doOperation((Uri) null, null, null, false);
    }
    
    /**
     * Dispatches a menu id for the current item. It returns false when there is no current item or
     * menu item, when a DRM or network check refuses, and also for some handled ids such as
     * sharelink, favorite and save. Any id not listed goes to super.onItemSelected. Most branches
     * first narrow the selection to the current path with deSelectAll plus toggle, because the
     * menu executor acts on the selection.
     */
    boolean onItemSelected(MenuItem item, SelectionManager selectionManager, MenuExecutor menuExecutor) {
        MediaItem current = getCurrentMediaItem();
        if( current == null || item == null ) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.action_camera: {
                GalleryUtils.switchToCamera(mActivity.getActivity());
                return true;
            }
            // Items with protection type 1 or 2 must support DRM action 1 before sharing, or a
            // not-allowed popup is shown and false returned. Both share ids are forwarded to the
            // executor as action_share, so the overflow entry runs the same operation.
            case R.id.action_share: case R.id.action_share_overflow: {
                /** Gallery App. Drm **/
                if (current != null
                        && (current.getProtectionType() == 1
                                || current.getProtectionType() == 2)) {
                    DrmProcess.setPickContentAction(1);
                    Context mContext = mActivity.getAndroidContext();
                    String filePath = current.getFilePath();
                    if (!DrmProcess.isSupportedDrmAction(mContext, filePath, 1)) {
                        DrmPopup popup = new DrmPopup(
                                mContext,
                                R.string.sp_protected_file_distribution_not_allowed_NORMAL,
                                filePath);
                        popup.showPopup();
                        return false;
                    }
                }
                /** Gallery App. Drm **/
                selectionManager.deSelectAll();
                selectionManager.toggle(current.getPath());
                menuExecutor.onMenuClicked(item, null, R.id.action_share);

                return true;
            }
            // Smart-share album items download through the activity's smart-share helper when one
            // exists; source type 1 goes through DownloadRequestManager with fileAdapter; every
            // other source type calls the item's own download.
            case R.id.action_download: {
                if( SmartShareHelper.isSmartshareAlbum(current) ) {
                    SmartShareHelper smartshareHelper = mActivity.getSmartShareHelper();
                    if( smartshareHelper != null ) {
                        smartshareHelper.donwloadDLNAMedia(mActivity, current, current.getSourceType());
                    }
                } else {
                    if(current.getSourceType() == 1) {
					    DownloadRequestManager.startSingleRequest(mActivity, fileAdapter, current);
                    } else {
                        current.download(mActivity.getAndroidContext(), null);
                    }
                 }
                 return true;
            }
            // Cloud items (source type 2) need a network connection, otherwise the method stops
            // with false; after dispatching to the executor it still returns false.
            case R.id.action_sharelink: {
                MediaObject object = getCurrentMediaItem();
                Context context = mActivity.getAndroidContext();
                if (object != null
                        && object.getSourceType() == 2) {
                    if( ! CloudHubHelper.isNetworkAvailable(context) ) {
                    	return false;
                    }                    
                }
                selectionManager.deSelectAll();
                selectionManager.toggle(current.getPath());
                menuExecutor.onMenuClicked(item, null, R.id.action_sharelink);
                return false;
            }
            case R.id.action_local_upload: {
                    selectionManager.deSelectAll();
                    selectionManager.toggle(current.getPath());
                    menuExecutor.onMenuClicked(item, null, item.getItemId());
                    return true;
            }
            // The copy target flag must be written before startSelectionPage, which reads
            // mIsCopyToUsbStorage; move and copy pass different operate modes, and the copy
            // variants also set pick action 0.
            case R.id.action_move: {
                mIsCopyToUsbStorage = false;
                DrmProcess.setPickContentAction(99);
                startSelectionPage(selectionManager, 8292, current);
                return true;
            }
            case R.id.action_copy: {
                DrmProcess.setPickContentAction(0);
                mIsCopyToUsbStorage = false;
                startSelectionPage(selectionManager, 4196, current);
                return true;
            }
            case R.id.action_copy_to_usb_storage: {
                DrmProcess.setPickContentAction(0);
                mIsCopyToUsbStorage = true;
                startSelectionPage(selectionManager, 4196, current);
                return true;
            }
            // Unlike share, only protection type 1 is checked here; type 2 items go straight to
            // the executor.
            case R.id.action_carrier_upload: {
                /** Gallery App. Drm **/
                if (current != null
                        && current.getProtectionType() == 1) {
                    DrmProcess.setPickContentAction(1);
                    Context mContext = mActivity.getAndroidContext();
                    String filePath = current.getFilePath();
                    if (!DrmProcess.isSupportedDrmAction(mContext, filePath, 1)) {
                        DrmPopup popup = new DrmPopup(
                                mContext,
                                R.string.sp_protected_file_distribution_not_allowed_NORMAL,
                                filePath);
                        popup.showPopup();
                        return false;
                    }
                }
                /** Gallery App. Drm **/
                selectionManager.deSelectAll();
                selectionManager.toggle(current.getPath());
                menuExecutor.onMenuClicked(item, null, R.id.action_carrier_upload);
                return true;
            }
            // The rename manager is registered with fileAdapter before doOperation; it receives
            // the content Uri and the file name that DBUtil derives from that Uri, with no
            // destination.
            case R.id.action_rename: {
                 DrmProcess.setPickContentAction(99);
                 RenameManager ru = new RenameManager((Activity)mActivity,
                         new UiStateAdapter(((GalleryActivity) mActivity).getGLRoot()),
                         new DataStateAdapter(DataManager.LOCK),
                         new FileOperationCompleteListener() {
                             @Override
                             public void FileOperationCompleted(boolean isChanged,
                                     int errorCode, int stopIndex) {
                                 if (isChanged) {
                                     Log.e(TAG, "Rename done");
                                 } else {
                                     Log.e(TAG, "Something's wrong while copying");
                                 }
                             }
                         });
                 fileAdapter.addFileOperation(ru);
                 Uri uri = current.getContentUri();
                 ru.doOperation(uri,
                       DBUtil.getFilenameFromContentUri((Context) mActivity, uri), null, false);
                 return true;
             }
            // If the lock check passes at once, onStateResult is called directly with request
            // 10001 and RESULT_OK, the same request code given to requestLockFile, so both paths
            // end in the same result handling. The branch returns true even when FILE_LOCK is off.
            case R.id.action_lock: {
                if (LGConfig.Feature.FILE_LOCK) {
                    DrmProcess.setPickContentAction(0);
                    
                    FileLockAuthHelper authHelper = new FileLockAuthHelper((Activity)mActivity);
                    if (authHelper.requestCheckLock() == FileLockAuthHelper.Result.OK) {
                        onStateResult(10001, Activity.RESULT_OK, null);
                    } else {
                        authHelper.requestLockFile(null, 10001);
                    }
                }
                return true;
            }
            case R.id.action_fileop_cancel: {
                selectionManager.finishSelectionMode();
                return true;
            }
            case R.id.action_cliptray: {
                selectionManager.deSelectAll();
                selectionManager.toggle(current.getPath());
                menuExecutor.onMenuClicked(item, null, item.getItemId());
                return true;
            }
            // Only acts in get-content mode: with nothing selected it returns false, and in
            // selection mode -1 it returns the selection through setAndReturnResult. In
            // get-content mode it returns false either way; outside it, true with no action.
            case R.id.action_fileop_confirm: {
                if (isGetContentMode) {
                    if (selectionManager.getSelectedCount() == 0) {
                        return false;
                    }
                    switch (selectionManager.getSelectionMode()) {
                        case -1:
                            setAndReturnResult(selectionManager);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
                return true;
            }
            // Unlocks the current file into its parent directory, which StringUtil.pickParentPath
            // derives from the file path; the manager is registered with fileAdapter before
            // running.
            case R.id.action_unlock: {
                DrmProcess.setPickContentAction(99);
                FileUnlockManager fUnlock = new FileUnlockManager((Activity)mActivity,
                        new UiStateAdapter(((GalleryActivity) mActivity).getGLRoot()),
                        new DataStateAdapter(DataManager.LOCK),
                        new FileOperationCompleteListener() {
                            @Override
                            public void FileOperationCompleted(boolean isChanged,
                                    int errorCode, int stopIndex) {
                                if (isChanged) {
                                    Log.i(TAG, "FileUnlock done");
                                } else {
                                    Log.w(TAG, "Something's wrong while unlock");
                                }
                            }
                        });
                fileAdapter.addFileOperation(fUnlock);

                Uri fUnlockUri = current.getContentUri();
                String fUnlockPath = current.getFilePath();
                String toUnlockPath = StringUtil.pickParentPath(fUnlockPath);

                fUnlock.doOperation(fUnlockUri, fUnlockPath, toUnlockPath, false);
                return true;
            }
            // Cloud items need a network connection, as with sharelink. The photo view is moved to
            // its final position before onDeleteImage is called with the item's path and 0.
            case R.id.action_confirm_delete_overflow:
            case R.id.action_confirm_delete: {
                MediaObject object = getCurrentMediaItem();
                if( object == null ) {
                    return false;
                }

                Context context = mActivity.getAndroidContext();
                if (object != null
                        && object.getSourceType() == 2) {
                    if( ! CloudHubHelper.isNetworkAvailable(context) ) {
                    	return false;
                    }
                }

                getPhotoView().skipToFinalPosition();
                onDeleteImage(object.getPath(), 0);
                return true;
            }
            // On success the trim tool starts with request code 11 and the method returns at once.
            // If the activity is missing, the user is offered to enable the disabled app, or shown
            // a load-failure toast, and control then falls through to the generic executor
            // dispatch below.
            case R.id.action_trim: {
                Activity activity = (Activity)mActivity;
                try {
                    Intent intent = new Intent();
                    Uri contentUri = current.getContentUri();

                    intent.setComponent(new ComponentName("com.lge.videotool",
                                    "com.lge.videotool.TrimActivity"));
                    intent.setData(contentUri);
                    intent.putExtra("android.intent.extra.FROM", "GALLERY");
                    ActivityHelper.checkNstartActivityForResult(activity, intent, 11);
                    return true;
                } catch (ActivityNotFoundException e) {
                    EnableManager enableManager = new EnableManager(activity, "com.lge.videotool");
                    if(enableManager.checkDisabledApp()) {
                        enableManager.showEnableAppDialog();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.fail_to_load), Toast.LENGTH_SHORT).show();
                    }
                }
                selectionManager.deSelectAll();
                selectionManager.toggle(current.getPath());
                menuExecutor.onMenuClicked(item, null, item.getItemId());
                return true;
            }
            // Add and edit share one path: the current item alone is selected and the executor
            // handles the id.
            case R.id.action_add_location:
            case R.id.action_edit_location: {
                selectionManager.deSelectAll();
                selectionManager.toggle(current.getPath());
                menuExecutor.onMenuClicked(item, null);
                return true;
            }
            // Removes the geotag through a GeoTagManager that works from the selection manager;
            // whatever the outcome, the completion listener asks for a menu update so the location
            // items refresh.
            case R.id.action_remove_location: {
                GeoTagManager dManager = new GeoTagManager((Activity)mActivity,
                        new UiStateAdapter(((GalleryActivity) mActivity).getGLRoot()),
                        new DataStateAdapter(DataManager.LOCK),
                        new FileOperationCompleteListener() {
                            @Override
                            public void FileOperationCompleted(boolean isChanged, int errorCode, int stopIndex) {
                                requestUpdateMenu();
                            }
                        });
                selectionManager.deSelectAll();
                selectionManager.toggle(current.getPath());
                dManager.setDataManager(mActivity.getDataManager());
                dManager.setSelectionManager(selectionManager);
                fileAdapter.addFileOperation(dManager);
                dManager.doOperation((Uri) null, null, null, false);
                return true;
            }
            // For protection type 1, a right state of 1 shows the license-expired popup and stops.
            // Otherwise pick action 3 is set, which setAndReturnResult later checks to set the
            // wallpaper from the DRM stream.
            case R.id.action_setas: {
                /** Gallery App. Drm **/
                if (current != null && current.getProtectionType() == 1
                        ) {
                    String filePath = current.getFilePath();
                    Context context = mActivity.getAndroidContext();
                    if (DrmProcess.getRightState(filePath, context) == 1) {
                        new DrmPopup(context, R.string.sp_license_expired_NORMAL, filePath)
                        .showPopup();
                        return false;
                    }
                    DrmProcess.setPickContentAction(3);
                }
                /** Gallery App. Drm **/

                selectionManager.deSelectAll();
                selectionManager.toggle(current.getPath());
                menuExecutor.onMenuClicked(item, null);
                return true;
            }
            case R.id.action_print: {
                menuExecutor.doPrint(current);
                return true;
            }
            // Burst-shot images toggle through mMenuExecutor (the field, not the menuExecutor
            // parameter) using its own selection state, and refresh the options menu when
            // finished. Other items flip the flag in the data manager and then restyle the menu
            // item. Both return false.
            case R.id.action_favorite_star:
                if(current.isBurstShotImage()){
                    selectionManager.deSelectAll();
                    selectionManager.toggle(current.getPath());
                    boolean isFavorite = current.isFavorite();
                    int updateItemId = isFavorite ? R.id.action_favorites_remove : R.id.action_favorites_add;
                    mMenuExecutor.updateFavorite(updateItemId, new MenuExecutor.ProgressListener() {
                        @Override
                        public void onProgressUpdate(int index) {
                        }

                        @Override
                        public void onProgressComplete(int result) {
                            mActivity.getActivity().invalidateOptionsMenu();
                        }
                    });
                }
                else
                {
                    mActivity.getDataManager().updateFavorite(current.getPath(),
                            !current.isFavorite());
                    updateFavoriteState(current, item);
                }
                return false;
            // Starts at most one burst-image save at a time, guarded by mIsDoingSaveBurstImage;
            // returns false.
            case R.id.action_save: {
                saveBurstImage(current);
                return false;
            }
            // Protection types 1 and 2 both use showProtectedPopupIfNedded; the manager's own
            // return value becomes the result.
            case R.id.action_smartshare: {
                /** Gallery App. Drm **/
                if (current != null
                        && current.getProtectionType() == 1) {
                    if (showProtectedPopupIfNedded(current)) return false;
                } else if (current != null
                        && current.getProtectionType() == 2) {
                    if (showProtectedPopupIfNedded(current)) return false;
                }
                /** Gallery App. Drm **/
                return mSmartShareManager.onSmartShareSelected(getCurrentMediaItem(), true);
            }
            // When started for a result, the launching intent itself is returned with RESULT_OK.
            // Otherwise ACTION_SAVE is broadcast with the current item's content Uri, the
            // launching intent's type and its extras. The activity finishes in both cases.
            case R.id.action_req_save: {
                Activity activity = (Activity)mActivity;
                ComponentName callingComponent = activity.getCallingActivity();
                Intent intent = activity.getIntent();
                if (callingComponent != null) {
                    activity.setResult(Activity.RESULT_OK, intent);
                } else {
                    Bundle data = intent.getExtras();
                    Intent broadCastSaveIntent = new Intent(ACTION_SAVE);
                    broadCastSaveIntent.setDataAndType(mActivity.getDataManager().getContentUri(current.getPath()), intent.getType());
                    broadCastSaveIntent.putExtras(data);
                    activity.sendBroadcast(broadCastSaveIntent);
                }
                activity.finish();
                return true;
            }
        }
        return super.onItemSelected(item);
    }
    
    /**
     * Opens AlbumSetPage for picking a move or copy destination, passing the Uris and file paths
     * of the selected entries. The mode is used both as "operate_mode" and as the request code.
     * Nothing happens for a null item, although the menu is still closed.
     */
    private void startSelectionPage(SelectionManager selectionManager, int mode, MediaItem currentItem) {
        Menu menu = getMenu();
       	if(menu != null) {
       		menu.close();
       	}

        if (currentItem != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("select_album", true);
            bundle.putInt("operate_mode", mode);
            // The current path is set as the context object before getSelectedFileEntries(true) is
            // read, so the entry list is built with it in place.
            selectionManager.setContextObject(currentItem.getPath());
            ArrayList<SelectionManager.FileEntry> selectedEntry = selectionManager
                    .getSelectedFileEntries(true);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            ArrayList<String> strs = new ArrayList<String>();
            for (SelectionManager.FileEntry entry : selectedEntry) {
                uris.add(entry.mUri);
                strs.add(entry.mFilePath);
            }
            bundle.putSerializable("list_uris", uris);
            bundle.putSerializable("list_strs", strs);
            // Chooses 256 when copying to USB storage and 7 otherwise, as the type passed to
            // getTopSetPath for the album set shown.
            int albumSetPageType = mIsCopyToUsbStorage ? 256 : 7;

            bundle.putString("media-path",
                    mActivity.getDataManager().getTopSetPath(albumSetPageType));
            mActivity.getStateManager()
                    .startStateForResult(AlbumSetPage.class, mode, bundle);

        }
    }

    /**
     * Set true when a save starts and cleared only in the save manager's completion listener, so a
     * second tap during a save returns at once.
     */
    private boolean mIsDoingSaveBurstImage = false;
    private void saveBurstImage(MediaItem currentItem) {
        Menu menu = getMenu();
       	if(menu != null) {
       		menu.close();
       	}

        if( currentItem != null ) {
            if( mIsDoingSaveBurstImage ){
                return;
            }
            mIsDoingSaveBurstImage = true;
            Uri currentUri = currentItem.getContentUri();
            // The file path is read back from the content Uri; the save runs only when both the
            // Uri and a non-empty path exist, and its destination is the file's own parent
            // directory.
            String currentFilePath = DBUtil.getFilenameFromContentUri((Context) mActivity, currentUri);

            if( currentUri != null && currentFilePath != null && !currentFilePath.equals("") ){
                String parent = StringUtil.pickParentPath(currentFilePath);

                FileOperationCompleteListener fl = new FileOperationCompleteListener() {
                    @Override
                    public void FileOperationCompleted(boolean isChanged, int errorCode, int stopIndex) {
                        Log.i(TAG, "Operation result : " + errorCode);
                        mIsDoingSaveBurstImage  = false;
                    }
                };

                SaveManager saveManager = new SaveManager((Activity)mActivity,
                        new UiStateAdapter(((GalleryActivity) mActivity).getGLRoot()),
                        new DataStateAdapter(DataManager.LOCK),
                        fl);
                fileAdapter.addFileOperation(saveManager);
                // Runs without a progress dialog; the result is only logged when the listener
                // fires.
                saveManager.setDialogVisiblity(false);
                saveManager.doOperation(currentUri, currentFilePath, parent, false);
            }
        }
    }

    /**
     * Returns the selection to the caller, but only when exactly one path is selected. DRM type 1
     * items with pick action 3 become the wallpaper and finish the activity. A "crop" request
     * opens CropImage with request code 5. Otherwise the item's Uri goes back with read
     * permission.
     */
    protected void setAndReturnResult(SelectionManager selectionManager) {
        DataManager dm = mActivity.getDataManager();
        Activity activity = (Activity)mActivity;
        ArrayList<Path> path = selectionManager.getSelected(false);
        if (path.size() == 1) {
            Uri uri = dm.getContentUri(path.get(0));
            MediaItem item = (MediaItem)dm.getMediaObject(path.get(0));
            if (item != null && 
                    item.getProtectionType() == 1) {
                Context context = mActivity.getAndroidContext();
                DrmHelper.Session session = DrmHelper.Session.create(
                        item.getFilePath(), context );
                // The session judges the right before either branch; both branches then destroy
                // the session once it is no longer needed.
                session.judgeRight();
                if (DrmProcess.getPickContentAction() == 3) {
                    Toast.makeText( activity, 
                            R.string.sp_saving_progress_title_SHORT, 
                            Toast.LENGTH_SHORT).show();
                    try {
                        // The wallpaper is set from the session's stream; an IOException is only
                        // printed, and the activity still finishes afterwards.
                        context.setWallpaper( session.getDrmStream() );
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if( session != null ) {
                            session.destroy();
                        }
                    }
                    activity.finish();
                    return;
                } else {
                    if( session != null ) {
                        session.destroy();
                    }
                }
            }

            if (uri != null) Log.e(TAG, "uri = " + uri.toString());
            // mData carries the caller's options; any non-null "crop" value sends the item to
            // cropping instead of returning it.
            if (mData.getString("crop") != null) {

                Intent intent = new Intent("com.android.camera.action.CROP", uri)
                        .putExtras(getData())
                        .setComponent(new ComponentName(
                        mActivity.getAndroidContext().getPackageName(),
                        CropImage.class.getName()));
                // Raw data is asked for only when the caller gave no EXTRA_OUTPUT and did not ask
                // to set a wallpaper.
                if (mData.getParcelable(MediaStore.EXTRA_OUTPUT) == null
                        && !mData.getBoolean("set-as-wallpaper")) {
                    intent.putExtra("return-data", true);
                }

                // Call CropImage.java directly rather than let the Intent
                // resolver to find out which CropImage Activity to go.
                String type = intent.getType();
                if(type==null) {
                    Log.w(TAG, "request crop with null type : uri = "+uri);
                    intent = intent.setDataAndType(uri, "image/*");
                }

                // setFlags replaces any existing flags, leaving only the read-permission grant.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ActivityHelper.checkNstartActivityForResult(activity, intent, 5);
            } else {
                // Returns just the Uri with a read grant; no extras are copied from the request.
                Intent intent = new Intent(null, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }
    
    //Smartshare
    protected int updatePushButton(MediaItem current, Menu menu, boolean isScreenBright) {
        // Decides the push button and the smart-share overflow item together and returns the
        // status used. Not allowed gives status 0 and no overflow item; otherwise the status comes
        // from the manager. On a dim screen the button is hidden whatever the status. Statuses 1
        // and 2 show the button, unchecked or checked, and hide the overflow item. Example:
        // allowed, status 2, bright screen gives a checked button, hidden overflow item and a
        // return value of 2.
        int status;
        boolean showOverflow = true;
        if(!isAllowedPushMenu(current)) {
            status = 0;
            showOverflow = false;
        } else {
            status = mSmartShareManager.getIconStatus();
        }

        CheckButtonView pushButton = getPushButton();

        if( !isScreenBright) {
            pushButton.setVisibility(1);
        } else {
            switch(status) {
                case 1:
                    pushButton.changeState(false);
                    pushButton.setVisibility(0);
                    pushButton.requestLayout();
                    showOverflow = false;
                    break;
                case 2:
                    pushButton.changeState(true);
                    pushButton.setVisibility(0);
                    pushButton.requestLayout();
                    showOverflow = false;
                    break;
                default:
                    pushButton.setVisibility(1);
                    break;
            }
        }

        // The overflow item may not be in this menu, so its visibility is set only when findItem
        // finds it.
        MenuItem overflowMenu = menu.findItem(R.id.action_smartshare);
        if( overflowMenu != null ) {
            overflowMenu.setVisible(showOverflow);
        }

        Log.i(TAG, "[updatePushButton] status : "
                + SmartShareManagerBase.getIconStatusString(status)
                + ", and show overflow : " + showOverflow) ;
        return status;
    }

    /**
     * Calls getPushButton, so this creates the button if it does not exist yet.
     */
    protected void hidePushButton() {
        CheckButtonView pushButton = getPushButton();
        pushButton.hide();
    }

    private CheckButtonView mPushButton;
    /**
     * Created on first use and cached in mPushButton. Selecting it forwards the current item to
     * the smart-share manager and returns false while there is no manager; hovering reads the
     * content description aloud.
     */
    protected CheckButtonView getPushButton(){
        if (mPushButton != null){
            return mPushButton;
        }

        CheckButtonView pushButton = new CheckButtonView(mActivity.getActivity(),
                R.drawable.ic_screenshare_nor,
                R.drawable.ic_screenshare_pre,
                R.drawable.ic_screenshare_connected_nor,
                R.drawable.ic_screenshare_connected_pre){

            @Override
            public String getContentDescription() {
                return mActivity.getActivity().getString(R.string.play_on_other_device);
            }
        };

        // New buttons start with visibility 1, the same value updatePushButton applies when
        // hiding, so they stay out of view until an update shows them.
        pushButton.setVisibility(1);

        pushButton.setListener(new ButtonView.Listener() {
            @Override
            public boolean onButtonSelected(ButtonView button) {
                return (mSmartShareManager == null ? false
                        : mSmartShareManager.onSmartShareSelected(getCurrentMediaItem()));
            }

            @Override
            public void onButtonHovered(ButtonView button) {
                mTalkBackHelper.requestTalkBack(button.getContentDescription(), 1);
            }
        });
        return mPushButton = pushButton;
    }

    /**
     * Push is refused with no manager or item, in the burst-shot player, in guest or secure mode,
     * for a single-item adaptor and for a single video. Otherwise the item's source type decides.
     */
    protected boolean isAllowedPushMenu(MediaItem item) {
        if(mSmartShareManager == null || item == null ||
                isBurstShotPlayer() ||
                mActivity.isGuestMode()) {
            return false;
        }
        //Gallery App. Can't support Push UI, on Secure Mode & Single Image & Single Video.
        if (mActivity.isSecureMode() || mModel.isSingleAdaptor() || mIsSingleVideo){
            return false;
        }
        return SmartShareManagerBase.isAllowedSourceType(item);
    }

    /**
     * Status 2 is the state updatePushButton draws as a checked button.
     */
    protected boolean isPlayingSmartShare() {
        return (mSmartShareManager.getIconStatus() == 2 ? true : false);
    }

    /**
     * Created on first use and cached. Selecting it looks up action_edit_location in the current
     * menu and runs the one-argument onItemSelected with it; if the menu lacks that item, null is
     * passed.
     */
    GeoButtonView getGeoEditButton() {
        if (mGeoEditButton == null) {
            GeoButtonView geoButton = new GeoButtonView(
                    mActivity.getActivity(), R.drawable.ic_location_nor,
                    R.drawable.ic_location_pre, LGConfig.Feature.EDIT_LOCATION);
            geoButton.setVisibility(1);
            geoButton.setListener(new ButtonView.Listener() {
                @Override
                public boolean onButtonSelected(ButtonView button) {
                    int actionBarLocationIconId = R.id.action_edit_location; // Gallery Optimize menu
                    MenuItem locationItem = getMenu().findItem(actionBarLocationIconId);
                    return PhotoPageBase.this.onItemSelected(locationItem);
                }

                @Override
                public void onButtonHovered(ButtonView button) {
                    mTalkBackHelper.requestTalkBack(button.getContentDescription(), 1);
                }

            });
            mGeoEditButton = geoButton;
        }
        return mGeoEditButton;
    }

    /**
     * Only local items (source type 0) are restyled. isFavorite is read after the data manager
     * update, so the icon and title show the new state.
     */
    private void updateFavoriteState(MediaItem current, MenuItem item) {
        if (current.getSourceType() == 0) {
            if (current.isFavorite()) {
                item.setIcon(R.drawable.ic_action_favorites_on_tint);
                item.setTitle(R.string.sp_remove_favorites);
            } else {
                item.setIcon(R.drawable.ic_action_favorites_off_tint);
                item.setTitle(R.string.sp_menu_item_favorite_NORMAL);
            }
        }
    }
	
    void hideGeoEditButton() {
        if (mGeoEditButton != null) {
            mGeoEditButton.hide();
        }
    }
    
    /**
     * Clears the button only when SHOW_ADDRESS is on and the button exists.
     */
    void clearGeoEditButtonState() {
        if( LGConfig.Feature.SHOW_ADDRESS && mGeoEditButton != null ) {
            mGeoEditButton.clear();
        }
    }

    /**
     * Does nothing unless SHOW_ADDRESS is on, the button exists and the activity is not in secure
     * mode. DMC mode and a dim screen both hide it. It is shown, after resolving the address, only
     * for an item of media type 2 whose supported operations include bit 0x10.
     */
    void updateGeoEditButtonState(boolean isScreenBright) {
        if (LGConfig.Feature.SHOW_ADDRESS && mGeoEditButton != null && !mActivity.isSecureMode()) {
            if( mSmartShareManager.isDmcMode() ) {
                mGeoEditButton.hide(0);
            } else {
                if( ! isScreenBright ) {
                    mGeoEditButton.hide(0);
                } else {
                    MediaItem item = getCurrentMediaItem();
                    if( item != null && item.getMediaType() == 2
                            && (item.getSupportedOperations() & 0x10) != 0 ) {
                        mGeoEditButton.getResolveAddress(
                                mActivity.getActivity(), item);
                        mGeoEditButton.show();
                    } else {
                        mGeoEditButton.hide(0);
                    }
                }

            }
        }

    }
    
    /**
     * Created on first use and cached. A tap is ignored while a gallery operation runs or when
     * there is no item or the model is empty; otherwise it hides the undo bar, logs the menu use
     * and toggles the favorite. Burst shots toggle through the executor's selection manager, and
     * the button takes the negation of the old value. Other items update the data manager first
     * and then mirror the re-read isFavorite.
     */
    CheckButtonView getFavoriteButton() {
        if (mFavoriteButton == null) {
            CheckButtonView favoriteButton = new CheckButtonView(mActivity.getActivity(),
                    R.drawable.ic_favorite_off_nor, R.drawable.ic_favorite_off_pre,
                    R.drawable.ic_favorite_on_nor, R.drawable.ic_favorite_on_pre);
            favoriteButton.setVisibility(1);
            favoriteButton.setListener(new ButtonView.Listener() {
                @Override
                public boolean onButtonSelected(ButtonView button) {
                    if (!GalleryUtils.isDoingOperation()) {
                        Log.i(TAG, "hide undo bar : Favorite button selected");
                        getPhotoView().hideUndoBar();

                        MediaItem item = getCurrentMediaItem();
                        if (item != null && !getModel().isEmpty()) {
                            MltHelper.sendMltMenuLog(mActivity.getActivity(),
                                    MltHelper.Feature.DETAILVIEW_OVERFLOW,
                                    R.id.action_favorite_star);
                            if (item.isBurstShotImage()) {
                                SelectionManager sm = mMenuExecutor
                                        .getSelectionManager();
                                sm.deSelectAll();
                                sm.toggle(item.getPath());
                                boolean favoriate = item.isFavorite();
                                int updateItemId = favoriate ? R.id.action_favorites_remove
                                        : R.id.action_favorites_add;
                                mMenuExecutor.updateFavorite(updateItemId, null);
                                mFavoriteButton.changeState(!favoriate);
                            } else {
                                mActivity.getDataManager().updateFavorite(
                                        item.getPath(), !item.isFavorite());

                                boolean favoriate = item.isFavorite();
                                Log.d(TAG, "[onButtonSelected] favoriate : "
                                        + favoriate);
                                mFavoriteButton.changeState(favoriate);
                            }
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public void onButtonHovered(ButtonView button) {
                    MediaItem item = getCurrentMediaItem();
                    // Speaks the action the next tap would perform: remove when the item is
                    // already a favorite, add otherwise, including when there is no item.
                    boolean favoriate = (item != null && item.isFavorite()) ? true : false;
                    int resourceId = favoriate ? R.string.sp_remove_favorites
                            : R.string.sp_menu_item_favorite_NORMAL;
                    mTalkBackHelper.requestTalkBack(mActivity.getResources().getString(resourceId), 1);
                }
            });
            mFavoriteButton = favoriteButton;
        }
        return mFavoriteButton;
    }

    void hideFavoriteButton() {
        if (mFavoriteButton != null) {
            mFavoriteButton.hide();
        }
    }
    
    /**
     * Requires a local item (source type 0) whose supported operations include bit 0x10000; a null
     * item returns false.
     */
    protected boolean isFavoriteSupported(MediaItem item){
        return (item != null
                && (item.getSourceType() == 0)
                && (item.getSupportedOperations() & 0x10000) != 0);
    }

    /**
     * Can return null; the callers in this class check for that before using the item.
     */
    abstract MediaItem getCurrentMediaItem();

    
    void updateFavoriteButtonState(boolean isScreenBright) {
    }

    abstract Menu getMenu();

    void hideDngButton() {
        if (mDngButton != null) {
            mDngButton.hide();
        }
    }

    /**
     * Created on first use with the same drawable for both states and no listener, so it only
     * indicates and takes no action.
     */
    ButtonView getDngButton() {
        if (mDngButton == null) {
            ButtonView dngButton = new ButtonView(mActivity.getActivity(), R.drawable.ic_dng,
                    R.drawable.ic_dng, false);
            dngButton.setVisibility(1);
            mDngButton = dngButton;
        }
        return mDngButton;
    }

    /**
     * Returns null inside the burst-shot player, so that page never gets this button; otherwise it
     * is created once. A tap starts a burst-shot player page for the current item's path string,
     * unless an operation is running or the model is empty.
     */
    ButtonView getBurstShotPlayerButton() {
        if (isBurstShotPlayer()) {
            return null;
        } else if (mBurstShotPlayerButton == null) {
            ButtonView burstShotPlayerButton = new ButtonView(mActivity.getActivity(),
                    R.drawable.gallery_burstshot_normal, R.drawable.gallery_burstshot_pressed);
            burstShotPlayerButton.setVisibility(1);
            burstShotPlayerButton.setListener(new ButtonView.Listener() {
                @Override
                public boolean onButtonSelected(ButtonView button) {
                    if (!GalleryUtils.isDoingOperation()) {
                    	Log.i(TAG, "hide undo bar : BurstShotPlayer button selected");
                        getPhotoView().hideUndoBar();

                        if (!getModel().isEmpty()) {
                            MediaItem item = getCurrentMediaItem();
                            if (item != null) {
                                MltHelper.sendMltLog(mActivity.getActivity(),
                                        MltHelper.Feature.PLAY_CONTENTS, "Burstshot player");
                                startBurstShotPlayer((Activity) mActivity, item.getPath().toString());
                                return true;
                            }
                        }
                    }
                    return false;
                }

                @Override
                public void onButtonHovered(ButtonView button) {
                    mTalkBackHelper.requestTalkBack(mActivity.getResources().getString(R.string.sp_burst_shot_button_NORMAL), 1);
                }
            });
            mBurstShotPlayerButton = burstShotPlayerButton;
        }
        return mBurstShotPlayerButton;
    }

    /** Gallery App. Burstshot play **/
    void hideBurstShotPlayerButton() {
        if (mBurstShotPlayerButton != null) {
            mBurstShotPlayerButton.hide();
        }
    }
    /** Gallery App. Burstshot play **/

    void updateBurstShotPlayerButtonState(boolean isScreenBright) {
        // Runs only with the feature on and the button created, and never reads isScreenBright.
        // DMC mode hides the button; a burst-shot JPEG (MIME compared without case) shows it only
        // when its file path is non-null; any other item hides it. A burst-shot JPEG with a null
        // path leaves the button as it was.
        if (LGConfig.Feature.SUPPORT_BURSTSHOT_PLAYER && mBurstShotPlayerButton != null) {
            if (mSmartShareManager.isDmcMode()) {
                mBurstShotPlayerButton.hide(0);
            } else {
                MediaItem item = getCurrentMediaItem();
                if (item != null && item.isBurstShotImage()
                        && "image/jpeg".equalsIgnoreCase(item.getMimeType())) {
                    String suid = item.getFilePath();
                    if (suid != null) {
                        mBurstShotPlayerButton.show();
                    }
                } else {
                    mBurstShotPlayerButton.hide(0);
                }
            }
        }
    }

    void updateDngButtonState(boolean isScreenBright) {
        // A dim screen or system-bar-only display hides the button; otherwise it is shown only for
        // an item whose hasDng() is true.
        if (mIsSupportedDng && mDngButton != null) {
            if( ! isScreenBright ||  mShowSystemBarOnly ) {
                mDngButton.hide(0);
            } else {
                MediaItem item = getCurrentMediaItem();
                if( item == null ) {
                    mDngButton.hide(0);
                } else if (item.hasDng()) {
                    mDngButton.show();
                } else {
                    mDngButton.hide(0);
                }
            }
        }
    }
    /**
     * Only while mIsSupportCameraMode is true. DMC mode, a dim screen or no item hides every
     * camera-mode button. Burst-shot images hide them when getStorageType() returns 67108864;
     * other items go to showCameraModeIcon.
     */
    void updateCameraModeButtonState(boolean isScreenBright) {
        // Gallery App. Notify2.0 , Don't display MultiView Icon when control is DMC.
        if (mIsSupportCameraMode) {
            if (mSmartShareManager.isDmcMode()) {
                hideCameraModeButton();
            } else {
                if(isScreenBright) {
                    MediaItem item = getCurrentMediaItem();
                    if( item != null ) {
                        int storageType = getStorageType();
                        if( storageType == 67108864 &&
                                item.isBurstShotImage() ) {
                            hideCameraModeButton();
                        } else {
                            showCameraModeIcon(item);
                        }
                    } else {
                        hideCameraModeButton();
                    }
                } else {
                    hideCameraModeButton();
                }
            }
        }
    }

    /**
     * Hides each camera-mode button that exists, skipping null fields, so it is safe to call
     * before any are created.
     */
    void hideCameraModeButton() {
        if (mMultiViewImageButton != null) {
            mMultiViewImageButton.hide(0);
        }
        if (mPanoramaButton != null) {
            mPanoramaButton.hide(0);
        }
        if (mMultiViewVideoButton != null) {
            mMultiViewVideoButton.hide(0);
        }
        if (mTimeLapseButton != null) {
            mTimeLapseButton.hide(0);
        }
        if (mSnapShotButton != null) {
            mSnapShotButton.hide(0);
        }
        if (mSlowMotionButton != null) {
            mSlowMotionButton.hide(0);
        }
        if (mVRPanoramaButton != null) {
            mVRPanoramaButton.hide(0);
        }
        if (mPopoutVideoButton != null) {
            mPopoutVideoButton.hide(0);
        }
        if (mPopoutImageButton != null) {
            mPopoutImageButton.hide(0);
        }
    }

    abstract PhotoView getPhotoView();

    /**
     * Shows nothing for a null button, a missing photo view or while the photo view is in 2D
     * panorama play mode.
     */
    protected void showButton(ButtonView button){
        PhotoView photoView = getPhotoView();
        if( button != null && photoView != null && !photoView.is2DPanoramaPlayMode() ){
            button.show();
        }
    }

    /**
     * Hides every camera-mode button first, so at most one is visible afterwards. Items with DNG
     * show none. The camera mode picks the button: 14 and 15 both show the popout video button,
     * 100 and 101 the VR panorama button, and an unlisted mode leaves all of them hidden.
     */
    protected void showCameraModeIcon(MediaItem item) {
        hideCameraModeButton();
        if( !item.hasDng() ) {
	        switch( item.getCameraMode() ) {
	            /** Gallery App. 2D Camera Panorama */
                case 1:
                    showButton(mPanoramaButton);
                    break;
                case 2:
                    showButton(mMultiViewImageButton);
                    break;
                case 3:
                    showButton(mPopoutImageButton);
                    break;
                case 10:
                    showButton(mSnapShotButton);
                    break;
                case 11:
                    showButton(mTimeLapseButton);
                    break;
                case 12:
                    showButton(mSlowMotionButton);
                    break;
                case 13:
                    showButton(mMultiViewVideoButton);
                    break;
                case 14:
                    showButton(mPopoutVideoButton);
                    break;
                case 15:
                    showButton(mPopoutVideoButton);
                    break;
                /* Gallery App. VR Mode */
                case 100:
                case 101:
                    showButton(mVRPanoramaButton);
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the flag is raised here; the forced menu refresh itself is done by whichever code
        // reads mIsNeedToForceMenuUpdate.
        if (mSmartShareManager.isDmcMode()) {
            mIsNeedToForceMenuUpdate = true;
        }
    }

    abstract int getStorageType();
    
    /**
     * Reads the activity's launching intent each time; a null action gives false.
     */
    public boolean isIntentActionMain() {
        Intent intent = ((Activity)mActivity).getIntent();
        String action = intent.getAction() ;
        return Intent.ACTION_MAIN.equals(action);
    }
    
    /**
     * Returns true when the popup was shown, meaning the caller must stop. It also sets pick
     * action 1 before the check, the same way the inline share check does.
     */
    private boolean showProtectedPopupIfNedded(MediaItem item) {
        //Gallery App. In case forward lock add popup on protected drm.
        DrmProcess.setPickContentAction(1);
        Context mContext = mActivity.getAndroidContext();
        String filePath = item.getFilePath();
        if (!DrmProcess.isSupportedDrmAction(mContext, filePath, 1)) {
            DrmPopup popup = new DrmPopup(
                    mContext,
                    R.string.sp_protected_file_distribution_not_allowed_NORMAL,
                    filePath);
            popup.showPopup();
            return true;
        }
        return false;
    }

    abstract void requestInvalidate();
    abstract void requestUpdateMenu();

	/** Gallery App. 2D Panorama **/
    abstract void updateMenuOperations();
    abstract PhotoView.Model getModel();
    abstract void updateCurrentPhoto();
	/** Gallery App. 2D Panorama **/

    abstract void shareBurstShotImages();

    /**
     * A null up-intent uses the default handling. For VIEW or camera review launches that are not
     * single-item, an empty model presses back; when this is the only state, the page becomes
     * AlbumPage with KEY_REVERSE_ACCESS_ORDER set in its own data. Every other case falls through
     * to the default handling after the undo bar is hidden.
     */
    @Override
    protected void onHomeItemSelected(Intent upIntent) {
		if (upIntent == null) {
			super.onHomeItemSelected(upIntent);
		} else {
			Log.i(TAG, "hide undo bar : home item selected");
			getPhotoView().hideUndoBar();
			/**
			 * When opened by an ACTION_VIEW or REVIEW intent, the home icon
			 * goes back to the album instead of the default behaviour.
			 */
			String intentAction = upIntent.getAction();
			if (intentAction != null) {
				if (intentAction.equals(Intent.ACTION_VIEW)
						|| intentAction.equals("com.android.camera.action.REVIEW")) {
					boolean isSingleViewMode = upIntent.getBooleanExtra(
							"SingleItemOnly", false);
					if (!isSingleViewMode) {
						StateManager stateManager = mActivity.getStateManager();
						if (getModel().isEmpty()) {
							onBackPressed();
							return;
						} else if (stateManager.getStateCount() == 1) {
							Bundle data = getData();
							// Writes into this state's own data bundle, which is then handed to
							// the AlbumPage that replaces it.
							data.putBoolean(
									KEY_REVERSE_ACCESS_ORDER, true);
							stateManager.switchState(this, AlbumPage.class,
									data);
							return;
						}
					}
				}
			}
			super.onHomeItemSelected(upIntent);
		}
    }
    
    @Override
    protected void changeHomeItemActionIfNeeded(String intentAction, boolean isSingleViewMode,
            ActionBar actionBar) {
        // When this is the only state and the launch was VIEW or camera review, display-option bit
        // 4 is cleared and the home button is disabled. Otherwise bit 4 is set, the drawer
        // indicator is turned off and the white back arrow becomes the up indicator.
        StateManager stateManager = mActivity.getStateManager();
        if (stateManager.getStateCount() <= 1
                && (Intent.ACTION_VIEW.equals(intentAction)
                        || "com.android.camera.action.REVIEW".equals(intentAction))) {
            actionBar.setDisplayOptions(0, 4);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        } else {
            actionBar.setDisplayOptions(4, 4);
            mActivity.getGalleryDrawer().setDrawerIndicatorEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back_white_material);
        }
    }

    @Override
    protected void onBackPressed() {
		super.onBackPressed();
    }
    
    /**
     * Both the build feature flag and the per-launch flag must be true.
     */
    public boolean isBurstShotPlayer() {
        return LGConfig.Feature.SUPPORT_BURSTSHOT_PLAYER && mIsBurstShotPlayer;
    }
    
    /**
     * The session-id response shows the cloud popup when the saved set is cloud content (source
     * type 2), and otherwise stops cloud sync and clears its database. The terminate and
     * display-connected actions both press back. A user switch to the background stops the
     * smart-share renderer and remembers it.
     */
    @Override
    protected void onReceive(String action) {
        if ("lg.uplusbox.intent.action.RESPONSE_COMMON_SESSION_ID".equals(action)) {
            DataManager datamanager = mActivity.getDataManager();
            if (datamanager != null) {
                Context context = mActivity.getAndroidContext();
                MediaObject mediaobject = datamanager.getMediaObject(mSavedSetPathString);
                if (mediaobject != null && mediaobject.getSourceType() == 2) {
                    // The popup is created once and kept; later responses only re-show it when it
                    // is not already showing. CloudPopup.create can return null, and then nothing
                    // is shown.
                    if (mUplusBoxAlertDialog == null) {
                        mUplusBoxAlertDialog = CloudPopup.create(context, 0);
                        if (mUplusBoxAlertDialog != null)
                            mUplusBoxAlertDialog.show();
                    } else {
                        if (!mUplusBoxAlertDialog.isShowing()) {
                            mUplusBoxAlertDialog.show();
                        }
                    }
                } else {
                    CloudService.stopSyncNclearDB(context);
                }
            }
        } else if ("terminate_photopage".equals(action)) {
            onBackPressed();
        } else if ("slideshow_dsdr_connected".equals(action)) {
            onBackPressed();
        } else if ("android.intent.action.USER_BACKGROUND".equals(action)) {
            mSmartShareManager.stopAndRememberRenderer();
        }
    }

    /**
     * Opens a new PhotoPage over the burst-shot filter set built from the item path, for example
     * suid "abc" gives "/filter/burstshot/{abc}". When the data manager has no such set, it only
     * logs and starts nothing.
     */
    void startBurstShotPlayer(Activity activity, String suid) {
        // Set the FilterBurstShotSet as current media set and start burst
        // shot player
        Bundle data = new Bundle();
        data.putString("media-item-path", suid);
        data.putBoolean(KEY_BURSTSHOT_PLAYER, true);

        String burstSetString = "/filter/burstshot/{" + suid + "}";
        FilterBurstShotSet burstSet = 
                (FilterBurstShotSet) mActivity.getDataManager().getMediaSet(burstSetString);
        if (burstSet == null) {
            Log.w(TAG, "startBurstShotPlayer: cannot find mediaSet.");
            return;
        }
        data.putString("media-set-path", burstSet.getPath().toString());
        mActivity.getStateManager().startState(PhotoPage.class, data);
    }
    
    /**
     * A null result from AlbumPage.isFileReadable shows a cannot-read toast. Otherwise a PhotoPage
     * starts with the item path and KEY_EDIT_ROTATE set; the mediaItem argument is used only for
     * the readability check.
     */
    void startRotateEditor(MediaItem mediaItem, String suid) {
        Context context = mActivity.getAndroidContext();
        if ((AlbumPage.isFileReadable(context, mediaItem)) == null) {
            Toast.makeText(context, R.string.sp_cannot_read_contents_NORMAL, Toast.LENGTH_SHORT)
            .show();
        } else {
            Bundle data = new Bundle();
            data.putString("media-item-path", suid);
            data.putBoolean(KEY_EDIT_ROTATE, true);
            mActivity.getStateManager().startState(PhotoPage.class, data);
        }
    }
    
    public abstract void allowFilmMode();
	
	/**
	 * Decides which item voice sending may use. It returns null in get-content mode, film mode,
	 * with no item, for cloud items (source type 2), for protection type 1 without DRM action 1
	 * support, for protection type 2 and for smart-share album items. Every refusal is only
	 * logged.
	 */
	private class QvoiceReqHelper extends QvoiceHelper {

        public QvoiceReqHelper(Activity activity) {
            super(activity);
        }

        @Override
        public MediaItem getCurrentMediaItem() {

            if (isGetContentMode) {
                Log.w("QvoiceHelper", "can't send : get content mode");
                return null;
            }

            PhotoView photoView = getPhotoView();
            if (photoView != null && photoView.getFilmMode()) {
                Log.w("QvoiceHelper", "can't send : film mode");
                return null;
            }

            MediaItem current = PhotoPageBase.this.getCurrentMediaItem();

            if (current == null) {
                Log.w("QvoiceHelper", "can't send : current is null");
                return null;
            }
            if (current.getSourceType() == 2) {
                Log.w("QvoiceHelper", "can't send : cloud content");
                return null;
            }

            if (current != null) {
                // Protection type 1 passes only when DRM action 1 is supported; type 2 is always
                // refused; other values fall through to the smart-share check.
                switch (current.getProtectionType()) {
                case 1: {
                    DrmProcess.setPickContentAction(1);
                    Context mContext = mActivity.getAndroidContext();
                    String filePath = current.getFilePath();
                    if (!DrmProcess.isSupportedDrmAction(mContext, filePath, 1)) {
                        Log.w("QvoiceHelper", "can't send : forward locked drm content");
                        return null;
                    }
                    break;
                }
                case 2: {
                    Log.w("QvoiceHelper", "can't send : dmb content");
                    return null;
                }
                }
            }

            if (SmartShareHelper.isSmartshareAlbum(current)) {
                Log.w("QvoiceHelper", "can't send : smartshare content");
                return null;
            }

            return current;
        }
    }
    
    /**
     * Beam sharing works from the current item only, as getSharableUris returns null.
     * getCurrentMediaItem allows source types 0, 5 and 6, subject to the same DRM rules as voice
     * sending; every other source type is refused with an online-album toast.
     */
    private class PhotoBeamHelper extends AndroidBeamHelper {

        public PhotoBeamHelper(Activity activity) {
            super(activity, false);
        }

        @Override
        public ArrayList<Uri> getSharableUris() {
            return null;
        }

        @Override
        public MediaItem getCurrentMediaItem() {

            if (isGetContentMode) {
                Log.w("AndroidBeamHelper", "can't send : get content mode");
                return null;
            }

            PhotoView photoView = getPhotoView();
            if (photoView != null && photoView.getFilmMode()) {
                Log.w("AndroidBeamHelper", "can't send : film mode");
                return null;
            }

            MediaItem current = PhotoPageBase.this.getCurrentMediaItem();

            if (current == null) {
                return null;
            }

            switch (current.getSourceType()) {
            case 0:
            case 6:
            case 5:

                if (current != null) {
                    // Unlike the voice helper, each refusal here also asks the helper to show a
                    // toast explaining it.
                    switch (current.getProtectionType()) {
                    case 1: {
                        DrmProcess.setPickContentAction(1);
                        Context mContext = mActivity.getAndroidContext();
                        String filePath = current.getFilePath();
                        if (!DrmProcess.isSupportedDrmAction(mContext, filePath, 1)) {
                            Log.w("AndroidBeamHelper", "can't send : forward locked drm content");
                            requestShowToast(R.string.sp_protected_file_distribution_not_allowed_NORMAL);
                            return null;
                        }
                        break;
                    }
                    case 2: {
                        Log.w("AndroidBeamHelper", "can't send : dmb content");
                        requestShowToast(R.string.sp_protected_not_operation_NORMAL);
                        return null;
                    }
                    }
                }
                return current;

            default:
                Log.w("AndroidBeamHelper", "can't send : online album");
                requestShowToast(R.string.sp_online_album_warnning_NORMAL);
                return null;
            }

        }
    }
	
    /**
     * Lets the shared smart-share logic read the page's current item, menu and active flag.
     * updateIcon(true) requests a full menu update; updateIcon(false) only recomputes menu
     * operations.
     */
    private class SmartShareManager extends SmartShareManagerBase {
        SmartShareManager(GalleryActivity mActivity) {
            super(mActivity);
        }

        @Override
        protected MediaItem getCurrentMediaItem() {
            return PhotoPageBase.this.getCurrentMediaItem();
        }

        @Override
        protected Menu getMenu() {
            return PhotoPageBase.this.getMenu();
        }

        @Override
        protected boolean isActiveState() {
            return mIsActive;
        }

        @Override
        protected void updateIcon(boolean option) {
            if( option ) {
                requestUpdateMenu();
            } else {
                updateMenuOperations();
            }
        }
    }
}
