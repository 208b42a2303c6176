/*
 * Base activity for the gallery screens. It ties the Android lifecycle to the StateManager, the
 * GLRootView and the app-wide services. Lifecycle, menu, result and save-state calls reach
 * StateManager and DataManager with the GL render thread locked, so state work runs while no frame
 * is drawing. A RenderStateManager can re-run onResume and onPause to turn rendering on and off,
 * and pause and destroy work is skipped while switching to floating mode. Broadcast actions from
 * the common receiver and the cloud receiver reach the state manager and the drawer through one
 * shared listener. The chosen storage type is cached and stored in shared preferences; when it is
 * 512, receiver and cloud setup are queued in OperationManager instead of running at once.
 */
package com.android.gallery3d.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.Surface;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.app.CommonBroadcastReceiver;
import com.lge.gallery.app.GoogleMapAPI2Manager;
import com.lge.gallery.app.Operation;
import com.lge.gallery.app.OperationManager;
import com.lge.gallery.app.TalkBackHelper;
import com.lge.gallery.appbase.StateManager;
import com.lge.gallery.appinterface.BroadcastReceiverListener;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.appinterface.GalleryDrawer;
import com.lge.gallery.contentmanager.FileManagerServer;
import com.lge.gallery.data.BitmapPoolSelector;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.ImageCacheService;
import com.lge.gallery.data.MemoriesOperations;
import com.lge.gallery.data.SingleThumbnailerFactory;
import com.lge.gallery.data.cache.ImageCacheBufferManager;
import com.lge.gallery.instantview.InstantView;
import com.lge.gallery.receiver.RuntimeReceiverManager;
import com.lge.gallery.smartshare.SmartShareHelper;
import com.lge.gallery.sys.ClipTrayHelper;
import com.lge.gallery.sys.MltHelper;
import com.lge.gallery.sys.ScreenRotationManager;
import com.lge.gallery.sys.SystemHelper;
import com.lge.gallery.ui.GLRoot;
import com.lge.gallery.ui.GLRootView;
import com.lge.gallery.ui.MassStorageAlert;
import com.lge.gallery.ui.OspHelper;
import com.lge.gallery.ui.PositionRepository;
import com.lge.gallery.ui.TransitionManager;
import com.lge.gallery.ui.filter.ImageProcessingFactory;
import com.lge.gallery.ui.filter.ImageProcessingManager;
import com.lge.gallery.util.GallerySoftKeyManager;
import com.lge.gallery.util.RenderStateManager;
import com.lge.gallery.util.ShowHideModeManager;
import com.lge.gallery.util.StorageStateManager;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.webalbum.common.CloudReceiver;

public class AbstractGalleryActivity extends FloatableActivity
        implements GalleryActivity, AccessibilityManager.TouchExplorationStateChangeListener {
    private static final String TAG = "AbstractGalleryActivity";
    /**
     * Set by subclasses. When true and the rotation manager is activated, pausing pins the current
     * orientation and resetCurrentOrientation keeps that pin.
     */
    protected boolean mScreenOrientationRequested = false;

    /**
     * Always true here, so the SmartShareHelper is only built on the first getSmartShareHelper
     * call, and isSmartShareHelperCreated reports whether that call has happened.
     */
    private static final boolean LAZY_INSTANTIATION_SMARTSHARE = true;

    /**
     * True from onStart until onStop. Render-enabling requests re-run onResume only while it is
     * true, so a request that arrives after onStop does not resume a stopped activity.
     */
    private boolean mIsResumeWithoutStop;

    private StateManager mStateManager;
    private GLRootView mGLRootView;
    private InstantView mInstantView;
    private ImageProcessingManager mImageProcessingManager;
    private RenderStateManager mRenderStateManager;
    /**
     * Null means the preference has not been read yet; getStorageType fills it on first use.
     */
    private Integer mStorageType = null;
    private PositionRepository mPositionRepository = new PositionRepository();
    private MassStorageAlert mMassStorageAlert = null;
    protected boolean mIsGuestMode = false;
    protected boolean mIsSecureMode = false;
    /**
     * Successful registerReceiver calls minus successful unregisterReceiver calls. It is used only
     * in log output.
     */
    private int registerCount = 0;
    private OspHelper mOspHelper = new OspHelper();
    private SmartShareHelper mSmartShareHelper;
    private TalkBackHelper mTalkBackHelper;
    private ClipTrayHelper mClipTrayHelper;

    private GallerySoftKeyManager mSoftKeyManager;
    private ContentObserver mSettingChangeObserver;
    private static final boolean USE_GUEST_MODE_RECEIVER = true;

    private RuntimeReceiverManager mReceiverManager;
    private GalleryMediaSessionManager mMediaSessionManager;

    /**
     * Shared by the common receiver and CloudReceiver. Each action goes to the state manager first
     * and then to the drawer. The base getGalleryDrawer returns null, so the drawer step only runs
     * when a subclass supplies one.
     */
    private final BroadcastReceiverListener mSendMessageListener = new BroadcastReceiverListener() {

        @Override
        public void onReceive(String action) {
            getStateManager().onReceiveMessage(action);

            GalleryDrawer drawer = getGalleryDrawer();
            if (drawer != null) {
                drawer.onMediaActionReceived(action);
            }
        }
    };

    /**
     * Any Throwable from the platform is logged and swallowed, and the caller gets an empty Intent
     * instead of an exception. The count only rises when the super call returned.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        try {
            Intent returnIntent = super.registerReceiver(receiver, filter);
            registerCount++;
            Log.d(TAG,
                    "registerReceiver receiver : " + receiver + ", filter : " + filter.getAction(0)
            );

            return returnIntent;

        } catch (Throwable t) {
            Log.w(TAG, "registerReceiver(receiver, filter) Got a problem : " + t);
            return new Intent();
        }
    }

    @Override
    public Intent registerReceiver(
            BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission,
            Handler scheduler) {
        try {
            Intent returnIntent = super.registerReceiver(
                    receiver, filter, broadcastPermission, scheduler);
            registerCount++;
            Log.d(TAG,
                    "registerReceiver receiver : " + receiver + ", filter : " + filter.getAction(0)
                            + ", Permission : " + broadcastPermission + ", scheduler : "
                            + scheduler);
            return returnIntent;
        } catch (Throwable t) {
            Log.w(TAG, "registerReceiver(receiver, filter, permission, scheduler) Got a problem : "
                    + t);
            return new Intent();
        }
    }

    /**
     * Failures, such as unregistering a receiver that was never registered, are logged and
     * swallowed, so teardown paths cannot crash here. The count only drops on success, and the
     * finally block logs the current count either way.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            super.unregisterReceiver(receiver);
            registerCount--;
        } catch (Throwable t) {
            Log.i(TAG, "unregisterReceiver Got a problem : " + t);
        } finally {
            Log.w(TAG, "unregisterReceiver receiver : " + receiver
                    + ", registered receiver count is : " + registerCount);
        }
    }

    @Override
    public int getStorageType() {
        // Lazily read from the stored preference, so a fresh activity starts at the storage chosen
        // last (262144 when none was stored).
        if (mStorageType == null) {
            mStorageType = getStorageTypeFromPref();
        }

        return mStorageType;
    }

    /**
     * saveStorageType swallows its own failures, so the cached value changes even when the
     * preference write fails.
     */
    @Override
    public void setStorageType(int storagetype) {
        saveStorageType(storagetype);

        mStorageType = storagetype;
    }

    private int getStorageTypeFromPref() {
        return getSharedPreferences("com.android.gallery3d_preferences", Context.MODE_PRIVATE).getInt(
                "selected-storage", 262144);
    }

    /**
     * Storage type is kept under "selected-storage" in the private
     * "com.android.gallery3d_preferences" file, the same key getStorageTypeFromPref reads.
     */
    private void saveStorageType(int storagetype) {
        try {
            SharedPreferences pref = getSharedPreferences("com.android.gallery3d_preferences",
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();

            editor.putInt("selected-storage", storagetype);

            // commit writes synchronously, so the value is stored before setStorageType returns.
            editor.commit();
        } catch (Throwable t) {
            Log.w(TAG, "Fail to edit saveStorageType : " + t.toString());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The render thread is locked while the state stack is serialized into the bundle, and the
        // finally block releases the lock even if saving throws.
        mGLRootView.lockRenderThread();
        try {
            super.onSaveInstanceState(outState);
            getStateManager().saveState(outState);
        } finally {
            mGLRootView.unlockRenderThread();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        mRenderStateManager.onConfigurationChanged();
        super.onConfigurationChanged(config);
        getStateManager().onConfigurationChange(config);
        // Rebuilds the options menu so that onPrepareOptionsMenu asks the state manager again for
        // the new configuration.
        invalidateOptionsMenu();
    }

    // orientation is landscape if height < width, portrait otherwise.
    private int getCurrentOrientation() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        int width = display.getWidth();
        return (height < width)
                ? Configuration.ORIENTATION_LANDSCAPE
                : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Pins the orientation the screen shows at pause time. convertRotation turns the display
     * rotation and the portrait flag into a Surface rotation: ROTATION_0 maps to portrait,
     * ROTATION_90 to landscape, ROTATION_180 to locked reverse portrait and ROTATION_270 to
     * reverse landscape. Any other value leaves the request unchanged.
     */
    private void setCurrentOrientation() {
        if (mScreenOrientationRequested) {
            ScreenRotationManager srm =
                    getGalleryApplication().getScreenRotationManager();
            if (srm.isActivated()) {
                Display display = getWindow().getWindowManager().getDefaultDisplay();
                int rotation = display.getRotation();
                boolean isPortrait = (getCurrentOrientation()
                        == Configuration.ORIENTATION_PORTRAIT);
                switch (ScreenRotationManager.convertRotation(rotation, isPortrait)) {
                    case Surface.ROTATION_0:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Surface.ROTATION_90:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_180:
                        setRequestedOrientation(
                                ScreenRotationManager.SCREEN_ORIENTATION_REVERSE_PORTRAIT_LOCKED);
                        break;
                    case Surface.ROTATION_270:
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                }
            }
        }
    }

    /**
     * Releases the orientation lock unless orientation was requested and the rotation manager is
     * activated. In that case the lock set in the pause path stays.
     */
    private void resetCurrentOrientation() {
        if (mScreenOrientationRequested) {
            ScreenRotationManager srm =
                    getGalleryApplication().getScreenRotationManager();
            if (srm.isActivated()) {
                return;
            }
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public Context getAndroidContext() {
        return this;
    }

    @Override
    public ImageCacheService getImageCacheService() {
        return ((GalleryApp) getApplication()).getImageCacheService();
    }

    @Override
    public DataManager getDataManager() {
        return ((GalleryApp) getApplication()).getDataManager();
    }

    @Override
    public ThreadPool getThreadPool() {
        return ((GalleryApp) getApplication()).getThreadPool();
    }

    @Override
    public GalleryApp getGalleryApplication() {
        return (GalleryApp) getApplication();
    }

    /**
     * Synchronized lazy creation, so concurrent callers share a single StateManagerImpl.
     */
    @Override
    public synchronized StateManager getStateManager() {
        if (mStateManager == null) {
            mStateManager = new StateManagerImpl(this);
        }
        return mStateManager;
    }

    @Override
    public GLRoot getGLRoot() {
        return mGLRootView;
    }

    @Override
    public PositionRepository getPositionRepository() {
        return mPositionRepository;
    }

    /**
     * Only R.layout.clean leaves mGLRootView null. Every other layout must contain a GLRootView
     * with id gl_root_view, because the lifecycle methods lock and call it without null checks.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (layoutResID == R.layout.clean) {
            mGLRootView = null;
        } else {
            mGLRootView = (GLRootView) findViewById(R.id.gl_root_view);
        }
    }

    public int getActionBarHeight() {
        ActionBar actionBar = getActionBar();
        return actionBar != null ? actionBar.getHeight() : 0;
    }

    @Override
    protected void onStart() {
        mReceiverManager.onStart();
        super.onStart();
        mIsResumeWithoutStop = true;
        // A mass-storage state shows an alert and returns without finishing; the alert is
        // dismissed in onStop. Without eMMC support and with no mounted storage, a toast is shown
        // and the activity finishes.
        if (StorageStateManager.isMassStorage(AbstractGalleryActivity.this)) {
            mMassStorageAlert = new MassStorageAlert((Activity)getAndroidContext());
            mMassStorageAlert.showAlertDialog();
            return;
        } else if (!StorageStateManager.isSupporteMMC(getAndroidContext())
                && !StorageStateManager.isMountStorage(
                        AbstractGalleryActivity.this, true)) {
            // One static Toast is reused: its text and duration are replaced rather than a new
            // toast being made for each launch.
            if (sToast == null) {
                sToast = Toast.makeText(this, R.string.sp_no_sd_card_closed_NORMAL,
                        Toast.LENGTH_SHORT);
            } else {
                sToast.setText(
                        ((Activity)getAndroidContext()).getResources().getString(
                                R.string.sp_no_sd_card_closed_NORMAL));
                sToast.setDuration(Toast.LENGTH_SHORT);
            }
            sToast.show();
            this.finish();
        }
    }

    @Override
    protected void onStop() {
        mReceiverManager.onStop();
        super.onStop();
        mIsResumeWithoutStop = false;
        if (mMassStorageAlert != null) {
            mMassStorageAlert.dismissAlertDialog();
            mMassStorageAlert = null;
        }
    }

    /**
     * Shared by all instances of this activity and created on first need in onStart.
     */
    private static Toast sToast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created and given its listener first, because onResume and onPause call into it without
        // null checks.
        mRenderStateManager = new RenderStateManager();
        registerRenderStateListener();

        mReceiverManager = new RuntimeReceiverManager(this);

        Operation op = new Operation("RuntimeReceiverManager") {
            @Override
            public void execute() {
                mReceiverManager.onCreate();
            }
        };
        // Receiver setup runs now unless the storage type is 512. In that case it is queued in
        // OperationManager under this activity, and onDestroy clears that queue.
        if (512 != getStorageType()) {
            op.execute();
        } else {
            OperationManager.getInstance().add(AbstractGalleryActivity.this, op);
        }

        // The two lock-screen home actions toggle mIsGuestMode. A change finishes the activity;
        // the receiver is unregistered in onDestroy.
        if (USE_GUEST_MODE_RECEIVER) {
            IntentFilter guestModeFilter = new IntentFilter();
            guestModeFilter.addAction("com.lge.lockscreen.intent.action.START_KIDSHOME");
            guestModeFilter.addAction("com.lge.lockscreen.intent.action.START_STANDARD_HOME");
            registerReceiver(mGuestModeReceiver, guestModeFilter);
        }

        getIntent();

        registerCommonReceiver();

        // Registers this activity for touch-exploration changes; onDestroy removes the
        // registration.
        mTalkBackHelper = new TalkBackHelper(this);
        mTalkBackHelper.addTouchExplorationStateChangeListener(this);

        getThreadPool().resetSingleJob();
    }

    @Override
    protected void onDestroy() {
        // The steps from here to the floating check always run, including the render state clear,
        // receiver teardown and bitmap pool clearing.
        super.onDestroy();
        mTalkBackHelper.removeTouchExplorationStateChangeListener(this);
        mRenderStateManager.clear();
        mReceiverManager.onDestroy();
        if (USE_GUEST_MODE_RECEIVER) {
            unregisterReceiver(mGuestModeReceiver);
        }
        if (LGConfig.Feature.MEMORIES_ALBUM) {
            MemoriesOperations.unregisterObserver(getApplicationContext());
        }
        BitmapPoolSelector.clear();
        BitmapPoolSelector.printStatus();

        // While switching to floating mode, the state stack, common receiver, image processor,
        // queued operations and media session are kept. They are only released otherwise.
        boolean isSwitchingToFloating = isSwitchingToFloatingMode();
        if (!isSwitchingToFloating) {
            abstractPerformOnDestroy();
            getImageProcessor().release();
            OperationManager.getInstance().clear(AbstractGalleryActivity.this);
            if (mMediaSessionManager != null) {
                mMediaSessionManager.destroy();
            }
        }
    }

    protected void abstractPerformOnDestroy() {
        FileManagerServer.getInstance(this).cancelAndClearAll(
                AbstractGalleryActivity.this);
        if (mSmartShareHelper != null) {
            mSmartShareHelper.destory();
        }
        // States are destroyed with the render thread locked so no frame draws from a state being
        // torn down.
        mGLRootView.lockRenderThread();
        try {
            getStateManager().destroy();
        } finally {
            mGLRootView.unlockRenderThread();
        }
        unregisterCommonReceiver();
        ShowHideModeManager.removeInstance(this);
        if (mClipTrayHelper != null) {
            mClipTrayHelper.destroyService();
            mClipTrayHelper = null;
        }
        CloudReceiver.getInstance().destory(getAndroidContext());
        MltHelper.clearMltStartupState();
    }

    /**
     * Enabling calls the full onResume only between onStart and onStop; disabling always calls the
     * full onPause. Both therefore run the same steps as a real lifecycle change.
     */
    private void registerRenderStateListener() {
        if (mRenderStateManager != null) {
            mRenderStateManager.setListener(new RenderStateManager.OnStateChangeListener() {
                @Override
                public void onRenderEnablingRequested() {
                    if (mIsResumeWithoutStop) {
                        onResume();
                    }
                }

                @Override
                public void onRenderDisablingRequested() {
                    onPause();
                }
            });
        }
    }

    @Override
    protected void onResume() {

        // The cloud receiver is resumed through the same storage-type check as in onCreate. With
        // 512 it is queued in OperationManager instead of running now.
        mRenderStateManager.resume();
        super.onResume();
        mReceiverManager.onResume();
        if (LGConfig.Feature.CONTROL_BACKLIGHT) {
            SystemHelper.controlBacklight(AbstractGalleryActivity.this, true);
        }

        mOspHelper.resume(this);

        if (mSmartShareHelper != null) {
            mSmartShareHelper.resume();
        }

        Operation op = new Operation("CloudReceiver") {
            @Override
            public void execute() {
                CloudReceiver.getInstance().resume(
                        getApplicationContext(), getIntent(), mSendMessageListener);
            }
        };
        if (512 != getStorageType()) {
            op.execute();
        } else {
            OperationManager.getInstance().add(AbstractGalleryActivity.this, op);
        }
        resetCurrentOrientation();
        registerSettingChangeObserver();
        // The state stack and data manager resume together under the render lock. The GL view is
        // resumed only after the lock is released.
        mGLRootView.lockRenderThread();
        try {
            getStateManager().resume();
            getDataManager().resume();
        } finally {
            mGLRootView.unlockRenderThread();
        }
        mGLRootView.onResume();

        // Unless the system rotation setting is off, the orientation lock is released here, even
        // when resetCurrentOrientation kept it.
        if (!ScreenRotationManager.isRotationSettingOff(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    protected void onPause() {
        mRenderStateManager.pause();
        super.onPause();
        mReceiverManager.onPause();
        // Pause work is skipped while switching to floating mode, mirroring onDestroy. Only the
        // render state and receiver manager pause in that case.
        boolean isSwitchingToFloating = isSwitchingToFloatingMode();
        if (!isSwitchingToFloating) {
            abstractGalleryPerformOnPause();
        }
    }

    protected void abstractGalleryPerformOnPause() {
        mOspHelper.pause(this);

        if (mSmartShareHelper != null) {
            mSmartShareHelper.pause();
        }
        CloudReceiver.getInstance().pause(getApplicationContext());
        // Teardown runs in the reverse order of resume: the GL view pauses first, then the states
        // and data manager pause under the render lock.
        mGLRootView.onPause();
        mGLRootView.lockRenderThread();
        try {
            getStateManager().pause();
            getDataManager().pause();
        } finally {
            mGLRootView.unlockRenderThread();
        }
        // Clears the shared image cache buffers once the states no longer draw.
        ImageCacheBufferManager.getInstance().clear();
        // Pins the orientation after the states have paused. It only takes effect when orientation
        // was requested and the rotation manager is activated.
        setCurrentOrientation();

        unregisterSettingChangeObserver();
        if (LGConfig.Feature.MEMORIES_ALBUM) {
            MemoriesOperations.unregisterReceiver(getApplicationContext());
        }
    }

    /**
     * The result goes only to the state manager, under the render lock. super.onActivityResult is
     * not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mGLRootView.lockRenderThread();
        try {
            getStateManager().notifyActivityResult(
                    requestCode, resultCode, data);
        } finally {
            mGLRootView.unlockRenderThread();
        }
    }

    @Override
    public GalleryActionBar getGalleryActionBar() {
        return null;
    }
    @Override
    public GalleryDrawer getGalleryDrawer() {
        return null;
    }

    /**
     * super is called but its return value is ignored; whether the menu is shown depends only on
     * the state manager.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mGLRootView.lockRenderThread();
        try {
            return getStateManager().prepareOptionMenu(menu);
        } finally {
            mGLRootView.unlockRenderThread();
        }
    }

    private CommonBroadcastReceiver mCommonReceiver = new CommonBroadcastReceiver() {
    };

    /**
     * Adds an extra filter to the shared common receiver. Android's unregisterReceiver removes all
     * its registrations at once in unregisterCommonReceiver.
     */
    public void registerCommonReceiver(IntentFilter filter) {
        registerReceiver(mCommonReceiver, filter);
    }

    /**
     * The receiver registers its default filter against this activity and forwards actions through
     * mSendMessageListener.
     */
    private void registerCommonReceiver() {
        mCommonReceiver.registerDefaultFilter(this);
        mCommonReceiver.registerListener(mSendMessageListener);
    }

    private void unregisterCommonReceiver() {
        unregisterReceiver(mCommonReceiver);
    }

    @Override
    public SmartShareHelper getSmartShareHelper() {
        // Created with the crop flag set when the launching intent's action is CROP, then resumed
        // right away. Until it exists, onResume and onPause skip it.
        if (LAZY_INSTANTIATION_SMARTSHARE) {
            if (mSmartShareHelper == null) {
                mSmartShareHelper = new SmartShareHelper(this,
                        "com.android.camera.action.CROP"
                                .equals(getIntent().getAction()));
                mSmartShareHelper.create();
                mSmartShareHelper.resume();
            }
        }
        return mSmartShareHelper;
    }

    @Override
    public boolean isSmartShareHelperCreated() {
        if (LAZY_INSTANTIATION_SMARTSHARE) {
            return mSmartShareHelper != null;
        } else {
            return true;
        }
    }

    @Override
    public TalkBackHelper getTalkBackHelper() {
        return mTalkBackHelper;
    }

    /**
     * The helper is assigned to the field only after createService returns.
     * abstractPerformOnDestroy destroys the service and clears the field, so a later call creates
     * a new one.
     */
    @Override
    public synchronized ClipTrayHelper getClipTrayHelper() {
        if (mClipTrayHelper == null) {
            ClipTrayHelper cliptray = new ClipTrayHelper();
            cliptray.createService(getAndroidContext());
            mClipTrayHelper = cliptray;
        }
        return mClipTrayHelper;
    }

    @Override
    public boolean isHdmiConnected() {
        return false;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public GoogleMapAPI2Manager getGoogleMapManager() {
        return null;
    }

    @Override
    public boolean isGuestMode() {
        return false;
    }

    @Override
    public boolean isSecureMode() {
        return mIsSecureMode;
    }

    public void registerSettingChangeObserver() {
        // Only runs when the operator value is 8. The observer watches the "secret_mode" global
        // setting and its descendants, and forwards each change to the state manager as
        // "setting_db_changed".
        if (LGConfig.Operator.CURRENT == 8) {
            // new Handler() binds to the calling thread's looper. Here that is the main thread,
            // because onResume calls this method.
            mSettingChangeObserver = new ContentObserver(new Handler()) {

                @Override
                public void onChange(boolean selfChange) {
                    getStateManager().onReceiveMessage("setting_db_changed");
                }

            };
            getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("secret_mode"),
                    true, mSettingChangeObserver);
        }
    }

    public void unregisterSettingChangeObserver() {
        if (LGConfig.Operator.CURRENT == 8) {
            // The field is cleared before unregistering, so a second call finds null and does
            // nothing.
            ContentObserver settingChangeObserver = mSettingChangeObserver;
            mSettingChangeObserver = null;
            if (settingChangeObserver != null) {
                getContentResolver().unregisterContentObserver(settingChangeObserver);
            }
        }
    }

    @Override
    public TransitionManager getTransitionManager() {
        return null;
    }

    @Override
    public synchronized InstantView getInstantViewForViewAction() {
        if (mInstantView == null) {
            mInstantView =
                    SingleThumbnailerFactory.newInstance(getApplicationContext());
        }
        return mInstantView;
    }

    /**
     * Created on first use and kept until onDestroy releases it outside floating-mode switches.
     */
    @Override
    public ImageProcessingManager getImageProcessor() {
        ImageProcessingManager ret = mImageProcessingManager;
        if (ret == null) {
            ret = ImageProcessingFactory.createInstance(getAndroidContext());
            mImageProcessingManager = ret;
        }
        return ret;
    }

    @Override
    public synchronized GallerySoftKeyManager getGallerySoftKeyManager() {
        if (mSoftKeyManager == null) {
            mSoftKeyManager = new GallerySoftKeyManager(this);
        }
        return mSoftKeyManager;
    }

    @Override
    public GalleryMediaSessionManager getGalleryMediaSessionManager() {
        if (mMediaSessionManager == null) {
            mMediaSessionManager = new GalleryMediaSessionManager(this);
        }
        return mMediaSessionManager;
    }

    /**
     * Compares the flag before and after each action. Example: with mIsGuestMode false,
     * START_KIDSHOME sets it true, the values differ and the activity finishes. A STANDARD_HOME
     * that arrives while the flag is already false changes nothing.
     */
    BroadcastReceiver mGuestModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isOnGuestMode = mIsGuestMode;
            if ("com.lge.lockscreen.intent.action.START_KIDSHOME".equals(action)) {
                Log.i(TAG, "GUEST HOME");
                mIsGuestMode = true;
            } else if ("com.lge.lockscreen.intent.action.START_STANDARD_HOME".equals(action)) {
                Log.i(TAG, "STANDARD HOME");
                mIsGuestMode = false;
            }
            if (isOnGuestMode != mIsGuestMode) {
                Log.d(TAG, "Change previous status for GUEST MODE");
                finish();
            }
        }
    };

    /**
     * The state manager is told first, then the GL root gets the new enabled flag.
     */
    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        getStateManager().onReceiveMessage("touch_exploration_state_changed");
        mGLRootView.setTouchExplorationState(enabled);
    }

    @Override
    public DataManager getDataManager(boolean previous) {

        return ((GalleryApp) getApplication()).getDataManager(previous);
    }

    /**
     * The state manager reads out its content first, then the base class handles the event.
     */
    @Override
    public void readoutContent(AccessibilityEvent e) {
        getStateManager().readoutContent(e);
        super.readoutContent(e);
    }
}
