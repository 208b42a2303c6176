/*
 * Central gallery configuration: build constants, device, operator and tier feature flags, and a
 * few per-call checks that need a Context. Most flags in Feature and Constant are static finals
 * computed once, when their class is first used, from Build fields, the system Configuration,
 * model and product strings from SystemHelper, operator and tier values inherited through Operator
 * and Tier, and properties read through AppConfig and PropertyHelper. Checks that depend on
 * installed packages or app resources run on every call instead, through the Supportable objects
 * in Property and the get methods of StringProperty and BooleanProperty, which fall back to a
 * default when a resource is missing. VersionInfo tags some flags with a Version.
 */
package com.lge.gallery;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.print.PrintHelper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lge.gallery.sys.ClipTrayHelper;
import com.lge.gallery.sys.NativeCaHelper;
import com.lge.gallery.sys.PackageHelper;
import com.lge.gallery.sys.PropertyHelper;
import com.lge.gallery.sys.SdkConstant;
import com.lge.gallery.sys.SystemHelper;

/**
 * Holds only static members and no instance state; the nested classes group related values so
 * callers write forms such as LGConfig.Feature.IS_TABLET or LGConfig.Operator.CURRENT.
 */
public final class LGConfig {

    /**
     * Feature reads AppConfig properties while its class initializes, so whatever this call sets
     * up in AppConfig reaches those flags only if it runs before Feature is first touched; after
     * that the flag values are fixed for the life of the process.
     */
    public static void initialize(final Application application) {
        AppConfig.initialize(application);
    }

    /**
     * Passes the value straight through; Feature.SUPPORT_GMS compares it with COUNTRY_CN, so its
     * result decides several map and print related flags.
     */
    public static final String getCountryCode() {
        return NativeCaHelper.getContryCode();
    }

    public static final String getRegionCode() {
        return NativeCaHelper.getRegionCode();
    }

    /**
     * Taken from Resources.getSystem(), which needs no Context, so it is available during static
     * initialization; Feature.IS_TABLET reads smallestScreenWidthDp from it once.
     */
    private static final Configuration CONFIGURATION = Resources.getSystem()
            .getConfiguration();

    /**
     * Compile-time constants, so code elsewhere guarded by them can be removed by the compiler
     * while they are false.
     */
    public static final boolean DEBUG = false;

    public static final boolean WARN = false;

    public static final boolean ERROR = false;

    public static final String TAG = "GalleryLG";

    public static final int LOG_LEVEL = 7;

    public static final class BuildType {

        /**
         * True only when Build.TYPE is exactly "user"; "userdebug" and "eng" builds give false.
         */
        public static final boolean IS_USER_BUILD = Build.TYPE.equals("user");

    }

    public static final class Test {

        // Print out the log time for AsyncTask
        // load image, save image, model refresh, etc
        public static final boolean ENABLE_PROFILE = false;

        // Print out the message, which is formatted for profile.
        // <profile-tag>:<message> (<elapsed-time>)
        // ===></profile-tag>: [PROFILE] <message> (<elapsed-time>)
        public static final boolean ENABLE_LOG_PROFILE = false;

        // Save log to file. (for BM test)
        public static final boolean ENABLE_FILE_LOG = false;

        // Calculate FPS
        public static final boolean ENABLE_FPS_LOG = false;

    }

    /**
     * Empty subclass that re-exposes the static members of SdkConstant under LGConfig.Sdk, so
     * isPrintSupported and Feature.USE_CHOOSER can read Sdk.VERSION_2.
     */
    public static final class Sdk extends SdkConstant {

    }

    /**
     * Same pattern: inherited statics such as Operator.CURRENT become reachable as
     * LGConfig.Operator; CURRENT is compared with bare integer codes throughout this class, and
     * every check must use the same code for the same operator.
     */
    public static final class Operator extends NativeCaHelper.Operator {

    }

    /**
     * Inherits IS_NOT_DEFINED and CURRENT from AppTier, which many flags below use: an undefined
     * tier usually falls back to device lists or defaults, a defined one to AppConfig.TierProperty
     * values.
     */
    public static final class Tier extends AppTier {

        /**
         * Linear scan of AppTier.Tier.values() comparing mLevel with level, returning the first
         * match's mName; if two constants shared a level the one declared first would win.
         */
        public static String getName(int level) {

            for (AppTier.Tier t : AppTier.Tier.values()) {

                if (t.mLevel == level) {
                    return t.mName;
                }
            }

            // Any level with no matching constant, such as a negative number, gets the name of
            // NOT_DEFINED rather than null, so callers can always log the result.
            return AppTier.Tier.NOT_DEFINED.mName;
        }
    }

    public static final String MUSIC_PACKAGE = "com.lge.music";

    public static final String TRIM_PACKAGE = "com.lge.videotool";
    public static final String TRIM_CLASS = "com.lge.videotool.TrimActivity";

    public static final String UPLUSBOX_PACKAGE = "lg.uplusbox";
    public static final String PRINT_PACKAGE = "com.lge.mobileprint";

    public static final String VIDEOSTUDIO_PACKAGE = "com.lge.videostudio";

    public static final int mMultAttachMaximum = 6000;

    /**
     * Non-final and unsynchronized, so it is one process-wide switch that any caller can read or
     * flip; writes from different threads have no ordering guarantee.
     */
    public static boolean mMultiSelection = false;

    /**
     * Feature.IS_TABLET compares the smallest screen width in dp with this value, so a 600dp
     * device counts as a tablet and a 360dp one does not; QPAIR_VIEWER, SHOW_RECENLTY_VIDEO and
     * Property.SUPPORT_CAMERA_LAYOUT all depend on it.
     */
    private static final int SMALLEST_WIDTH_TABLET = 600;

    /**
     * Compared with SystemHelper.getTargetSubOperator() by calling equals on this constant, so a
     * null sub-operator simply counts as a different value.
     */
    private static final String SUB_OPERATOR_KDDI_LCC = "KDDI_LCC";

    /**
     * Prefixes matched against Build.PRODUCT with startsWith; for example a product "e8lte_xx"
     * matches "e8lte". Entries without a trailing underscore match any product that merely begins
     * with those letters, so "jag3gds" also covers longer names.
     */
    private static final String[] PhotoCollageNCameraLayoutSupportProduct = {
            "x10_",
            "b2l_",
            "b2ln",
            "jagc_",
            "jagn_",
            "jagnm_",
            "jagdsnm_",
            "jag3gds",
            "jag3gss",
            "e7wifi_",
            "e7lte_",
            "e8wifi",
            "e8lte",
            "e9wifi",
    };

    /**
     * Requires both operator code 2 and an exact model string, including the " 4G" suffix; any
     * other spelling of the model gives false.
     */
    private static boolean isBackAlbumViewMenuSupport() {

        final String target = SystemHelper.getTargetModel();

        return Operator.CURRENT == 2
                && ("VS870 4G".equals(target) || "VS890 4G".equals(target));

    }

    /**
     * Operator code 3 alone is enough; otherwise the model must equal one of two strings. Relies
     * on getTargetModel not returning null, because target is the receiver of equals here.
     */
    private static boolean isGesturePanningSupport() {

        final String target = SystemHelper.getTargetModel();

        return Operator.CURRENT == 3 || target.equals("LG-KU5900") || target.equals("LG-LU6500");

    }

    /**
     * Uses the "literal".equals(target) form, so a null model gives false instead of throwing; the
     * same three models appear in isUplusboxCloudPickableSupported.
     */
    private static boolean isUplusCameraSupport() {

        final String target = SystemHelper.getTargetModel();

        return "LG-F310L".equals(target) || "LG-F390L".equals(target) || "LG-F310LR".equals(target);

    }

    /**
     * Always true, so Feature.FEATURE_HELP_GUIDE is true on every device.
     */
    private static boolean isGalleryHelpGuideSupport() {

        return true;

    }

    /**
     * Matches the same two models as the model part of isGesturePanningSupport and shares its need
     * for a non-null target.
     */
    private static boolean isSupportGKey() {

        final String target = SystemHelper.getTargetModel();

        return target.equals("LG-KU5900") || target.equals("LG-LU6500");

    }

    private static boolean isViewLocationSupported() {

        // The View location setting is always enabled.
        return true;
    }

    /**
     * Same three-model list as isUplusCameraSupport; Property.LGU_CLOUD_PICKABLE ORs this with a
     * resource flag.
     */
    private static boolean isUplusboxCloudPickableSupported() {

        final String target = SystemHelper.getTargetModel();

        return "LG-F310L".equals(target) || "LG-F390L".equals(target)
                || "LG-F310LR".equals(target);

    }

    /**
     * Stops at the first prefix in PhotoCollageNCameraLayoutSupportProduct that Build.PRODUCT
     * starts with; an empty product string matches nothing and gives false.
     */
    private static boolean isPhotoCollageSupported() {

        boolean support = false;

        for (final String product : PhotoCollageNCameraLayoutSupportProduct) {

            if (Build.PRODUCT.startsWith(product)) {

                support = true;

                break;

            }

        }

        return support;

    }

    /**
     * Same prefix list and logic as isPhotoCollageSupported, so both always agree; only
     * Property.SUPPORT_CAMERA_LAYOUT adds the tablet exclusion.
     */
    private static boolean isCameraLayoutSupported() {

        boolean support = false;

        for (final String product : PhotoCollageNCameraLayoutSupportProduct) {

            if (Build.PRODUCT.startsWith(product)) {

                support = true;

                break;

            }

        }

        return support;

    }

    /**
     * With a defined tier the answer comes only from the FILE_LOCK tier property; with an
     * undefined tier it comes from a list of Build.DEVICE names. For example, an undefined tier
     * with DEVICE "g3" gives true, while "g2" gives false.
     */
    private static boolean isFileLockSupported() {

        boolean support = false;
        
        // The tier property takes priority: a defined tier never consults the device list, even
        // for a listed device.
        if (!Tier.IS_NOT_DEFINED) {
            
            support = AppConfig.getProperty(AppConfig.TierProperty.FILE_LOCK);
            
        } else if (!Build.DEVICE.equals("g2")) {
            if (Build.DEVICE.equals("b1") || Build.DEVICE.equals("b1w")
                    || Build.DEVICE.equals("g3") || Build.DEVICE.equals("tiger6")
                    || Build.DEVICE.equals("tigers") || Build.DEVICE.equals("liger")) {
                support = true;
            }
            
        }
        
        return support;

    }

    private static boolean isRotateIconOnActionBarSupported() {

        // move display rotation icon to actionbar.

        final boolean supported = true;

        return supported;

    }

    private static boolean isSupportProtectionTypeInMediaDB() {

        final boolean supported;

        // Strictly greater than JELLY_BEAN (API 16), so API 16 gives false and API 17 or later
        // gives true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            supported = true;

        } else {
            supported = false;

        }

        return supported;

    }

    /**
     * True when isLgPrintSupported finds PRINT_PACKAGE installed; otherwise all four platform
     * conditions must hold: a non-CN country, Sdk.VERSION_2 at KitKat (API 19) or later, a device
     * without the 12-key keypad, and PrintHelper.systemSupportsPrint(). Reading Feature here
     * forces Feature's static initialization if it has not run yet.
     */
    public static boolean isPrintSupported(final Context context) {

        return isLgPrintSupported(context)
                || (Feature.SUPPORT_GMS && Sdk.VERSION_2 >= Build.VERSION_CODES.KITKAT
                && !Feature.KEYPAD_12KEY && PrintHelper.systemSupportsPrint());

    }

    /**
     * Detects the package by asking PackageManager for its ApplicationInfo: a
     * NameNotFoundException means it is not installed, so support stays false; the returned info
     * itself is not used.
     */
    public static boolean isLgPrintSupported(final Context context) {

        final PackageManager pm = context.getPackageManager();

        boolean support = false;

        try {

            pm.getApplicationInfo(PRINT_PACKAGE,
                    PackageManager.GET_META_DATA);

            support = true;

        } catch (PackageManager.NameNotFoundException e) {
        }

        return support;

    }

    /**
     * Counts an installed but outdated Play services (SERVICE_VERSION_UPDATE_REQUIRED) as
     * available, alongside SUCCESS; every other result, such as SERVICE_MISSING or
     * SERVICE_DISABLED, gives false.
     */
    public static boolean isGooglePlayServiceAvailable(final Context context) {

        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        return resultCode == ConnectionResult.SUCCESS
                || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;

    }

    /**
     * Fixed display and behaviour values, computed once on first use of the class; a few are
     * derived from helper methods or Build.VERSION.
     */
    public final static class Constant {

        public static final int SLIDESHOW_SYSTEM_COLOR = Color.TRANSPARENT;
        public static final int PHOTOVIEW_SYSTEM_COLOR = Color.TRANSPARENT;
        public static final String ALBUM_NAME_CAMERA = "Camera";
        public static final String ALBUM_NAME_100LGDSC = "100LGDSC";
        public static final boolean ADD_EXTRA_FIELD_REQUEST_APPLICATION_GALLERY = true;

        public static final boolean USE_TOUCH_HAVERAGE_FILTER = false;
        public static final boolean SLIDE_ASIDE = false;
        public static final int TIME_ASCEND = 0;
        public static final int TIME_DESCEND = 1;
        public static final boolean OPTIMIZE_DOUBLE_TAP_ZOOM_LEVEL = true;
        public static final boolean SHOW_ALBUM_SET_LOADING = false;
        public static final boolean PREVENT_DRAG_DOWN_DELETE = true;
        public static final boolean RELOAD_BITMAP_FOR_ILLEGAL_EXTENSION = true;
        /**
         * Calls a private method of the outer class during Constant's initialization; that method
         * currently returns false.
         */
        public static final boolean SUPPORT_RGB565_ONLY = LGConfig.isSupportRgb565Only();
        public static final boolean SHOW_THUMBNAIL_FADE_IN_ANIMATION = false;
        public static final boolean KEEP_UNDO_BAR_STATE = true;
        public static final boolean PREVENT_LOADING_ANIMATION = true;
        public static final long MIN_KEEP_DIALOG_IN_MS = 500L;
        /**
         * getDefaultOrder reads Constant.TIME_DESCEND while Constant is still initializing, which
         * is safe because TIME_DESCEND is a compile-time constant and is inlined as 1 rather than
         * read as an uninitialized 0.
         */
        public static final int DEFAULT_ORDER = LGConfig.getDefaultOrder();
        /**
         * True on KitKat (API 19) and later.
         */
        public static final boolean ENSURE_DELETE_AFTER_QUERY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    }

    /**
     * Every flag is a static final set once, top to bottom, when Feature is first used, and never
     * re-read; a flag read through a method before its own initializer has run would see false, so
     * derived flags stay below the flags they combine. The private PANORAMA_VIEWER is read by
     * BooleanProperty, which is allowed because both are nested in LGConfig.
     */
    public final static class Feature {

        public static final boolean ALBUM_SHARE = false;

        public static final boolean Alubm_Layout = true;

        public static final boolean BLOCK_DMB = true;

        public static final boolean CAMERA_LAYOUT = true;

        public static final boolean ANDROID_BEAM = true;

        public static final boolean CONTEXT_MENU = true;

        public static final boolean DIVX_DRM = false;

        public static final boolean DNG_FORMAT = true;

        public static final boolean ENTERING_WITH_CLEAN_VIEW = false;

        public static final boolean ENTERING_WITH_EXIF_THUMBNAIL = false;

        public static final boolean FEATURE_ALL_FOLDER = true;

        public static final boolean FEATURE_KEYPAD = true;

        public static final boolean FEATURE_LAYOUT_VERTICAL = true;

        public static final boolean FILM_MODE = false;

        public static final boolean FILM_STRIP_VIEW = false;

        public static final boolean FLOATING_GALLERY = false;

        public static final boolean FLOATING_SINGLE_VIEW = false;

        // Support swipe image on both portrait and landscape
        public static final boolean SPLIT_VIEW = true;

        public static final boolean FEATURE_SHOW_HIDE = true;

        public static final boolean FEATURE_LOCAL_SHOW_HIDE = false;

        public static final boolean HISTORICAL_SHARE_ORDER = true;

        public static final boolean HIDE_CAMERA_ICON_WHEN_CAMERA_ACTIVITY_NOT_FOUND = true;

        public static final boolean LAYOUT_INTENT = true;

        // Support day and month ascending or descending order for the image list
        public static final boolean ASC_ORDER = true;

        // Does not show the "No files" item and its count info in the show-hide album.
        public static final boolean NO_FILES_ALBUM = true;

        public static final boolean NONDRM = false;

        // Allow to support uplus on_screen application
        public static final boolean ON_SCREEN_PHONE = true;

        public static final boolean LG_DRM = true;

        public static final boolean LG_DEVICE = true;

        public static final boolean GESTURE_TAPPING_USE_LGSENSOR = true;

        // Checks playing animated gif or not
        public static final boolean PLAY_ANIMATED_GIF = true;

        public static final boolean PHOTO_COLLAGE = true;

        public static final boolean PREVENT_BLINKING_PHOTOPAGE = true;

        public static final boolean PUBLICCLOUD_VIDEOS = true;

        public static final boolean QVOICE_REQ_INFO = true;

        public static final boolean ROBUST_CACHE_KEY = true;

        // Having all files function. It adds menu item in AlbumSetPage
        public static final boolean ALL_FILES = true;

        public static final boolean MEDIA_HOME = true;

        public static final boolean WEB_ALBUM = true;

        public static final boolean MEDIA_SCAN_BLOCK = false;

        public static final boolean GESTURE_DELETE_WITH_POPUP = false;

        // The feature to show quick tip when gesture should be used. Share
        public static final boolean SHARE_QUICK_TIP = true;

        public static final boolean GESTURE_SHARE = true;

        // The feature to show quick tip when gesture should be used. Tap &peek
        public static final boolean GESTURE_QUICK_TIP = false;

        public static final boolean SHOW_LOCATION_ICON = false;

        public static final boolean SMOOTH_TILE_DRAWING = true;

        public static final boolean TIMES_SYSTEM_SETTINGS_FORMAT = true;

        public static final boolean USE_COVER_CACHE = true;

        public static final boolean USE_OVERSCALE_ANIMATION = false;

        public static final boolean WALLPAPER_CUE_WITH_FULL_SIZE = true;

        public static final boolean WALLPAPER_LIMIT_CUE_SIZE = false;

        public static final boolean TALKBACK_SERVICE = true;

        public static final boolean MSG_RECEIVED_NOTI = true;

        public static final boolean VIEW_GESTURE_GUIDE = true;

        @Deprecated
        public static final boolean ICON_AND_STRING = false;

        /**
         * Read from AppConfig during Feature's initialization; SHOW_ADDRESS, EDIT_LOCATION and
         * isPrintSupported all read it, and a device that reports the 12-key keypad loses address,
         * location-editing and platform print support.
         */
        public static final boolean KEYPAD_12KEY = AppConfig.getProperty(AppConfig.BooleanProperty.KEYPAD_12KEY);
        /**
         * String.equalsIgnoreCase returns false for null, so a null country code counts as non-CN
         * and gives true; "cn" and "CN" both give false. COUNTRY_CN is declared later but, as a
         * compile-time constant, it is already "CN" here.
         */
        public static final boolean SUPPORT_GMS = !COUNTRY_CN.equalsIgnoreCase(getCountryCode());

        public static final boolean WEB_ALBUM_CLOUDHUB = true;

        @VersionInfo(Version.GALLERY_4_50)
        public static final boolean PHOTOPAGE_DELETE_WITH_POPUP = false;

        public static final boolean FAVORITE_VIEW_LAYOUT = false;

        /**
         * Comes from PropertyHelper rather than AppConfig; SUPPORT_BURSTSHOT_PLAYER ORs it with
         * MEMORIES_ALBUM.
         */
        public static final boolean USE_BURSTSHOT = PropertyHelper.getBurstshotConfig();

        /**
         * FEATURE_COLLECTIONS further down requires this flag before it even reads its own tier
         * property.
         */
        public static final boolean CAMERA_MODE = AppConfig.getProperty(AppConfig.TierProperty.CAMERA_MODE);

        public static final boolean STEREOSCOPIC = false;

        public static final boolean DSDR = true;

        public static final boolean FEATURE_QUICK_SCROLL = true;

        /**
         * Fast Share Menu
         */

        public static final boolean SMART_SHARE = true;

        public static final boolean WEB_ALBUM_SMARTSHARE_4_0 = true;

        /**
         * Web Album File Upload
         */
        public static final boolean WEB_ALBUM_UPLOAD = true;

        public static final boolean WALLPAPER_SAVE_WHEN_LOCK_SCREEN = true;

        public static final boolean WALLPAPER_LOCK_SCREEN_SAVE_SETTING = false;

        /**
         * GuestMode feature
         */
        @VersionInfo(Version.GALLERY_4_20)
        public static final boolean GUEST_MODE = true;

        public static final boolean USE_DRAWER = false;

        /**
         * Hide HomeIcon
         *
         */
        @VersionInfo(Version.GALLERY_4_20)
        public static final boolean HIDE_HOME_ICON = true;

        @VersionInfo(Version.GALLERY_4_50)
        public static final boolean SEPARATE_OTG_STORAGE = true;

        // Panorama support
        private static final boolean PANORAMA_VIEWER = true;

        public static final boolean SHOW_PANORAMA_BORDER = false;


        /**
         * Both values are read from AppConfig at Feature initialization and never refreshed.
         */
        public static final boolean ACCESSARY_CAMERA = AppConfig.getProperty(AppConfig.BooleanProperty.ACCESSARY_CAMERA);
        public static final boolean VR_PANORAMA = AppConfig.getProperty(AppConfig.TierProperty.VR_PANORAMA);

        /**
         * Use the framework ScaleGestureDetector instead of the custom one.
         */
        @SuppressWarnings("deprecation")
        public static final boolean USE_FRAMEWORK_SCALEDETECTOR = !useCustomScaleGestureDetector();

            /**
             * The same model check as GESTURE_PANNING's model branch, evaluated once.
             */
            public static final boolean FEATURE_USE_G_KEY = LGConfig.isSupportGKey();
        /**
         * Gesture panning
         */
        public static final boolean GESTURE_PANNING = isGesturePanningSupport();

        /**
         * Gallery Help Guide
         */
        public static final boolean FEATURE_HELP_GUIDE = isGalleryHelpGuideSupport();

        /**
         * Change View Type Feature
         */
        public static final boolean CHANGE_VIEW_TYPE_VZW = isSupportCheckBox();

        /**
         * Directly-access variable to support tablet or not.
         */
        public static final boolean IS_TABLET = CONFIGURATION.smallestScreenWidthDp >= SMALLEST_WIDTH_TABLET;

        /**
         * This flag and the ones around it call private outer methods that test Operator.CURRENT
         * or the model; their results freeze at Feature initialization.
         */
        public static final boolean SMARTSHARE_ATT_GUIDE = isSupportSmartshareAttGuide();

        /**
         * Back Album view menu instead of Close view menu
         */
        public static final boolean ALBUM_VIEW_MENU = isBackAlbumViewMenuSupport();

        /**
         * isViewLocationSupported always returns true, so SHOW_ADDRESS and EDIT_LOCATION below
         * depend only on their operator and keypad terms.
         */
        public static final boolean VIEW_LOCATION = isViewLocationSupported();

        /**
         * PREVEINT SHOW LOCATION if Support GMS is false
         */
        @SuppressWarnings("deprecation")
        public static final boolean PREVENT_SHOW_LOCATION = !(SUPPORT_GMS);

        /**
         * Operator code 2 gets addresses regardless of keypad; otherwise the 12-key keypad turns
         * them off. It must stay below VIEW_LOCATION and KEYPAD_12KEY, which it reads.
         */
        public static final boolean SHOW_ADDRESS = VIEW_LOCATION && (Operator.CURRENT == 2 || !KEYPAD_12KEY);

        /**
         * For operator code 2 editing is on; otherwise it needs a device without the 12-key keypad
         * and either an undefined tier or the EDIT_LOCATION tier property. For example, operator
         * code 5 on a defined tier without that property gives false.
         */
        public static final boolean EDIT_LOCATION = VIEW_LOCATION && (Operator.CURRENT == 2
                || (!KEYPAD_12KEY && (Tier.IS_NOT_DEFINED || AppConfig.getProperty(AppConfig.TierProperty.EDIT_LOCATION))));

        /**
         * UX Gesture Tapping using LGSensor
         */
        public static final boolean GESTURE_TAPPING = isGestureTappingByTheSecondValue();

        /**
         * UX Gesture Tapping Quick Tip Message
         * if "true", show Quick Tip Toast.
         */
        public static final boolean GESTURE_TAPPING_QUICK_TIP_VZW = isGestureTappingQuickTipVZW();

        /**
         * UX Gesture Tapping using 2nd value at LGSensor
         */
        public static final boolean GESTURE_TAPPING_BY_SECOND_VALUE = isGestureTappingByTheSecondValue();

        /**
         * UX focus to latest image
         */
        public static final boolean FOCUS_LATEST_IMAGE = isFocusLatestImageSupport();

        /**
         * create Preferred Album
         */
        @VersionInfo(Version.GALLERY_4_50)
        public static final boolean PREFERRED_ALBUM = AppConfig.getProperty(AppConfig.BooleanProperty.PREFERRED_ALBUM);

        /**
         * Timeline UI
         */
        @VersionInfo(Version.GALLERY_4_50)
        public static final boolean FEATURE_TIMESTAMP = AppConfig.getProperty(AppConfig.TierProperty.TIMELINE);

        /**
         * Timeline set UI String Year and Month
         */
        @VersionInfo(Version.GALLERY_4_50)
        public static final boolean FEATURE_TIMESTAMP_YEAR_AND_MONTH = FEATURE_TIMESTAMP && (AppConfig.getProperty(AppConfig.TierProperty.TIMELINE_YEAR_AND_MONTH) || Build.DEVICE.equals("altev2"));

        /*
         * Collections mode
         *
         */
        public static final boolean FEATURE_COLLECTIONS = CAMERA_MODE && AppConfig.getProperty(AppConfig.TierProperty.COLLECTIONS);

        /**
         * Support Sharpen filter
         */
        public static final boolean FEATURE_SHARPEN_FILTER = (Build.DEVICE.equals("p1") && Tier.CURRENT >= 4) || AppConfig.getProperty(AppConfig.BooleanProperty.SHARPNESS_FILTER);

        /**
         * Crop for Cube Smart Box SDK
         */
        public static final boolean CROP_CUBE_BOX = isSupportCropCubeBox();

        /**
         * Scalable Slot View Layout
         */
        public static final boolean SCALABLE_SLOT_LAYOUT = isScalableSlotViewSupported();

        /**
         * Fixed wallpaper mode
         */
        public static final boolean WALLPAPER_FIXED = isSupportFixedWallpaper();

        /**
         * Wallpaper mode on lockscreen when we call WallpaperFixed
         */
        public static final boolean WALLPAPER_LOCK_SCREEN = WALLPAPER_FIXED;

        /**
         * Controlling backlight when enter screen
         */
        public static final boolean CONTROL_BACKLIGHT = needToControlBacklight();

        /**
         * ADVANCED_ANIMATION FOR_DETAIL view
         */
        public static final boolean ADVANCED_ANIMATION_FOR_DETAIL = AppConfig.getProperty(AppConfig.BooleanProperty.ADVANCED_ANIMATION_FOR_DETAIL);

        /**
         * The feature to use a background cache manager
         */
        public static final boolean USE_BG_CACHE_MANAGER = Tier.CURRENT >= 3 || FEATURE_TIMESTAMP;
        /**
         * The && false makes this flag false whatever USE_BG_CACHE_MANAGER is;
         * USE_BG_CACHE_MANAGER itself is true when Tier.CURRENT is 3 or more or when the timeline
         * is on.
         */
        public static final boolean USE_KILLMYSELF_MODE_FOR_BG_CACHE = USE_BG_CACHE_MANAGER && false;

        /**
         * Image cache for the entering transition effect
         */
        public static final boolean ENTERING_TRANSITION_EFFECT_IMAGE_CACHE = USE_BG_CACHE_MANAGER && ADVANCED_ANIMATION_FOR_DETAIL;

        /**
         * Video cache for the entering transition effect
         */
        public static final boolean ENTERING_TRANSITION_EFFECT_VIDEO_CACHE = USE_BG_CACHE_MANAGER && ADVANCED_ANIMATION_FOR_DETAIL;

        /**
         * DSDR dual audio
         */
        public static final boolean DSDR_DUAL_AUDIO = "ON".equalsIgnoreCase(PropertyHelper.getStringValue(PropertyHelper.Key.DSDR_DUAL_AUDIO));

        /**
         * isP2PSupported returns false, so this flag is false on every device.
         */
        public static final boolean P2P = isP2PSupported();

        /**
         * QPair viewer : support tablet only
         */
        public static final boolean QPAIR_VIEWER = IS_TABLET;

        /**
         * Add, Copy image, video files to ClipTray
         */
        public static final boolean COPY_TO_CLIPTRAY = ClipTrayHelper.isSupportClipTray();

        /**
         * Add file lock feature like a photo, album, folder
         *
         */
        public static final boolean FILE_LOCK = isFileLockSupported();
        /**
         * Mirrors FILE_LOCK, so restoring the lock database is only enabled where file lock itself
         * is.
         */
        public static final boolean FILE_LOCK_DB_RESTORE = FILE_LOCK;

        /**
         * Move screen rotation icon to actionbar
         */
        public static final boolean ROTATE_ICON_ON_ACTION_BAR = isRotateIconOnActionBarSupported();

        /*
         * Support protection_type column in media DB
         */
        public static final boolean PROTECTION_TYPE_IN_MEDIADB = isSupportProtectionTypeInMediaDB();

        /**
         * Support Share image to non standard app
         * If App can control image info(Behavior)
         *
         */
        public static final boolean NON_STANDARD_SHARE_APP = isNonStandardShareAppSupported();

        /**
         * Album Clean View support
         */
        public static final boolean ALBUM_CLEAN_VIEW = isSupportAlbumCleanView();

        /**
         * data storage menu support
         */
        public static final boolean DATA_STORAGE_MENU = isSupportKddiDataStorageMenu();

        /**
         *  Support Signature
         */
        public static final boolean SIGNATURE = AppConfig.getProperty(AppConfig.TierProperty.SIGNATURE);

        /**
         * support shaking to create photo collage.
         */
        @VersionInfo(Version.GALLERY_4_20)
        public static final boolean KDDI_PHOTO_COLLAGE_SHAKE = isSupportCollageShake();

        /**
         * An undefined tier always gets slide show; a defined tier gets it only through the
         * SLIDE_SHOW tier property. SELECTED_SLIDE_SHOW copies the result.
         */
        @VersionInfo(Version.GALLERY_3_1)
        public static final boolean SLIDE_SHOW = Tier.IS_NOT_DEFINED
                                                 || AppConfig.getProperty(AppConfig.TierProperty.SLIDE_SHOW);

        @VersionInfo(Version.GALLERY_4_20)
        public static final boolean SELECTED_SLIDE_SHOW = SLIDE_SHOW;

        @VersionInfo(Version.GALLERY_4_20)
        public static final boolean SCREEN_ROTATION_MANAGER = true;

        @VersionInfo(Version.GALLERY_4_20)
        public static final boolean FEATURE_FAVORITES = false;

        public static final boolean HOME_CLOUD = true;

        /**
         * Never on a tablet; on a phone it needs an undefined tier or the RECENTLY_VIDEO_LAYOUT
         * tier property.
         */
        @VersionInfo(Version.GALLERY_4_20)
        public static final boolean SHOW_RECENLTY_VIDEO = !IS_TABLET && (Tier.IS_NOT_DEFINED || AppConfig.getProperty(AppConfig.TierProperty.RECENTLY_VIDEO_LAYOUT));

        /**
         * Also used as the supported value of BooleanProperty.SLIDE_VIEW_HELP, so for other
         * operators that resource flag reads as false.
         */
        public static final boolean SLIDE_VIEW_HELP = Operator.CURRENT == 2;

        /**
         * Our custom share board supports a fixed order for some operators.
         */
        public static final boolean FIXED_SHARE_ORDER = Operator.CURRENT == 6
                || Operator.CURRENT == 11
                || Operator.CURRENT == 3;

        /**
         * These tier properties are read once; MEMORIES_MAP below needs MEMORIES_ALBUM first.
         */
        @VersionInfo(Version.GALLERY_4_50)
        public static final boolean RENAME_ALBUM = AppConfig.getProperty(AppConfig.TierProperty.RENAME_ALBUM);

        @VersionInfo(Version.GALLERY_4_50)
        public static final boolean MEMORIES_ALBUM = AppConfig.getProperty(AppConfig.TierProperty.MEMORIES);

        /**
         * Short-circuits left to right: the MEMORIES_MAP_VIEW property is only read when
         * SUPPORT_GMS and MEMORIES_ALBUM are both true.
         */
        @VersionInfo(Version.GALLERY_4_50)
        public static final boolean MEMORIES_MAP = SUPPORT_GMS && MEMORIES_ALBUM && AppConfig.getProperty(AppConfig.TierProperty.MEMORIES_MAP_VIEW);

        @VersionInfo(Version.GALLERY_4_40)
        public static final boolean VIDEO_LIST_LAUNCH = AppConfig.getProperty(AppConfig.BooleanProperty.VIDEO_LIST_LAUNCH);

        /**
         * Inverts DISABLE_STATUS_BAR, so the status bar stays enabled unless that property is set.
         */
        public static final boolean ENABLE_STATUS_BAR = !AppConfig.getProperty(AppConfig.BooleanProperty.DISABLE_STATUS_BAR);

        /**
         * LOLLIPOP_MR1 is API 22, so Sdk.VERSION_2 of 22 or more enables the chooser; the device
         * "altev2" gets it at any version.
         */
        @VersionInfo(Version.GALLERY_4_50)
        public static final boolean USE_CHOOSER = Sdk.VERSION_2 >= Build.VERSION_CODES.LOLLIPOP_MR1 || Build.DEVICE.equals("altev2");

        /**
         * Mirrors USE_BG_CACHE_MANAGER, so the timeline loading dialog appears exactly where the
         * background cache manager is used.
         */
        public static final boolean SHOW_LOADING_DIALOG_IN_TIMELINE = USE_BG_CACHE_MANAGER;

        /**
         * isSupportCone still runs before the && false, so its system resource lookup and possible
         * log line happen, while the flag itself is false on every device.
         */
        public static final boolean USE_CONE = LGConfig.isSupportCone() && false;

        /**
         * True if either memories or burst shot is enabled; either one alone turns on the player.
         */
        public static final boolean SUPPORT_BURSTSHOT_PLAYER = MEMORIES_ALBUM || USE_BURSTSHOT;

        public static final boolean ADVANCED_ANIMATION_FOR_THUMBNAIL = AppConfig.getProperty(AppConfig.BooleanProperty.ADVANCED_ANIMATION_FOR_THUMBNAIL);

        public static final boolean GOOGLE_APP_INDEXING = AppConfig.getProperty(AppConfig.TierProperty.GOOGLE_APP_INDEXING);

        public static final boolean GOOGLE_APP_INDEXING_ON_DEVICE = AppConfig.getProperty(AppConfig.TierProperty.GOOGLE_APP_INDEXING_ON_DEVICE);

    }

    /**
     * Only compared with getCountryCode() in Feature.SUPPORT_GMS, ignoring case.
     */
    private static final String COUNTRY_CN = "CN";

    public @interface VersionInfo {

        Version value();

    }

    /**
     * Codes are multiples of 10,000,000 and grow with the declared order, from 10,000,000 for
     * GALLERY_3_1 up to 210,000,000 for GALLERY_4_50, all within int range. Compare versions by
     * code rather than ordinal: INVALID is declared last but has the smallest code.
     */
    public enum Version {

        GALLERY_3_1(1 * 10000000),

        GALLERY_3_2(2 * 10000000),

        GALLERY_3_3(3 * 10000000),

        GALLERY_3_4(4 * 10000000),

        GALLERY_3_5(5 * 10000000),

        GALLERY_4_0(6 * 10000000),

        GALLERY_4_1(7 * 10000000),

        GALLERY_4_2(8 * 10000000),

        GALLERY_4_3(9 * 10000000),

        GALLERY_4_4(10 * 10000000),

        GALLERY_4_5(11 * 10000000),

        GALLERY_4_6(12 * 10000000),

        GALLERY_4_20(15 * 10000000),

        GALLERY_4_21(16 * 10000000),

        GALLERY_4_40(18 * 10000000),

        GALLERY_4_50(21 * 10000000),

        /**
         * Code 0 sorts below every real version.
         */
        INVALID(0 * 10000000),

        ;

        public final int code;

        Version(final int code) {

            this.code = code;

        }

    }

    /**
     * Unlike Feature, these checks take a Context and run their logic on each call, so the answer
     * can change when packages are installed or removed.
     */
    public static final class Property {

        public interface Supportable {

            boolean isSupported(Context context);

        }

        /**
         * Short-circuits on the operator code, so devices with other operator codes never query
         * PackageHelper.
         */
        public static final Supportable VZW_MEDIA_MANAGER_MENU =
                new Supportable() {

                    @Override
                    public boolean isSupported(final Context context) {

                        return Operator.CURRENT == 2 && PackageHelper
                                .isAppInstalled(context,
                                        PackageHelper.PackageInfo.VZW_MEDIA_MANAGER);

                    }

                };

        /**
         * Enabled when either the model list or the LGU_CAMERA_MENU resource flag says so, and the
         * package named by PackageHelper.PackageInfo.UPLUS_CAMERA must also be installed.
         */
        public static final Supportable LGU_UPLUS_CAMERA_MENU =
                new Supportable() {

                    @Override
                    public boolean isSupported(final Context context) {

                        final boolean machine = LGConfig.isUplusCameraSupport();

                        final boolean cps = BooleanProperty.LGU_CAMERA_MENU
                                .get(context);

                        // The single | evaluates both machine and cps before the package check;
                        // both are already computed locals, so this only ORs them.
                        return (machine | cps) && PackageHelper
                                .isAppInstalled(context,
                                        PackageHelper.PackageInfo.UPLUS_CAMERA);

                    }

                };

        /**
         * No package check here: a listed model or the resource flag alone is enough, and
         * BooleanProperty.LGU_CLOUD_PICKABLE already returns false for operator codes other than
         * 9.
         */
        public static final Supportable LGU_CLOUD_PICKABLE =
                new Supportable() {

                    @Override
                    public boolean isSupported(final Context context) {

                        final boolean machine = LGConfig.isUplusboxCloudPickableSupported();

                        final boolean cps = BooleanProperty.LGU_CLOUD_PICKABLE.get(context);

                        return machine | cps;

                    }

                };

        /**
         * Starts from the product prefix list and then ORs in a second source: physical memory for
         * an undefined tier, the COLLAGE tier property for a defined one. A listed product is
         * always supported whatever the memory or property says.
         */
        public static final Supportable SUPPORT_PHOTO_COLLAGE =
                new Supportable() {

                    @Override
                    public boolean isSupported(final Context context) {

                        boolean supported = LGConfig.isPhotoCollageSupported();

                        if (Tier.IS_NOT_DEFINED) {

                            // 3 * 512 * 1024 * 1024 is 1,610,612,736 bytes, or 1.5 GiB, computed
                            // in long arithmetic and passed to AppConfig.isPhysicalMemoryExceed.
                            supported |= AppConfig
                                    .isPhysicalMemoryExceed(3 * 512L * 1024L
                                            * 1024L);

                        } else {

                            supported |= AppConfig
                                    .getProperty(AppConfig.TierProperty.COLLAGE);

                        }

                        return supported;

                    }

                };

        /**
         * Same structure as SUPPORT_PHOTO_COLLAGE, with the CAMERA_LAYOUT tier property in place
         * of COLLAGE.
         */
        public static final Supportable SUPPORT_CAMERA_LAYOUT =
                new Supportable() {

                    @Override
                    public boolean isSupported(final Context context) {

                        boolean supported = LGConfig.isCameraLayoutSupported();

                        if (Tier.IS_NOT_DEFINED) {

                            supported |= AppConfig
                                    .isPhysicalMemoryExceed(3 * 512L * 1024L
                                            * 1024L);

                        } else {

                            supported |= AppConfig
                                    .getProperty(AppConfig.TierProperty.CAMERA_LAYOUT);

                        }

                        // The tablet exclusion comes last, so even a listed product or a set
                        // property gives false on a device whose smallest width is 600dp or more.
                        return supported && !Feature.IS_TABLET;

                    }

                };

    }

    /**
     * Each constant pairs a string resource with a fallback; the fallbacks match
     * Constant.ALBUM_NAME_CAMERA and Constant.ALBUM_NAME_100LGDSC.
     */
    public enum StringProperty {

        CAMERA_ALBUM_NAME(R.string.feature_camera_album_name, "Camera"),

        OLD_CAMERA_ALBUM_NAME(R.string.feature_old_camera_album_name,
                "100LGDSC"),

        /**
         * Resource id 0 never names a resource, so get on INVALID falls back to its default.
         */
        INVALID(0, ""),

        ;

        public final int resId;

        public final String defaultValue;

        private StringProperty(final int resId, final String defaultValue) {

            this.resId = resId;
            this.defaultValue = defaultValue;

        }

        /**
         * Reads the resource through the given Context on every call, so a resource overlay or
         * locale change is seen; only NotFoundException is caught, and other failures propagate.
         */
        public String get(final Context context) {

            final String value;

            try {

                value = context.getResources().getString(resId);

            } catch (final Resources.NotFoundException e) {

                return defaultValue;

            }

            return value;

        }

    }

    /**
     * Each constant combines a supported gate fixed at class initialization with a boolean
     * resource read per call, and a default used when the resource is missing.
     */
    public enum BooleanProperty {

        /**
         * Its gate is Feature.SLIDE_VIEW_HELP, so reading this constant's gate depends on
         * Operator.CURRENT being 2.
         */
        SLIDE_VIEW_HELP(Feature.SLIDE_VIEW_HELP, R.bool.feature_slide_view_help, false),

        // Show "100LGDSC" string in AlbumSetPage
        SHOW_OLD_CAMERA_ALBUM_NAME(true,
                R.bool.feature_show_old_camera_album_name, true),

        /**
         * Feature.PANORAMA_VIEWER is a private compile-time true, so this constant is always gated
         * on and only the resource decides.
         */
        PANORAMA_VIEWER(Feature.PANORAMA_VIEWER,
                R.bool.feature_vr_panorama_viewer, false),

        VZW_SLIDE_VIEW_QUICK_TIP(Operator.CURRENT == 2,
                R.bool.feature_vzw_slide_view_quick_tip, false),

        LGU_CAMERA_MENU(Operator.CURRENT == 9,
                R.bool.feature_lgu_plus_camera_menu, false),

        LGU_CLOUD_PICKABLE(Operator.CURRENT == 9,
                R.bool.feature_lgu_cloud_pickable, false),

        /**
         * Gated off, so get returns false before resource 0 is looked up.
         */
        INVALID(false, 0, false),

        ;

        final boolean supported;

        final int resId;

        final boolean defaultValue;

        /**
         * Shortcut for a constant whose gate is always on.
         */
        private BooleanProperty(final int resId, final boolean defaultValue) {

            this(true, resId, defaultValue);

        }

        private BooleanProperty(final boolean supported, final int resId,
                final boolean defaultValue) {

            this.supported = supported;
            this.resId = resId;
            this.defaultValue = defaultValue;

        }

        /**
         * An unsupported constant returns false without touching resources, even if its
         * defaultValue is true; a supported one returns the resource value, or defaultValue when
         * the resource is missing. For example, LGU_CAMERA_MENU with an operator code other than 9
         * gives false.
         */
        public boolean get(final Context context) {

            boolean value;

            try {

                // Checked inside the try, but it throws nothing, so the gate is applied before any
                // resource access.
                if (!supported) {

                    return false;

                }

                value = context.getResources().getBoolean(resId);

            } catch (final Resources.NotFoundException e) {

                return defaultValue;

            }

            return value;

        }

    }

    /**
     * Each model is matched with and without the "LG-" prefix via startsWith, so longer model
     * names with a suffix also match. Both GESTURE_TAPPING and GESTURE_TAPPING_BY_SECOND_VALUE use
     * this method, so they always hold the same value.
     */
    private static boolean isGestureTappingByTheSecondValue() {

        final String target = SystemHelper.getTargetModel();

        return target.startsWith("L-01D") || target.startsWith("LG-L01D") ||
                target.startsWith("VS920") || target.startsWith("LG-VS920") ||
                target.startsWith("VS840") || target.startsWith("LG-VS840");

    }

    /**
     * These small helpers each reduce to one Operator.CURRENT comparison; note that
     * isFocusLatestImageSupport is the inverse of isSupportSmartshareAttGuide, so no operator gets
     * both.
     */
    private static boolean isGestureTappingQuickTipVZW() {

        return Operator.CURRENT == 2;

    }

    private static boolean isSupportCheckBox() {

        return Operator.CURRENT == 2;

    }

    private static boolean isSupportSmartshareAttGuide() {

        return Operator.CURRENT == 3;

    }

    private static boolean isFocusLatestImageSupport() {

        return Operator.CURRENT != 3;

    }

    /**
     * Always Constant.TIME_DESCEND (1); Constant.DEFAULT_ORDER stores the result.
     */
    private static int getDefaultOrder() {

        int order = Constant.TIME_DESCEND;

        return order;

    }

    /**
     * Every device except those whose Build.DEVICE starts with "u0" or "m4".
     */
    private static boolean isSupportCropCubeBox(){
        return !(Build.DEVICE.startsWith("u0") || Build.DEVICE.startsWith("m4"));
    }

    /**
     * The same undefined-tier-means-yes rule used by SLIDE_SHOW: only a defined tier consults its
     * property.
     */
    private static boolean isScalableSlotViewSupported() {

        return Tier.IS_NOT_DEFINED
               || AppConfig.getProperty(AppConfig.TierProperty.SCALABLE_LAYOUT);

    }

    /**
     * True from JELLY_BEAN (API 16) on, and Feature.USE_FRAMEWORK_SCALEDETECTOR is its negation,
     * so the framework detector is chosen only below API 16.
     */
    private static boolean useCustomScaleGestureDetector() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    }

    /**
     * These three fixed answers set CONTROL_BACKLIGHT false, WALLPAPER_FIXED and
     * WALLPAPER_LOCK_SCREEN true, and Constant.SUPPORT_RGB565_ONLY false.
     */
    private static boolean needToControlBacklight() {

        return false;

    }

    private static boolean isSupportFixedWallpaper() {

        return true;

    }

    private static boolean isSupportRgb565Only() {

        return false;

    }

    /**
     * Every path leaves supported at false, so NON_STANDARD_SHARE_APP is false on all devices; the
     * reads of Operator.CURRENT and Feature.FEATURE_KEYPAD do not change the result.
     */
    private static boolean isNonStandardShareAppSupported() {

        boolean supported = false;

        if (Operator.CURRENT == 8) {

            if (Feature.FEATURE_KEYPAD) {

                supported = false;

            } else {

                supported = false;

            }

        }

        return supported;

    }

    private static boolean isP2PSupported() {

        boolean support = false;

        return support;

    }

    /**
     * Only operator code 8 qualifies, and within it any sub-operator except the one named by the
     * constant above; those devices then take the KDDI_ALBUM_CLEAN_VIEW property.
     */
    private static boolean isSupportAlbumCleanView() {

        boolean supported = false;

        if (Operator.CURRENT == 8) {

            if (!SUB_OPERATOR_KDDI_LCC.equals(SystemHelper.getTargetSubOperator())) {

                supported = AppConfig.getProperty(AppConfig.BooleanProperty.KDDI_ALBUM_CLEAN_VIEW);

            }

        }

        return supported;

    }

    /**
     * Other operators get false without reading the property.
     */
    private static boolean isSupportKddiDataStorageMenu() {

        return (Operator.CURRENT == 8 ?
                AppConfig.getProperty(AppConfig.BooleanProperty.KDDI_DATA_STORAGE_MENU) :
                false);
    }

    /**
     * Needs operator code 8, a sub-operator other than the constant above, and the brand property
     * from PropertyHelper to be false; for example, operator code 8 with that property true gives
     * false.
     */
    private static boolean isSupportCollageShake() {

        boolean isSupported = false;

        if (Operator.CURRENT == 8 && !SUB_OPERATOR_KDDI_LCC.equals(SystemHelper.getTargetSubOperator())) {

            if (!PropertyHelper.getBooleanValue(PropertyHelper.Key.KDDI_QUA_BRAND)) {

                isSupported = true;

            }

        }

        return isSupported;

    }

    /**
     * Looks the flag up by name in the system resources of the "com.lge" package instead of
     * through a generated id, so the check works on builds without that resource.
     */
    private static boolean isSupportCone() {

        boolean isSupported = false;

        try {

            final Resources resources = Resources.getSystem();

            // getIdentifier returns 0 when no such resource exists; getBoolean(0) then throws
            // NotFoundException, which the catch turns into false.
            final int resId = resources.getIdentifier(
                    "config_miniactivity_enabled", "bool", "com.lge"
            );

            isSupported = resources.getBoolean(resId);

        } catch (Exception e) {

            // Any exception from the lookup is reduced to this one info line and a false result.
            Log.i(TAG, "fail to get config_miniactivity_enabled");

        }

        return isSupported;

    }

}
