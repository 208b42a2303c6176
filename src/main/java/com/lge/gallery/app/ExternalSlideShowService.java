/*
 * Runs a slideshow on a second display from a Service, with no activity behind it. onCreate builds
 * a SlideshowPageDialog on the chosen display and hands this service to InternalDsdrGuideActivity;
 * each onStartCommand then loads the intent's extras into that dialog and shows it. Teardown goes
 * through destroyExternalSlideShowDlg, reached from a failed show, a dismissal of the current
 * dialog or the dialog's own request, and it dismisses the dialog, drops it and stops the service.
 * The GalleryActivity methods let gallery code written for an activity run here: app-wide services
 * come from the GalleryApp application, the GL root comes from the dialog, and activity-only parts
 * return null, false, -1 or empty implementations.
 */
package com.lge.gallery.app;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.android.gallery3d.app.GalleryActionBar;
import com.android.gallery3d.app.GalleryMediaSessionManager;
import com.lge.gallery.appbase.StateManager;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.appinterface.GalleryDrawer;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.ImageCacheService;
import com.lge.gallery.instantview.EmptyInstantView;
import com.lge.gallery.instantview.InstantView;
import com.lge.gallery.smartshare.SmartShareHelper;
import com.lge.gallery.sys.ClipTrayHelper;
import com.lge.gallery.sys.MltHelper;
import com.lge.gallery.ui.GLRoot;
import com.lge.gallery.ui.GLRootView;
import com.lge.gallery.ui.PositionRepository;
import com.lge.gallery.ui.TransitionManager;
import com.lge.gallery.ui.filter.EmptyImageProcessor;
import com.lge.gallery.ui.filter.ImageProcessingManager;
import com.lge.gallery.util.GallerySoftKeyManager;
import com.lge.gallery.util.ThreadPool;

public class ExternalSlideShowService extends Service implements GalleryActivity {
    private static final String TAG = "ExternalSlideShowService";

    /**
     * Null after teardown or when no display was found; onStartCommand then shows nothing.
     */
    private SlideshowPageDialog mSlideShowDlg;
    private ImageProcessingManager mImageProcessingManager;
    private InstantView mInstantView;
    /**
     * Filled in by the dialog through the setGLRoot override and handed out by getGLRoot, so it
     * stays null until the dialog supplies it.
     */
    private GLRootView mGLRootView;

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is refused; the service works only when started.
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "[onCreate] start!! ");
        super.onCreate();
        initializePresentationDialog();
        // Called after the dialog is built, so the guide activity is handed a service whose dialog
        // already exists whenever a display was found.
        InternalDsdrGuideActivity.setExternalSlideshowService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "[onStartCommand] start!! ");

        // A null intent, which the platform passes when it restarts a sticky service, shows
        // nothing.
        if (mSlideShowDlg != null && intent != null) {
            try {
                mSlideShowDlg.setSlideShowData(intent.getExtras());
                mSlideShowDlg.show();
            } catch (Exception e) {
                Log.w(TAG, "[onStartCommand] mSlideShowDlg.show exception", e);
                destroyExternalSlideShowDlg();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d(TAG, "[onTaskRemoved] start! ");
        // Removing the app's task from recents stops the service.
        stopSelf();
    }

    public boolean isPlayingDualAudio() {
        // Reports false whenever no dialog exists.
        return (mSlideShowDlg != null && mSlideShowDlg.isPlayingDualAudio());
    }

    public void destroyExternalSlideShowDlg() {
        if (null != mSlideShowDlg) {
            Log.d(TAG, "[destroyExternalSlideShowDlg] start! ");
            // The field is cleared right after dismiss, so a dismiss callback for this dialog that
            // runs later no longer matches mSlideShowDlg and does not start teardown again; the
            // null check above makes repeated calls do nothing.
            mSlideShowDlg.dismiss();
            mSlideShowDlg = null;
            stopSelf();
        }
    }

    private final DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Only the current dialog counts, so dismissals not started by
            // destroyExternalSlideShowDlg still tear the service down.
            if (dialog == mSlideShowDlg) {
                Log.w(TAG, "[onDismiss] Presentation was dismissed.");
                destroyExternalSlideShowDlg();
            }
        }
    };

    private Display getTargetDisplay() {
        // Passing null as the category lists every display instead of filtering by category.
        Display[] curDisplays = ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).getDisplays(null);

        Display display;
        // With two or more displays index 1 is used, e.g. [built-in, external] picks the external
        // one; with a single display the slideshow shows on index 0.
        if (curDisplays.length >= 2)
            display = curDisplays[1];
        else
            display = curDisplays[0];
        @SuppressWarnings("unused")
        int displayId = display.getDisplayId();

        return display;
    }

    protected void initializePresentationDialog() {
        Display targetDisplay = getTargetDisplay();
        if (targetDisplay != null) {
            // The anonymous subclass routes the dialog's GL root to this service and its destroy
            // request to the shared teardown.
            mSlideShowDlg = new SlideshowPageDialog(this, targetDisplay) {
                @Override
                public void setGLRoot(GLRootView glRoot) {
                    ExternalSlideShowService.this.setGLRoot(glRoot);
                }

                @Override
                public void requestDestroyExternalSlideShow() {
                    destroyExternalSlideShowDlg();
                }
            };
            // A dialog created from a Service has no activity window token, so it is given the
            // system overlay window type.
            mSlideShowDlg.getWindow().setAttributes(new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY));
            mSlideShowDlg.setOnDismissListener(mOnDismissListener);

            // The usage log is sent only when getActivity returns an activity.
            Activity act = getActivity();
            if (act != null) {
                MltHelper.sendMltLog(act, MltHelper.Feature.SLIDESHOW_TYPE, "External");
            }
        }
    }

    public void setGLRoot(GLRootView glRoot) {
        mGLRootView = glRoot;
    }

    /****************************************************
     * 
     * This part is from GalleryActivity.
     * 
     ****************************************************/
    @Override
    public ImageCacheService getImageCacheService() {
        // Assumes the application object implements GalleryApp, as do the other application-backed
        // getters below; the cast fails otherwise.
        return ((GalleryApp) getApplication()).getImageCacheService();
    }

    @Override
    public DataManager getDataManager() {
        return ((GalleryApp) getApplication()).getDataManager();
    }

    @Override
    public Context getAndroidContext() {
        // The service itself serves as the Android context for gallery code.
        return this;
    }

    @Override
    public Looper getMainLooper() {
        return null;
    }

    @Override
    public ContentResolver getContentResolver() {
        return null;
    }

    @Override
    public ThreadPool getThreadPool() {
        return ((GalleryApp) getApplication()).getThreadPool();
    }

    @Override
    public StateManager getStateManager() {
        // Activity-only collaborators such as the state manager, action bar, helpers and activity
        // are null here and in the getters below, so callers get none of them.
        return null;
    }

    @Override
    public GLRoot getGLRoot() {
        return mGLRootView;
    }

    @Override
    public GalleryApp getGalleryApplication() {
        return (GalleryApp) getApplication();
    }

    @Override
    public GalleryActionBar getGalleryActionBar() {
        return null;
    }

    @Override
    public SmartShareHelper getSmartShareHelper() {
        return null;
    }

    @Override
    public boolean isSmartShareHelperCreated() {
        return false;
    }

    @Override
    public TalkBackHelper getTalkBackHelper() {
        return null;
    }

    @Override
    public ClipTrayHelper getClipTrayHelper() {
        return null;
    }

    @Override
    public boolean isHdmiConnected() {
        return false;
    }

    @Override
    public Activity getActivity() {
        return null;
    }

    @Override
    public GalleryDrawer getGalleryDrawer() {
        return null;
    }

    @Override
    public GoogleMapAPI2Manager getGoogleMapManager() {
        return null;
    }

    @Override
    public void setStorageType(int storageType) {
    }

    @Override
    public int getStorageType() {
        return -1;
    }

    @Override
    public boolean isGuestMode() {
        return false;
    }

    @Override
    public boolean isSecureMode() {
        return false;
    }

    @Override
    public TransitionManager getTransitionManager() {
        return null;
    }

    @Override
    public synchronized InstantView getInstantViewForViewAction() {
        // Creates one EmptyInstantView on first use; synchronized so two first callers share the
        // same instance.
        if (mInstantView == null) {
            mInstantView = new EmptyInstantView();
        }
        return mInstantView;
    }

    @Override
    public synchronized ImageProcessingManager getImageProcessor() {
        // Same lazy single-instance pattern, reading the field into a local and assigning the new
        // EmptyImageProcessor to both in one statement.
        ImageProcessingManager out = mImageProcessingManager;
        if (out == null) {
            out = mImageProcessingManager = new EmptyImageProcessor();
        }
        return out;
    }

    @Override
    public GallerySoftKeyManager getGallerySoftKeyManager() {
        return null;
    }

    @Override
    public DataManager getDataManager(boolean isSyncInit) {
        // Passes the flag straight through to the application's data manager.
        return ((GalleryApp) getApplication()).getDataManager(isSyncInit);
    }

    @Override
    public GalleryMediaSessionManager getGalleryMediaSessionManager() {
        return null;
    }

    @Override
    public PositionRepository getPositionRepository() {
        return null;
    }
}
