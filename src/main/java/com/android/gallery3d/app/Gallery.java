/*
 * Runs the gallery's main activity: on creation it either restores the page stack from saved state
 * or reads the launching intent's action (GET_CONTENT, PICK, VIEW, REVIEW, MAIN or anything else)
 * and pushes a first page onto the StateManager, passing a Bundle whose keys such as "media-path",
 * "media-set-path" and "media-item-path" tell the page what to show. Start-up jobs such as the
 * cache rule, the update check, drawer creation and storage logging run at once or, when the
 * storage type is 512, are queued on OperationManager. Menu, back, key and touch-down events go to
 * the StateManager while the GLRoot render thread is locked, and the lock is released in finally
 * blocks. Lifecycle hooks pair each registration with its teardown: the navigation receiver across
 * resume and pause, and the HDMI listener, cover helper and map manager across create and destroy,
 * with teardown skipped while switching to floating mode.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.app.AdvancedSlideshowPage;
import com.lge.gallery.app.GoogleMapAPI2Manager;
import com.lge.gallery.app.MhlPhotoPage3;
import com.lge.gallery.app.Operation;
import com.lge.gallery.app.OperationManager;
import com.lge.gallery.appbase.StateManager;
import com.lge.gallery.appinterface.GalleryDrawer;
import com.lge.gallery.appinterface.TestInterface;
import com.lge.gallery.common.Utils;
import com.lge.gallery.contentmanager.FileLockAuthHelper;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.GalleryMediaUtils;
import com.lge.gallery.data.LocalAlbumSet;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.data.PreferredAlbumManager;
import com.lge.gallery.data.cache.BackgroundCacheManager;
import com.lge.gallery.data.cache.BackgroundCacheManagerFactory;
import com.lge.gallery.data.cache.CachingRule;
import com.lge.gallery.drm.DrmProcess;
import com.lge.gallery.performance.TestManager;
import com.lge.gallery.smartshare.SmartShareHelper;
import com.lge.gallery.sys.DrmHelper;
import com.lge.gallery.sys.HdmiConnectionManager;
import com.lge.gallery.sys.MltHelper;
import com.lge.gallery.sys.PropertyHelper;
import com.lge.gallery.sys.QuickCoverHelper;
import com.lge.gallery.sys.ScreenRotationManager;
import com.lge.gallery.sys.SdkConstant;
import com.lge.gallery.ui.GLRoot;
import com.lge.gallery.ui.TransitionManager;
import com.lge.gallery.util.AppUpdateCheckerThread;
import com.lge.gallery.util.CommonDefine;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.SpinnerVisibilitySetter;
import com.lge.gallery.util.StorageStateManager;
import com.lge.leap.app.BasicToastDialog;

import java.util.Set;

public class Gallery extends AbstractGalleryActivity 
			implements TestInterface {
    private static final String TAG = "Gallery";

    /**
     * Put as true next to "media-path" when a main-launch uri resolved to a leaf album, or when a
     * directory uri could not be resolved and the all-albums path was used instead.
     */
    private static final String KEY_SHOW_ALBUMSET_VIEW = "show-albumset-view";

    public static final String GALLERY_VIEW_ACTIVITY = "com.android.gallery3d.app.GalleryViewActivity";
    public static final String GALLERY_PACKAGE_NAME = "com.android.gallery3d";


    public static final String KEY_VR_IMAGE_ONLY = "vr-image-only";
    public static final String KEY_SINGLE_ITEM_ONLY = "SingleItemOnly";
    public static final String KEY_GET_CONTENT = "get-content";
    public static final String KEY_GET_CONTENT_MAX_NUM = "lge-get-multiple";
    public static final String KEY_GET_CONTENT_GEOTAG = "lge-get-geotag";
    public static final String KEY_TYPE_BITS = "type-bits";
    public static final String KEY_START_AS_ALBUMPAGE = "start-as-thumbnail";
    public static final String KEY_GET_ALBUM = "get-album";
    public static final String KEY_MEDIA_TYPES = "mediaTypes";
    /**
     * Same string as EXTRA_START_MODE, so both constants read the same intent extra.
     */
    public static final String KEY_FROM_VIDEO = "lge_start_mode";
    public static final String EXTRA_START_MODE = "lge_start_mode";
    public static final String EXTRA_VIDEO_CLUSTER = "local_all_videos";
    public static final String EXTRA_VIDEO_HOME_ICON = "video_home_icon";

    public static final String EXTRA_SECURITY_PICTURE_LIST = "secure-picture-list";
    public static final String EXTRA_SHOW_LOCKED = "show-locked";
    public static final String EXTRA_REQUEST_LOCK = "request-lock";
    public static final String EXTRA_SLIDESHOW = "slideshow";
    public static final String EXTRA_CROP = "crop";
    public static final String ACTION_REVIEW = "com.android.camera.action.REVIEW";
    
    public static final String KEY_NOTIFY_LAST="lge-notify-last";

    public static final String EXTRA_FINISH_ON_COVER = "auto-finish-on-cover";
    
    /**
     * Created in onCreate with the app name as title and handed out through getGalleryActionBar.
     */
    private GalleryActionBar mActionBar;
    private TransitionManager mTransitionManager;
    private GoogleMapAPI2Manager mGoogleMapManager;
    /**
     * Only created when a view intent sets EXTRA_FINISH_ON_COVER; destroyed in
     * galleryPerformOnDestroy.
     */
    private CoverHelper mCoverHelper;

    /**
     * Released and cleared in galleryPerformOnPause if it is held.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Set by startViewAction from the "intentFrom" extra; anything other than NONE makes
     * registerReceiver install an HDMI listener and makes teardown reset the requested
     * orientation.
     */
    private MhlType mMhlType = MhlType.NONE;
    /**
     * Read from the "isAutoLaunched" extra in startMHLGallery; when true, an HDMI unplug finishes
     * the activity with RESULT_OK.
     */
    private boolean mIsMhlAutoLaunched = false;
    /**
     * Stays null unless registerReceiver ran with an MHL type set; isHdmiConnected and
     * unRegisterReceiver both check it for null.
     */
    private HdmiConnectionManager mHdmiConnectionManager = null;

    // Drawer related
    private GalleryDrawer mGalleryDrawer;
    /**
     * Created at most once by checkUpdateServer and asked to cancel in onDestroy.
     */
    private AppUpdateCheckerThread mUpdateChecker;

    /**
     * Becomes true only when startDefaultPage falls back to its own AlbumPage; onResume checks the
     * memory-full state only in that case.
     */
    private boolean mIsInDefaultMode = false;
    
    @Override
    public synchronized GoogleMapAPI2Manager getGoogleMapManager() {
        if (LGConfig.Feature.MEMORIES_MAP && null == mGoogleMapManager) {
            mGoogleMapManager = new GoogleMapAPI2Manager(this);
        }
        
        return mGoogleMapManager;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps before super.onCreate set up test hooks, the cache rule and rotation state; steps
        // after it build the UI, pick the first page and register receivers, in that order.
        Log.i(TAG, "Gallery.onCreate called.");
        
        TestManager.initialize(this);

        addCacheManagerRule();
        
        /* If the caller requests a specific orientation,
         * pass it to the screen rotation manager.
         */
        String orientation = getIntent().getStringExtra("screen-orientation");
        // An explicit "screen-orientation" extra turns the rotation manager on with that request
        // and records mScreenOrientationRequested, which onResume reads to reactivate it each
        // time.
        if (orientation != null) {
            Log.i(TAG, "getCamera orientation : " + orientation);                                       
            ScreenRotationManager srm = getGalleryApplication().getScreenRotationManager();
            if (srm != null) {
                mScreenOrientationRequested = true;
                srm.setRequestRotationState(orientation);
                srm.setActivation(true);
            }
        } else if (getGalleryApplication().hasScreenRotationManager()) {
            getGalleryApplication().getScreenRotationManager().setActivation(false);
        }
        
        super.onCreate(savedInstanceState);

        mActionBar = new GalleryActionBar(this);
        mActionBar.setTitle(R.string.app_name);

        String intentAction = getIntent().getAction();
        boolean useDrawer = false;

        if (useDrawer) {
            setNavigationDrawer(getIntent());
        } else {
            // For a REVIEW launch the thumbnail of the data uri is requested before the layout is
            // set.
            if (ACTION_REVIEW.equalsIgnoreCase(intentAction)) {
                getInstantViewForViewAction().requestThumbnail(getIntent().getData(), null);
            }
            setContentView(R.layout.main);      
            // A placeholder drawer is always installed on this path, so getGalleryDrawer does not
            // return null to callers such as onNewIntent.
            mGalleryDrawer = new DummyGalleryDrawer(this);
        }

        // A saved state rebuilds the page stack; only a fresh start reads the intent, so mMhlType
        // stays NONE after a restore.
        if (savedInstanceState != null) {
            getStateManager().restoreFromState(savedInstanceState);
        } else {
            initializeByIntent();
        }        
        
        // Has to follow initializeByIntent, because the HDMI listener is registered only if
        // startViewAction has already set mMhlType.
        registerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media-scanner-finished broadcasts carry a file-scheme data uri, and a filter without a
        // matching scheme would not receive them.
        filter.addDataScheme("file");
        registerCommonReceiver(filter);

        TestManager.getTestBot().addCurrent("oncreate-finished");
        Log.i(TAG, "Gallery.onCreate ended.");
    }

    /**
     * Starts the background cache manager with a delayed job and a new-job caching rule; with
     * storage type 512 this work is queued on OperationManager instead of running during creation.
     */
    private void addCacheManagerRule(){
        Operation cacheManagerOp = new Operation("BackgroundCacheManager"){
            @Override
            public void execute() {
                BackgroundCacheManager mgr = BackgroundCacheManagerFactory.getInstance(Gallery.this);
                mgr.startJobDelayed(3000);
                mgr.addRule(new CachingRule.Builder().setNewJob().create());
            }
            
        };
        if (512 != getStorageType()) {
            cacheManagerOp.execute();
        } else {
            OperationManager.getInstance().add(this, cacheManagerOp);
        }
    }
    
    /**
     * Builds a drawer layout with a placeholder drawer that reports it can be shown, then swaps in
     * GalleryDrawerImpl on the UI thread and reloads it for the current storage type.
     */
    private void setNavigationDrawer(Intent intent){
        setContentView(R.layout.main_drawer);
        mGalleryDrawer = new DummyGalleryDrawer(this){
            @Override
            public boolean canShowDrawer() {
                return true;
            }
        };
        
        // A launch in video-cluster start mode needs the real drawer at once, so it is never
        // deferred.
        final boolean callFromVideo = EXTRA_VIDEO_CLUSTER.equals(intent.getStringExtra(EXTRA_START_MODE));
        Operation drawerOp = new Operation("GalleryDrawerImpl") {
            @Override
            public void execute() {
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {            
                        // If building the real drawer throws, the failure is logged and the
                        // placeholder drawer stays in place.
                        try {
                            mGalleryDrawer = new GalleryDrawerImpl(Gallery.this);
                            mGalleryDrawer.setDrawerIndicatorEnabled(true);
                            mGalleryDrawer.reloadAndSetStorage(getStorageType());
                        } catch (Throwable t) {
                            Log.w(TAG, "Fail to create GalleryDrawerImpl", t);
                        }
                    }
                });
            }
       };
       
       // Deferred through OperationManager only for storage type 512 when the launch is not in
       // video-cluster mode; otherwise it is posted to the UI thread right away.
       if ((512 == getStorageType()) && !callFromVideo) {
           OperationManager.getInstance().add(Gallery.this, drawerOp);
       } else {
           drawerOp.execute();
       }

    }
    
    @Override
    protected void onPostResume() {
        Operation updateServerOp = new Operation("checkUpdateServer") {
            @Override
            public void execute() {
                checkUpdateServer();
            }
        };
        
        if (512 != getStorageType()) {
            updateServerOp.execute();
        } else {
            OperationManager.getInstance().add(this, updateServerOp);
        }
        getActivity().reportFullyDrawn();
        super.onPostResume();
    }
    
    private void checkUpdateServer() {
        // Starts the checker thread only for MAIN launches and only if none exists yet, so
        // repeated resumes create one checker at most.
        if (mUpdateChecker == null
                && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            AppUpdateCheckerThread checker = new AppUpdateCheckerThread(this);
            checker.start();
            mUpdateChecker = checker;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Forwards post-create state to the drawer, which is null only before setContentView has
        // installed one.
        super.onPostCreate(savedInstanceState);
        if (mGalleryDrawer != null) {
            mGalleryDrawer.onPostCreate(savedInstanceState);
        }
    }

    /**
     * Initializes the Gallery according to the action of the launching intent.
     */
    private void initializeByIntent() {
        // GET_CONTENT and PICK both lead to startGetContent, VIEW and REVIEW lead to
        // startViewAction, and every other action leads to startDefaultPage; only that last branch
        // can set mIsInDefaultMode.
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_GET_CONTENT.equalsIgnoreCase(action)) {
            mIsInDefaultMode = false;
            MltHelper.sendMltLog(this, MltHelper.Feature.STARTUP_ACTION,
                    "GET_CONTENT");
            startGetContent(intent);
        } else if (Intent.ACTION_PICK.equalsIgnoreCase(action)) {
            Log.w(TAG, "action PICK is not supported");
            mIsInDefaultMode = false;

            String type = Utils.ensureNotNull(intent.getType());
            if (type.startsWith("vnd.android.cursor.dir/")) {
                if (type.endsWith("/image")) {
                    intent.setType("image/*");
                }
                if (type.endsWith("/video")) {
                    intent.setType("video/*");
                }
            }
            MltHelper.sendMltLog(this, MltHelper.Feature.STARTUP_ACTION,
                    "PICK");
            startGetContent(intent);
        } else {
            if (Intent.ACTION_VIEW.equalsIgnoreCase(action)
                    || ACTION_REVIEW.equalsIgnoreCase(action)) {
                mIsInDefaultMode = false;

                // Any Throwable while starting the view ends in a "cannot read contents" toast and
                // finish instead of a crash.
                try {
                    // The secure picture list extra takes precedence, so a secure VIEW is logged
                    // as SECURE_REVIEW rather than VIEW.
                    String subFigure = intent
                            .hasExtra(EXTRA_SECURITY_PICTURE_LIST) ? "SECURE_REVIEW"
                            : Intent.ACTION_VIEW
                                    .equalsIgnoreCase(action) ? "VIEW"
                                    : "REVIEW";
                    MltHelper.sendMltLog(this,
                            MltHelper.Feature.STARTUP_ACTION, subFigure);
                    startViewAction(intent);
                } catch (Throwable t) {
                    Log.w(TAG, "fail to view media : " + t.toString());
                    Toast.makeText(this, R.string.sp_cannot_read_contents_NORMAL,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                startDefaultPage();
            }
        }
    }
    
    /**
     * Handles only MAIN launches and returns false for every other action, which makes
     * startDefaultPage use its own fallback page.
     */
    private boolean startPageByNavigationDrawer() {
        boolean ret = false;
        Intent intent = getIntent();
        String action = intent.getAction();

        if (Intent.ACTION_MAIN.equals(action)) {
            ret = true;
            Uri data = intent.getData();
            // A data uri that opens a leaf album is handled by startMainWithData; otherwise a
            // storage type is chosen and the drawer utilities open its default page.
            if (data == null || startMainWithData(data) == false) {
                int storageType;
                // Launches from the video home icon (when VIDEO_LIST_LAUNCH is on) or in
                // video-cluster mode both force storage type 2097152 and log it right away.
                if (LGConfig.Feature.VIDEO_LIST_LAUNCH && EXTRA_VIDEO_HOME_ICON.equals(getIntent().getStringExtra(EXTRA_START_MODE))) {
                    Log.i(TAG, "showNavigationDrawer : from video home icon");
                    storageType = 2097152;

                    MltHelper.sendMltStorageLog(this, MltHelper.Feature.STARTUP_STORAGE, FilterUtils.getMltNameEntryByAction(Gallery.this, storageType));
                } else if (EXTRA_VIDEO_CLUSTER.equals(intent.getStringExtra(EXTRA_START_MODE))) {
                    storageType = 2097152;

                    MltHelper.sendMltStorageLog(this, MltHelper.Feature.STARTUP_STORAGE, FilterUtils.getMltNameEntryByAction(Gallery.this, storageType));
                } else {
                    storageType = getStorageType();

                    // For the current storage type the log is sent from an Operation, so for type
                    // 512 it waits in OperationManager and reads getStorageType again when it
                    // finally runs.
                    Operation mltLogOp = new Operation("sendMltStorageLog") {
                        public void execute() {
                            Activity activity = (Activity) getAndroidContext();
                            MltHelper.sendMltStorageLog(activity,
                                    MltHelper.Feature.STARTUP_STORAGE,
                                    FilterUtils.getMltNameEntryByAction(activity, getStorageType()));
                        }
                    };

                    if (512 != storageType) {
                        mltLogOp.execute();
                    } else {
                        OperationManager.getInstance().add(Gallery.this,
                                mltLogOp);
                    }
                }
                GalleryDrawerUtils.startDefaultPage(Gallery.this, storageType);
            }
        }
        return ret;
    }

    public void startDefaultPage() {
        if (!startPageByNavigationDrawer()) {
            // Reached for actions other than MAIN, or when a PICK, GET_CONTENT or VIEW path falls
            // back; it opens AlbumPage at the top set path and marks default mode.
            mIsInDefaultMode = true;

            Bundle data = new Bundle();
            int typeBits = 3;
            typeBits |= 8;
            if (SmartShareHelper.isSupportSmartShareProvider(getActivity())) {
                typeBits |= 0x10;
                typeBits |= 0x20;
            }

            typeBits = 7;
            data.putString("media-path",
                    getDataManager().getTopSetPath(typeBits));
            
            getStateManager().startState(AlbumPage.class, data);
        }
    }

    /**
     * Returns true only when the uri maps to a MediaSet that is a leaf album, after switching the
     * storage type and starting AlbumPage on it; an unknown path, a non-set object or a non-leaf
     * set gives false and starts nothing.
     */
    private boolean startMainWithData(Uri data) {
        boolean bRet = true;
        DataManager dataManager = getDataManager();
        Path path = dataManager.findPathByUri(data);
        if (path != null) {
            MediaObject object = dataManager.getMediaObject(path);
            if (object != null && object instanceof MediaSet) {
                MediaSet mediaSet = (MediaSet) object;
                if (mediaSet.isLeafAlbum() == true) {
                    String prefix = mediaSet.getPath().getPrefix();
                    // The storage type is derived from the path prefix and left unchanged when the
                    // prefix maps to null.
                    Integer storageType = FilterUtils
                            .getStorageTypefromPrefix(prefix);
                    if (storageType != null) {
                        setStorageType(storageType);
                    }
                    Bundle state = new Bundle();
                    state.putBoolean(KEY_SHOW_ALBUMSET_VIEW, true);
                    state.putString("media-path", path.toString());
                    getStateManager().startState(AlbumPage.class, state);
                } else {
                    bRet = false;
                }
            } else {
                bRet = false;
            }
        } else {
            bRet = false;
        }
        return bRet;
    }

    private void startGetContent(Intent intent) {
        // A blocked gallery finishes at once, before any extras are read.
        if (handleBlockAccess()) {
            finish();
            return;
        }
        
        // Works on a copy of the extras, so the writes below never change the launching intent.
        Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        // number of items possible to select
        int maxItems = 1;
        // Get the maximum number of items to pick.
        maxItems = data.getInt(KEY_GET_CONTENT_MAX_NUM, 1);
        // A negative value means all items may be selected,
        // so a very high limit is used instead.
        maxItems = (maxItems < 0) ? 6000 : maxItems;
        // Stores the normalized limit back: an absent extra gives 1, 5 stays 5 and -1 becomes
        // 6000.
        data.putInt(KEY_GET_CONTENT_MAX_NUM, maxItems);

        //Get DRM action from intent to process Pick data later.
        if(intent.hasExtra("com.lge.lgdrm.extra.ACTION")) {
            Log.i(TAG, "DRM EXTRA_CONTENT_ACTION : "+intent.hasExtra("com.lge.lgdrm.extra.ACTION"));
            // The DRM pick action is set each time, to 0 when the extra is absent, so a value from
            // an earlier pick does not carry over.
            DrmProcess.setPickContentAction(intent.getIntExtra("com.lge.lgdrm.extra.ACTION", 0x00));
        } else {
            DrmProcess.setPickContentAction(0);
        }
        
        data.putBoolean(KEY_GET_CONTENT, true);
        // The VR-only case starts its own page and returns true, skipping the generic type-bit
        // selection below.
        if(startGetContentAsAlbumPage(data)) {
            return;
        }
        
        
        int typeBits = GalleryMediaUtils.determineTypeBits(this, intent);
        if (LGConfig.Property.LGU_CLOUD_PICKABLE.isSupported(this)) {
            // When the cloud property is supported, bit 0x40 is added before the top set path is
            // looked up, so that path reflects it.
            typeBits |= 0x40;
        }
        data.putInt(KEY_TYPE_BITS, typeBits);

        String path = getDataManager().getTopSetPath(typeBits);
        boolean geotag = false;
        geotag = data.getBoolean(KEY_GET_CONTENT_GEOTAG, false);
        // Geotag picking keeps only the low two type bits, adds 4 and clusters with 64; for
        // typeBits 7 the path is built from getTopSetPath(7) with cluster 64 and clustering marked
        // as in progress.
        if (geotag) {
            int mediaType = typeBits & 3;
            path = FilterUtils.newClusterPath(getDataManager().getTopSetPath(mediaType | 4), 64);
            data.putString("media-path", path);
            data.putInt("selected-cluster", 64);
            data.putBoolean("doing-clustering", true);
        } else {
            data.putString("media-path", path);
        }
        // The picker page is started with launch-on-top set, as in startViewAction.
        getStateManager().setLaunchGalleryOnTop(true);
        getStateManager().startState(AlbumPage.class, data);
    }
    
    private boolean startGetContentAsAlbumPage(Bundle data) {
        // Returns true only when VR_PANORAMA is on and the VR-image-only extra is true; it then
        // opens a fixed image collection path with type bits 1 as an album page.
        boolean fromRemoteSettings = false;
        
        if ((LGConfig.Feature.VR_PANORAMA && data.getBoolean(KEY_VR_IMAGE_ONLY))) {
            fromRemoteSettings = true;
            
            String path = "/local/collections/image/-3";
            data.putString("media-path", path);
            data.putBoolean(KEY_START_AS_ALBUMPAGE, true);
            data.putInt(KEY_TYPE_BITS, 1);
            getStateManager().setLaunchGalleryOnTop(true);
            getStateManager().startState(AlbumPage.class, data);
        }

        return fromRemoteSettings;
    }
    
    private String getContentType(Intent intent) {
        // Uses the intent's declared type and, when that is null, asks the content resolver for
        // the data uri's type; any failure there is logged and yields null, which startViewAction
        // treats as no such item.
        String type = intent.getType();
        if(type == null) {
            Uri uri = intent.getData();
            try {
                type = getContentResolver().getType(uri);
            } catch (Throwable t) {
                Log.w(TAG,"get type fail", t);
                type = null;
            }
        }
        return type;
    }

    private boolean handleBlockAccess() {
        // The file-lock helper is asked first; only if it does not refuse does the app-level block
        // setting get checked, and any value other than NONE shows a toast. A true result always
        // leads the caller to finish.
        boolean refuseAccessAndFinish = false;
        if(new FileLockAuthHelper(this).handleBlockAccess()) {
            refuseAccessAndFinish = true;
        }else {
            CommonDefine.BlockAccessType blockAccessType = getGalleryApplication().getBlockAccess();
            if (blockAccessType != CommonDefine.BlockAccessType.NONE) {
                Toast.makeText(getApplicationContext(), R.string.sp_cannot_open_gallery_NORMAL, Toast.LENGTH_SHORT).show();
                refuseAccessAndFinish = true;
            }
        }
        return refuseAccessAndFinish;
    }
    
    private void startViewAction(Intent intent) {
        // Chooses between a slideshow of a set, a set page for a null or directory uri, an MHL
        // page, and a single PhotoPage, finishing with a toast whenever the uri cannot be
        // resolved.
        Boolean slideShowMode = intent.getBooleanExtra(EXTRA_SLIDESHOW, false);
        getStateManager().setLaunchGalleryOnTop(true);

        // The cover helper is created only when finish-on-cover is requested, and its own handler
        // checks the same extra again before finishing.
        if (intent.getBooleanExtra(EXTRA_FINISH_ON_COVER, false)) {
            mCoverHelper = new CoverHelper();
            mCoverHelper.create(this);
        }
        // Slideshow mode hides the action bar and plays a set in random order with repeat on.
        if (slideShowMode) {
            if (handleBlockAccess()) {
                finish();
                return;
            }
            
            // Hide the action bar when entering the slideshow mode
            getActionBar().hide();

            DataManager manager = getDataManager();
            Path path = manager.findPathByUri(intent.getData());
            // A uri that resolves to nothing, or to a single item, is replaced with the top set
            // path for type bits 1, because the slideshow needs a set.
            if (path == null || manager.getMediaObject(path) instanceof MediaItem) {
                path = Path.fromString(manager.getTopSetPath(1));
            }

            Bundle data = new Bundle();
            data.putString("media-set-path", path.toString());
            data.putBoolean("random-order", true);
            data.putBoolean("repeat", true);
            getStateManager().startState(SlideshowPage.class, data);
        } else {
            Bundle data = new Bundle();
            DataManager dataManager = getDataManager();
            Uri uri = intent.getData(); 
            String contentType = getContentType(intent);
            // A "gallery-search" host is treated as a directory uri whatever type the resolver
            // reports, and is logged for app indexing.
            if(uri != null && "gallery-search".equals(uri.getHost())) {
                contentType = "vnd.android.cursor.dir";
                GalleryUtils.sendAppIndexingMltLog(getActivity(), uri);
            }

            int bucketIdForGoogleAppIndex = 0;
            // The provider host is also treated as a directory and sets a nonzero bucket id, which
            // later enables the app-index call once the set is known.
            if(uri != null && "com.lge.cic.eden.provider".equals(uri.getHost())) {
                contentType = "vnd.android.cursor.dir";
                bucketIdForGoogleAppIndex = 67108864;
            }
            if (contentType == null) {
                Toast.makeText(this, R.string.no_such_item,
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Only the two recognized "intentFrom" values set an MHL type; everything else
                // resets it to NONE.
                String intentFrom = intent.getStringExtra("intentFrom");
                if ("MultiMediaHOME".equals(intentFrom)) {
                    mMhlType = MhlType.MEDIAHOME;
                } else if ("QTheater".equals(intentFrom)) {
                    mMhlType = MhlType.QTHEATER;
                } else {
                    mMhlType = MhlType.NONE;
                }
            	
                // No uri at all opens the album-set page for the intent's type bits, switched to
                // the locked-files paths when FILE_LOCK is on and show-locked is requested.
                if (uri == null) {
                    if (handleBlockAccess()) {
                        finish();
                        return;
                    }
                    
                    int typeBits = GalleryMediaUtils.determineTypeBits(this, intent);
                    data.putInt(KEY_TYPE_BITS, typeBits);
                    data.putString("media-path", getDataManager().getTopSetPath(typeBits));
                    getStateManager().setLaunchGalleryOnTop(true);
                    
                    if (LGConfig.Feature.FILE_LOCK && Boolean.valueOf(intent.getBooleanExtra(EXTRA_SHOW_LOCKED, false))) {
                        data = getBundleForShowLockedFiels(data);
                    }
                    
                    getStateManager().startState(AlbumSetPage.class, data);
                } else if (contentType.startsWith("vnd.android.cursor.dir")) {
                    if (handleBlockAccess()) {
                        finish();
                        return;
                    }

                    // Handle view to album
                    int mediaType = intent.getIntExtra(KEY_MEDIA_TYPES, 0);
                    // A nonzero mediaTypes extra is added to the uri as a query parameter before
                    // lookup, so the resolved set can depend on it.
                    if (mediaType != 0) {
                        uri = uri.buildUpon()
                                .appendQueryParameter(KEY_MEDIA_TYPES,
                                        String.valueOf(mediaType))
                                .build();
                    }
                    Log.d(TAG, "uri " + uri);
                    Path setPath = dataManager.findPathByUri(uri);
                    // An unresolved directory uri falls back to the all-albums path and shows the
                    // album-set view.
                    if (setPath == null) {
                        setPath = LocalAlbumSet.PATH_ALL;
                        data.putBoolean(KEY_SHOW_ALBUMSET_VIEW, true);
                    }

                    MediaSet set = null;
                    if (setPath != null) {
                        set = (MediaSet) dataManager.getMediaObject(setPath);
                    }

                    // The set is reloaded before counting, so an empty set ends in a "no such
                    // item" toast and finish rather than an empty page; a null set uses
                    // startDefaultPage.
                    if (set != null) {
                        set.reload();
                        if (set.getMediaItemCount() <= 0) {
                            Toast.makeText(this, R.string.no_such_item,
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            if(LGConfig.Feature.GOOGLE_APP_INDEXING &&
                                    bucketIdForGoogleAppIndex != 0) {
                                int bucketid = set.getBucketId();
                                String title = set.getName();
                                GalleryUtils.addGoogleAppIndex(getActivity(), bucketIdForGoogleAppIndex, bucketid, title);
                            }
                            // A leaf set opens as AlbumPage and any other set opens as
                            // AlbumSetPage, with the same media path in both cases.
                            if (set.isLeafAlbum()) {
                                data.putString("media-path", setPath.toString());
                                getStateManager().startState(AlbumPage.class, data);
                            } else {
                                data.putString("media-path", setPath.toString());
                                getStateManager().startState(AlbumSetPage.class, data);
                            }
                        }
                    } else {
                        startDefaultPage();
                    }
                } else {
                    // For MHL launches only the block check runs before startMHLGallery, which
                    // builds its own paths.
                    if (mMhlType != MhlType.NONE) {
                        if (handleBlockAccess()) {
                        	finish();
                        	return;
                        }

                        startMHLGallery(intent, data, dataManager, uri);
                    } else {
                        Path itemPath = dataManager.findPathByUri(uri);
                        if (itemPath == null) {
                            Log.e(TAG,
                                    "Is the Uri valid? : " + uri.toString());

                            Toast.makeText(this, R.string.sp_cannot_read_contents_NORMAL, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // Get corresponding media object of Uri.
                            MediaObject mediaObject = dataManager.getMediaObject(itemPath);
                            // A missing object, or one whose update returns null, counts as
                            // unreadable and finishes the activity.
                            if ((mediaObject == null) || (mediaObject.update() == null)) {
                                Log.w(TAG, "No such item.");
                                Toast.makeText(this, R.string.sp_cannot_read_contents_NORMAL, Toast.LENGTH_SHORT).show();
                                finish();
                                return;
                            }

                            String mimeType = intent.getType();

                            Path albumPath = null;
                            try {
                                // The secure list extra selects the secure path and turns on
                                // secure mode; a VIEW of a video mime type uses a fixed
                                // single-video set; everything else uses the item's default set.
                                if (intent.hasExtra(EXTRA_SECURITY_PICTURE_LIST)) {
                                    albumPath = Path.fromString("/local/secure");
                                    mIsSecureMode = true;
                                } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && mimeType != null && mimeType.startsWith("video")) {
                                    albumPath = Path.fromString("/local/singlevideo/1");
                                } else {
                                    albumPath = dataManager.getDefaultSetOf(itemPath);
                                }
                                Log.d(TAG, "albumPath " + albumPath);
                            } catch (RuntimeException e) {
                                Toast.makeText(this,
                                        R.string.sp_cannot_read_contents_NORMAL,
                                        Toast.LENGTH_SHORT).show();
                                Log.i(TAG, "No such item in DB");
                                finish();
                                return;
                            }

                            if (albumPath == null) {
                                // no album found; DRM content that can't be viewed is rejected.
                                MediaItem mediaitem = (MediaItem) dataManager.getMediaObject(itemPath);
                                if (mimeType != null && DrmHelper.MimeType.NO_DRM != DrmHelper.MimeType.get(mimeType) 
                                        && mediaitem != null && (mediaitem.getProtectionType() != 1 
                                        || !DrmProcess.isViewableWithoutNoti(getAndroidContext(), mediaitem.getFilePath()))) {
                                    BasicToastDialog.makeText((Activity)getAndroidContext(), R.string.sp_filetypenotsupported_NORMAL, BasicToastDialog.ICON_WARNING, Toast.LENGTH_SHORT).show();
                                    finish();
                                    return;
                                }
                            }
                            // Three cases: an album without the single-item extra allows swiping,
                            // an album with the extra keeps the album but locks swiping, and no
                            // album always forces single-item mode.
                            boolean singleMediaItem = intent.getBooleanExtra(KEY_SINGLE_ITEM_ONLY, false);

                            if (!singleMediaItem && albumPath != null) {
                                // Launch content in album
                                // if guest mode, So that only contents in a
                                // album are able to be seen.
                                if (!"kids".equals(PropertyHelper.getStringValue(PropertyHelper.Key.GUEST_MODE)) || Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction())) {
                                    data.putString("media-set-path", albumPath.toString());
                                } else {
                                    data.putString("media-set-path", "/local/guestmode");
                                }
                            } else if (singleMediaItem && albumPath != null) {
                                // Launch content within an album. But swipe
                                // action is locked.
                                data.putString("media-set-path", albumPath.toString());
                            } else {
                                // Launch content as a single item. This content
                                // can't be swiped too.
                                singleMediaItem = true;
                            }
                            
                            // Block access is checked here only when browsing a whole album; a
                            // single item skips it.
                            if (!singleMediaItem && handleBlockAccess()) {
                                finish();
                                return;
                            }

                            data.putString("media-item-path",
                                    itemPath.toString());
                            if (singleMediaItem) {
                                data.putBoolean(KEY_SINGLE_ITEM_ONLY, true);
                            }
                            if (intent.getBooleanExtra(
                                    "dummy-launch-as-floating",
                                    false)) {
                                data.putBoolean(
                                        "dummy-launch-as-floating",
                                        true);
                            }
                            
                            if (LGConfig.Feature.QPAIR_VIEWER) {
                            	data.putBoolean(
                            		"floating.window.lowprofile",
                            		intent.getBooleanExtra(
                                        "floating.window.lowprofile",
                                        false));
                            }
							 
                            // With the notify-last extra the PhotoPage is started for a result
                            // with request code 9; otherwise it is a plain start.
                            if(intent.getBooleanExtra(KEY_NOTIFY_LAST, false)) {
                                getStateManager().startStateForResult(PhotoPage.class, 9, data);    
                            } else {
                               getStateManager().startState(PhotoPage.class, data);
                            }
                            // Checked after PhotoPage has started: a protected item with DRM type
                            // 145 shows a locked-file toast and finishes, which also closes the
                            // page just started.
                            if (LGConfig.Feature.FILE_LOCK && itemPath != null) {
                                MediaItem mediaItem = (MediaItem) getDataManager().getMediaObject(itemPath);
                                if (mediaItem != null) {
                                    if (mediaItem.getProtectionType() == 1 && DrmHelper.getDrmTypeByFileName(mediaItem.getFilePath()) == 145) {
                                        Toast.makeText(this,R.string.sp_file_locked_cannot_open_NORMAL, 
                                        		Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }   
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass menu is built first, and the StateManager's result decides whether the
        // menu is shown.
        super.onCreateOptionsMenu(menu);
        return getStateManager().createOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The render thread is locked so the selected item is handled without a frame being drawn
        // in between; the finally block releases it even if the handler throws.
        GLRoot root = getGLRoot();
        root.lockRenderThread();
        try {
            return getStateManager().itemSelected(item);
        } finally {
            root.unlockRenderThread();
        }
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        getStateManager().closeOptionMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back is handled entirely by the StateManager under the render lock; the superclass back
        // handling is never called.
        GLRoot root = getGLRoot();
        root.lockRenderThread();
        try {
            getStateManager().onBackPressed();
        } finally {
            root.unlockRenderThread();
        }
    }

    @Override
    public void onDestroy() {
        if (LGConfig.Feature.ALBUM_CLEAN_VIEW) {
            getStateManager().clearActionBar();
        }
        BackgroundCacheManagerFactory.getInstance(this).stopService();
        AppUpdateCheckerThread updater = mUpdateChecker;
        if (updater != null) {
            updater.requestCancel();
        }
        mUpdateChecker = null;
        super.onDestroy();
        if (!isSwitchingToFloatingMode()) {
            if(LGConfig.Feature.MEMORIES_MAP && mGoogleMapManager != null){
                mGoogleMapManager.destroy();
            }
            galleryPerformOnDestroy();
        }
    }
    
    /**
     * Undoes what creation and view start set up: HDMI listener, cover helper, orientation
     * request, then replaces the layout with a clean one before releasing the spinner and test
     * hooks.
     */
    protected void galleryPerformOnDestroy(){
        unRegisterReceiver();
        if (mCoverHelper != null) {
            mCoverHelper.destroy(this);
        }
        // Only MHL launches have the requested orientation reset to unspecified here.
        if (mMhlType != MhlType.NONE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        setContentView(R.layout.clean);
        SpinnerVisibilitySetter.getInstance(this).destory();

        TestManager.destroy();
    }

    @Override
    protected void onResume() {
        // Requires at least one page on the state stack, pushed by onCreate or by state restore.
        Log.i(TAG, "Gallery.onResume called.");
        TestManager.getTestBot().addCurrent("onresume-called");
        Utils.assertTrue(getStateManager().getStateCount() > 0);
        Intent intent = getIntent();
        String action = intent.getAction();
        
        if (getGalleryApplication().hasScreenRotationManager()) {
            ScreenRotationManager srm = getGalleryApplication().getScreenRotationManager();
            // Reactivates rotation handling only if onCreate recorded an explicit orientation
            // request, because onPause always deactivates it.
            if (mScreenOrientationRequested) {
                srm.setActivation(true);
            } else {
                srm.setActivation(false);
            }
        }
        
        // Repeats the DRM pick action setup from startGetContent on every resume, so the stored
        // action matches this activity's intent whenever it returns to the front.
        if (Intent.ACTION_GET_CONTENT.equalsIgnoreCase(action)
                || Intent.ACTION_PICK.equalsIgnoreCase(action)) {
            // Get DRM action from intent to process Pick data later.
            if (intent.hasExtra("com.lge.lgdrm.extra.ACTION")) {
                Log.i(TAG,"DRM EXTRA_CONTENT_ACTION : "
                        + intent.hasExtra("com.lge.lgdrm.extra.ACTION"));
                DrmProcess.setPickContentAction(intent.getIntExtra(
                        "com.lge.lgdrm.extra.ACTION", 0));
            } else {
                DrmProcess.setPickContentAction(0);
            }
        }
        
        // Storage paths and preferred albums are refreshed only when SdkConstant.VERSION_2 is at
        // least 23.
        if (SdkConstant.VERSION_2 >= 23) {
            StorageStateManager.updateStoragePath(this);
            PreferredAlbumManager.getInstance(this).refresh();
        }
        
        super.onResume();
        
        // Registered here and unregistered in galleryPerformOnPause, both only under
        // ALBUM_CLEAN_VIEW.
        if (LGConfig.Feature.ALBUM_CLEAN_VIEW) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.gallery3d.actionbar");
            registerReceiver(mNavigationReceiver, filter);
        }
        
        // Guest mode is checked on every resume, so a change in the guest-mode property while
        // paused is picked up here.
        enterGuestModeIfNeeded(intent, action);
        if (mIsInDefaultMode) StorageStateManager.checkMemFullState(this, false);
        TestManager.getTestBot().addCurrent("onresume-finished");
        Log.i(TAG, "Gallery.onResume ended.");
    }

    BroadcastReceiver mNavigationReceiver = new BroadcastReceiver() {
        // Passes the action-bar broadcast to the StateManager only while this window has focus, so
        // a background instance ignores it.
        @Override
        public void onReceive(Context context, Intent intent) {
            String act = intent.getAction();
            if("com.android.gallery3d.actionbar".equals(act) && hasWindowFocus()) {
                getStateManager().onReceiveMessage(act);
            }
        }
    };
    
    @Override
    protected void onPause() {
        super.onPause();
        
        if (!isSwitchingToFloatingMode()) {
            galleryPerformOnPause();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (EXTRA_VIDEO_CLUSTER.equals(intent.getStringExtra(EXTRA_START_MODE))) {
            int storageType = 2097152;
            GalleryDrawer drawer = getGalleryDrawer();
            drawer.reloadAndSetStorage(storageType);
            drawer.startStorage(storageType);
        } else if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            // A MAIN intent with the launcher category restarts the activity: a copy of the intent
            // aimed at this class is started and the current instance is finished.
            if (isSameCategory(intent.getCategories(), Intent.CATEGORY_LAUNCHER)) {
                Log.i(TAG, "onNewIntent : restart Gallery");

                Intent i = new Intent(intent);
                i.setClass(this, Gallery.class);
                startActivity(i);
                finish();
            }
        }
    }

    private boolean isSameCategory(Set<String> targetCategories, String category) {
        // Returns false for a null or empty set, and otherwise whether the category is in the set.
        return ((targetCategories != null) && !targetCategories.isEmpty() ? targetCategories.contains(category) : false);
    }

    protected void galleryPerformOnPause(){
        // Undoes onResume: the navigation receiver and clean-view button under ALBUM_CLEAN_VIEW,
        // rotation handling, and any held wake lock, which is also dropped.
        if (LGConfig.Feature.ALBUM_CLEAN_VIEW) {
            unregisterReceiver(mNavigationReceiver);
            GalleryUtils.setCleanViewBtn(this, false);
        }

        if (getGalleryApplication().hasScreenRotationManager()) {
            getGalleryApplication().getScreenRotationManager().setActivation(false);
        }
        
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Configuration changes are passed on to the drawer and, only if it already exists, the
        // smart share helper, so none is created just for this call.
        super.onConfigurationChanged(config);
        if(mGalleryDrawer != null) {
            mGalleryDrawer.onConfigurationChanged(config);
        }
        
        if (isSmartShareHelperCreated()) getSmartShareHelper().onQuickTipConfigurationChanged(config);
    }
    
    private void enterGuestModeIfNeeded(Intent intent, String action) {
        // Guest mode is not applied to the VIEW action.
        if (!Intent.ACTION_VIEW.equalsIgnoreCase(action)) {
            boolean isGuestModeOld = mIsGuestMode;
            mIsGuestMode = "kids".equals(PropertyHelper
                    .getStringValue(PropertyHelper.Key.GUEST_MODE));
            Log.i(TAG, "START GUEST MODE : " + mIsGuestMode);
            if (isGuestModeOld != mIsGuestMode) {
                if (Intent.ACTION_MAIN.equalsIgnoreCase(action)
                        || Intent.ACTION_GET_CONTENT.equalsIgnoreCase(action)
                        || Intent.ACTION_PICK.equalsIgnoreCase(action)) {
                    // Entering guest mode rebuilds the stack from scratch with AlbumPage on the
                    // guest-mode path, or for picking on the top set path with bit 0x200 added.
                    if (mIsGuestMode) {
                        String path = "/local/guestmode";
                        Bundle data = intent.getExtras() != null ? (new Bundle(intent.getExtras()))
                                : new Bundle();

                        if (Intent.ACTION_GET_CONTENT
                                .equalsIgnoreCase(action)
                                || Intent.ACTION_PICK
                                        .equalsIgnoreCase(action)) {
                            int typeBits = GalleryMediaUtils
                                    .determineTypeBits(this, intent);
                            typeBits |= 0x200;
                            data.putInt(KEY_TYPE_BITS, typeBits);
                            path = getDataManager().getTopSetPath(typeBits);

                            data.putBoolean(KEY_GET_CONTENT, true);
                            int maxItems = 1;
                            maxItems = data.getInt(KEY_GET_CONTENT_MAX_NUM, 1);
                            // Uses the same limit rule as startGetContent: a negative extra
                            // becomes 6000 and an absent one becomes 1.
                            maxItems = (maxItems < 0) ? 6000 : maxItems;
                            data.putInt(KEY_GET_CONTENT_MAX_NUM, maxItems);
                        }
                        data.putString("media-path", path);
                        getStateManager().startStateWithClearAllState(
                                AlbumPage.class, data);
                    } else {
                        // Leaving guest mode restarts the drawer's current storage only for MAIN;
                        // picking intents keep their page.
                        int storageType = getStorageType();
                        if (Intent.ACTION_MAIN.equals(action)) {
                            getGalleryDrawer().startStorage(storageType);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isGuestMode() {
        return mIsGuestMode;
    }

    @Override
    public synchronized TransitionManager getTransitionManager() {
        if (mTransitionManager == null) {
            mTransitionManager = new TransitionManager();
        }
        return mTransitionManager;
    }
    
    @Override
    public GalleryDrawer getGalleryDrawer() {
        return mGalleryDrawer;
    }

    @Override
    public GalleryActionBar getGalleryActionBar() {
        return mActionBar;
    }

    /**
     * Finishes the activity when the accessory cover closes, but only if the launching intent
     * still asks for it; every other cover event is ignored.
     */
    public class CoverHelper extends QuickCoverHelper {
        @Override
        protected void onReceiveCoverEvent(Event event) {
            Intent intent = Gallery.this.getIntent();
            switch (event) {
                case ACCESSORY_COVER_CLOSED:
                    if (intent.getBooleanExtra(EXTRA_FINISH_ON_COVER, false)) {
                        Log.d(TAG, "Cover closed. finish gallery.");
                        Gallery.this.finish();
                    }
                    break;
                default:
                    // ignore
                    break;
            }
        }
    }

    /**
     * NONE means a normal view launch; the other two values come from the "intentFrom" extra and
     * also choose the MHL sort order.
     */
    private enum MhlType {
        NONE, MEDIAHOME, QTHEATER
    }

    /**
     * Installs an HDMI listener only for MHL launches and keeps the manager so it can be
     * unregistered and queried later.
     */
    private void registerReceiver() {
        if (mMhlType != MhlType.NONE) {
        	HdmiConnectionManager manager = new HdmiConnectionManager();
            manager.setListener(new HdmiConnectionManager.OnConnectionListener() {
				@Override
				public void onChangeState(boolean isCablePlugged) {
					// An auto-launched MHL session ends on unplug: HDMI is disconnected and the
					// activity finishes with RESULT_OK.
					if (mIsMhlAutoLaunched && !isCablePlugged) {
                        Log.d(TAG, "IN Broadcast the HDMI cable status : Disconnected");
                        manager.disconnectHdmi();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // In every other state change, an advanced slideshow on top of the stack
                        // is finished and both HDMI and the dock connection are disconnected;
                        // other pages are left alone.
                        StateManager stateManager = getStateManager();
                        if (!stateManager.isEmptyStateStack()) {
                            if (stateManager.getTopState() instanceof AdvancedSlideshowPage) {
                                Log.d(TAG, "AdvancedSlideshowPage Broadcast the HDMI cable status : Disconnected");
                                stateManager.finishState(stateManager.getTopState());
                                manager.disconnectHdmi();
                                
                                manager.disconnectDockConnection();
                            }
                        }
                    }
				}
			});
            manager.register(Gallery.this);
            mHdmiConnectionManager = manager;
        }
    }

    private void unRegisterReceiver() {
        // Does nothing when no HDMI listener was registered.
        if (mHdmiConnectionManager != null) {
            mHdmiConnectionManager.unregister(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        GLRoot root = getGLRoot();
        root.lockRenderThread();
        
        // startTracking on key down is needed for the framework to deliver onKeyLongPress for this
        // key.
        event.startTracking();
        try {
            // A key consumed by the StateManager returns true; otherwise the render lock is
            // released before the superclass handles the key.
            if (getStateManager().onKeyDown(keyCode, event)) {
                return true;
            }
        } finally {
            root.unlockRenderThread();
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        GLRoot root = getGLRoot();
        root.lockRenderThread();
        
        try {
            // Same pattern as onKeyDown: the StateManager gets the event first under the render
            // lock, then the superclass.
            if (getStateManager().onKeyUp(keyCode, event)) {
                return true;
            }
        } finally {
            root.unlockRenderThread();
        }
        
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        GLRoot root = getGLRoot();
        root.lockRenderThread();
        
        try {
            // Reached only because onKeyDown started tracking the key.
            if (getStateManager().onKeyLongPress(keyCode, event)) {
                return true;
            }
        } finally {
            root.unlockRenderThread();
        }

        return super.onKeyLongPress(keyCode, event);
    }
    
    private Bundle getBundleForShowLockedFiels(Bundle data) {
        // Chooses the locked-files path from the type bits: only bit 1 gives the image path, only
        // bit 2 the video path, and both or neither (the default 3, or 0) give the all path.
        int typeBits = data.getInt(KEY_TYPE_BITS, 3);
        Log.i(TAG, "REQUEST_SHOW_LIST --> typeBits:" + typeBits);

        String path = "/locklocal/all";
        if ((typeBits & 1) != 0
                && (typeBits & 2) == 0) {
            path = "/locklocal/image";
        } else if ((typeBits & 1) == 0
                && (typeBits & 2) != 0) {
            path = "/locklocal/video";
        }

        // Returns a new Bundle, so the caller must use the returned value to see the locked-album
        // keys.
        data = new Bundle(data);
        data.putString("media-path", path);
        data.putBoolean("locked-album", true);
        data.putBoolean("allow-locked-album", true);
        return data;
    }

    private void startMHLGallery(Intent intent, Bundle data, DataManager dataManager, Uri uri) {    	
        // Reads the MHL extras: shuffle and repeat default to true, and the slide mode and
        // playback speed strings are parsed as integers.
        mIsMhlAutoLaunched = intent.getBooleanExtra("isAutoLaunched", false);
        boolean isShuffleOn = intent.getBooleanExtra("shuffleState",   true);
        boolean isAutoPlayOn = intent.getBooleanExtra("repeatState",   true);
        int nSlideShowMode   = Integer.parseInt(intent.getStringExtra("SlideMode"));
        int nBackSpeed       = Integer.parseInt(intent.getStringExtra("playBackSpeed"));

        int nSortOrder     = intent.getIntExtra("sortorder",    1);
        // An isFolderView extra of 0, the default, means folder view; any other value uses the
        // timeline set.
        boolean isFolderView = intent.getIntExtra("isFolderView", 0) == 0 ? true : false;

        
        try {
            int nVersion = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            Log.d(TAG, "Checking the Gallery version number : " + nVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        data.putBoolean("random-order",     isShuffleOn);
        data.putBoolean("repeat",           isAutoPlayOn);
        data.putInt("slideshow_effect", nSlideShowMode);
        data.putInt("playback-speed",       nBackSpeed);

        CommonDefine.MhlOrder mhlOrder = null;
        // MEDIAHOME with sort order 0 uses title order, MEDIAHOME with any other sort order uses
        // QTHEATER, and the other MHL type uses date order.
        if ((mMhlType == MhlType.MEDIAHOME) && (nSortOrder == 0)) {
            mhlOrder = CommonDefine.MhlOrder.MHL_TITLE;
        } else {
            if (mMhlType == MhlType.MEDIAHOME) {
                mhlOrder = CommonDefine.MhlOrder.QTHEATER;
            } else {
                mhlOrder = CommonDefine.MhlOrder.MHL_DATE;
            }
        }
        getGalleryApplication().setMhlOrder(mhlOrder);

        Path itemPath = dataManager.findPathByUri(uri);
        // An unresolved item starts no page at all; a resolved item with no default set still
        // starts MhlPhotoPage3, but without set or item paths.
        if (itemPath != null) {
            Path albumPath = dataManager.getDefaultSetOf(itemPath);
            if (albumPath != null) {            	
                String folderset  = GalleryMediaUtils.getConvertedPathString(albumPath, "qtheater");
                String timeline   = "/qtheater/all/1";
                String path       = GalleryMediaUtils.getConvertedPathString(itemPath, "qtheater");
                // Both paths are converted to the "qtheater" form; if either conversion gives
                // null, the method returns before the action bar is hidden or a page starts.
                if (folderset == null || path == null) {                	
                    return;
                }
                if (isFolderView) {
                	data.putString("media-set-path", folderset);
                } else {
                    data.putString("media-set-path", timeline);
                }

                data.putString("media-item-path", path);
            }
            getActionBar().hide();

        	getStateManager().startState(MhlPhotoPage3.class, data);
        }
    }

    @Override
    public boolean isHdmiConnected() {
    	HdmiConnectionManager manager = mHdmiConnectionManager;
        return manager != null ? manager.isConnectedHdmi() : false; 
    }

    @Override
    public void onTestAction(String action) {
        // The "prevented_finish" test action reopens the default page; other actions are ignored.
        if ("prevented_finish".equals(action)) {
            startDefaultPage();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Only ACTION_DOWN is offered to the StateManager, under the render lock; if it is
        // consumed, dispatch stops there, and every other event goes straight to the superclass.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN : {
                Log.d(TAG, "action down");
                GLRoot root = getGLRoot();
                root.lockRenderThread();
                try {
                    if (getStateManager().onTouchDown(ev)) {
                        return true;
                    }
                } finally {
                    root.unlockRenderThread();
                }
                break;
            }
        }

        boolean ret = super.dispatchTouchEvent(ev);
        return ret;
    }
}
