/*
 * Collects static helpers for the gallery: display metrics and pixel conversion, distances on a
 * sphere, cached checks for the camera, editor and other apps, locked-media queries against the
 * media provider, and starting camera, map and app-index requests. initialize must run first. It
 * stores the context and fills in the density and display size that dpToPixel, getDisplayWidth and
 * getDisplayHeight read, and the status-bar, action-bar and lock-column helpers dereference the
 * stored context without a null check. Capability flags are memoized in static fields on first
 * use. The camera and editor checks also keep their answers in default shared preferences, tagged
 * with a package version number, so a changed package set forces a fresh query. A static Handler
 * and a boolean flag together debounce repeated user operations.
 */
package com.lge.gallery.util;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioSystem;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.common.Utils;
import com.lge.gallery.contentmanager.DBUtil;
import com.lge.gallery.sys.ActivityHelper;
import com.lge.gallery.sys.EnableManager;
import com.lge.gallery.sys.MltHelper;
import com.lge.gallery.sys.NavigationBarHelper;
import com.lge.gallery.sys.PackageHelper;
import com.lge.gallery.sys.PropertyHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GalleryUtils {
    private static final String TAG = "GalleryUtils";

    /**
     * Threshold for isOneSideTooLong; an image is flagged when either side is more than 1.7 times
     * the other.
     */
    private static final float   LONG_SIDE_RATIO      = 1.7f;
    /**
     * Number of display rotation values; getRotation adds it before taking the remainder so the
     * result stays in 0..3.
     */
    private static final int     ORIENTATION_MAX      = 4;

    /**
     * Combined with a MIME type to form preference keys, so each type gets its own cached answer;
     * with image/jpeg the keys become editor-update-image/jpeg (version) and has-editor-image/jpeg
     * (result).
     */
    private static final String PREFIX_PHOTO_EDITOR_UPDATE
            = "editor-update-";
    private static final String PREFIX_HAS_PHOTO_EDITOR
            = "has-editor-";

    /**
     * Computed once at class load; shifting right by 20 divides the byte count by 1048576, so a
     * 268435456-byte limit gives 256.
     */
    private static final long APP_HEAP_IN_MB;
    static {
        APP_HEAP_IN_MB = Runtime.getRuntime().maxMemory() >> 20;
        Log.i(TAG,
                "Application Heap = " + APP_HEAP_IN_MB + " MB");
    }

    public static final String GALLERY_PREFFERENCE_NAME = "com.android.gallery3d_preferences";
    /**
     * Appended after a sort column so SQLite orders the results ascending and ignores case.
     */
    private static final String ORDERBY_STR = " COLLATE NOCASE ASC";

    private static final String GALLERY_PACKAGE_NAME = "com.android.gallery3d";
    public static final String VR_WALLPAPER_PACKAGE_NAME = PackageHelper.PackageInfo.VR_WALLPAPER.getPackageName();
    public static final String VR_WALLPAPER_SETTER_CLASS_NAME = "com.lge.gallery.vr.wallpaper.VrWallpaperSetter";
    public static final String ACTION_TOGGLE_ACTIONBAR = GALLERY_PACKAGE_NAME + ".actionbar";

    /**
     * Broadcast action and extra keys used only by setCleanViewBtn.
     */
    private static final String ACTION_CLEAN_VIEW_BUTTON = "com.lge.systemui.action.CLEAN_VIEW_BUTTON";
    private static final String KEY_CLEAN_VIEW_BUTTON_ENABLE = "enable";
    private static final String KEY_CLEAN_VIEW_BUTTON_PEDING_INTENT = "pending_intent";

    /**
     * Default debounce window in milliseconds for isDoingOperation.
     */
    public static final int DEFAULT_OPERATION_DELAY = 500;

    /**
     * Preference keys for the cached result of checkCameraAppInstalled: the package version it was
     * computed for and whether a camera activity was found.
     */
    private static final String KEY_CAMERA_UPDATE = "camera-update";
    private static final String KEY_HAS_CAMERA = "has-camera";

    /**
     * Column of the media files table that isLockColumnExist probes and existLockedContent filters
     * on.
     */
    private static final String COLUMN_NAME_LOCK = "is_lock";

    public static final String LOCKPATH_ALL = "/locklocal/all";
    public static final String LOCKPATH_IMAGE = "/locklocal/image";
    public static final String LOCKPATH_VIDEO = "/locklocal/video";
    public static final String SECRET_MODE = "secret_mode";
    private static final String SECRET_MODE_FUNCTION_GALLERY = "secret_mode_function_gallery";
    public static final Uri LOCKLOCAL_IMAGES_URI
                        = Uri.parse("content://media/external/images/locked");
    public static final Uri LOCKLOCAL_VIDEO_URI
                        = Uri.parse("content://media/external/video/locked");
    public static final String DEFAULT_DOWNLOAD_FOLDER_NAME = "download";

    public static final String APP_INDEXING_HOST = "gallery-search";
    public static final String MAPS_PACKAGE_NAME = "com.google.android.apps.maps";
    public static final String MAPS_CLASS_NAME = "com.google.android.maps.MapsActivity";

    /**
     * Always true, so switchToCamera suppresses the transition animation after every successful
     * start.
     */
    private static final boolean REMOVE_CAMERA_TRANSIT_ANIMATION = true;

    /**
     * Set by initialize; it stays null until then, so helpers that read it must not run earlier.
     */
    private static Context sContext;
    /**
     * -1 marks the density as not yet measured. initialize measures only while this is negative,
     * so later calls with another context do not refresh density or display size.
     */
    static float sPixelDensity = -1f;
    private static int sDisplayWidth;
    private static int sDisplayHeight;
    /**
     * Thread registered by setRenderThread; assertNotInRenderThread compares the caller against
     * it.
     */
    private static volatile Thread sCurrentThread;
    /**
     * Keeps assertNotInRenderThread from logging more than one warning per process.
     */
    private static volatile boolean sWarned;

    /**
     * null means not yet queried; the first getter call fills it and the value is then kept for
     * the process lifetime.
     */
    private static Boolean sSupportPhotoCollage = null;
    private static Boolean sSupportCameraLayout = null;

    private static final int MSG_CLEAR_OPERATION = 0;
    /**
     * The no-argument Handler binds to the looper of whichever thread first loads this class; its
     * only message clears the debounce flag once the delay set in isDoingOperation has passed.
     */
    private static Handler sDelayOperationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            sOperationRequested = false;
        }
    };

    /**
     * Starts from the camera system feature in initialize; updateCameraAppInstalled overwrites it,
     * and switchToCamera sets it to false when no camera activity can be started.
     */
    private static boolean sSupportActionCamera;

    private static final double EARTH_RADIUS_METERS = 6367000.0;

    private static final double RAD_PER_DEG = Math.PI / 180.0;

    /**
     * Must run before any helper that uses sContext, the display size or sPixelDensity; the two
     * feature getters are called here only to prime their caches.
     */
    public static void initialize(Context context) {
        sContext = context;
        getSupportPhotoCollage(context);
        getSupportCameraLayout(context);

        if (sPixelDensity < 0f) {
            DisplayMetrics metrics = new DisplayMetrics();
            getRealMetrics(context, metrics);

            sPixelDensity = metrics.density;
            sDisplayWidth = metrics.widthPixels;
            sDisplayHeight = metrics.heightPixels;

            // The thumbnail helper gets the same full-display metrics, so both share one measured
            // screen size.
            ThumbnailUtil.initialize(metrics);
        }
        if (LGConfig.Feature.FEATURE_TIMESTAMP) {
           TimestampConstants.initialize(context);
        }
        // Reset on every call, even when the density guard above skips measuring.
        sSupportActionCamera = isHardwareCameraAvailable(context);
    }

    private static Boolean sHasCameraHWKey = null;
    /**
     * Reads a boolean from the system resources by name; when the resource is missing the answer
     * is false. The result is cached after the first call.
     */
    public static boolean hasCameraHotKey() {
        if (sHasCameraHWKey == null) {
           try {
                sHasCameraHWKey =
                   Resources.getSystem().getBoolean(Resources.getSystem()
                       .getIdentifier("config_using_hardware_camera_key", "bool", "com.lge"));
           } catch (Resources.NotFoundException ex) {
                sHasCameraHWKey = false;
           }
        }
        return sHasCameraHWKey.booleanValue();
    }

    /**
     * Always reports true, so setFocusForHwKey always moves focus to the button and redraws it.
     */
    public static boolean isHardwareKeypadAvailable(Context context) {
        return true;
    }

    public static void setFocusForHwKey(Context context, Button button) {
        if (isHardwareKeypadAvailable(context)) {
            button.requestFocus();
            button.invalidate();
        }
    }

    public static boolean isHardwareCameraAvailable(Context context) {
      return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * getRealMetrics reports the full physical display size, without subtracting system
     * decorations.
     */
    public static void getRealMetrics(Context context, DisplayMetrics metrics) {
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
    }

    /**
     * Adds a device-specific resource offset to the raw rotation. With rotation 0 and offset -1
     * the result is (0 - 1 + 4) % 4 = 3; adding ORIENTATION_MAX keeps the sum non-negative for
     * offsets down to -4.
     */
    public static int getRotation(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int adjustValue = activity.getResources().getInteger(com.lge.gallery.R.integer.rotation_adjust_value);
        Log.i(TAG, "getRotation [rotation : " + rotation + ", adjustValue : " + adjustValue + "]");
        return (rotation + adjustValue + ORIENTATION_MAX) % ORIENTATION_MAX;
    }

    public static long getApplicationHeapSizeInMbytes() {
        return APP_HEAP_IN_MB;
    }

    public static boolean getSupportPhotoCollage(Context context) {
        if (sSupportPhotoCollage == null) {
            sSupportPhotoCollage = LGConfig.Property.SUPPORT_PHOTO_COLLAGE.isSupported(context);
        }
        return sSupportPhotoCollage.booleanValue();
    }

    public static boolean getSupportCameraLayout(Context context) {
        if (sSupportCameraLayout == null) {
            sSupportCameraLayout = LGConfig.Property.SUPPORT_CAMERA_LAYOUT.isSupported(context);
        }
        return sSupportCameraLayout.booleanValue();
    }

    /**
     * Before initialize the density is -1, so the result is negative.
     */
    public static float dpToPixel(float dp) {
        return sPixelDensity * dp;
    }

    public static int dpToPixel(int dp) {
        return Math.round(dpToPixel((float) dp));
    }

    /**
     * Converts through inches to dp at 160 dots per inch. 0.01 m gives 0.01 * 39.37 * 160 = 62.99
     * dp, which at density 2.0 is 125.98 and rounds to 126 px.
     */
    public static int meterToPixel(float meter) {
        final float INCH_PER_METER = 39.37f;
        final float DOTS_PER_INCH = 160f;
        return Math.round(dpToPixel(meter * INCH_PER_METER * DOTS_PER_INCH));
    }

    /**
     * Half an inch is 80 dp, which at density 3.0 gives 240 px.
     */
    public static int inchToPixel(float inch) {
        final float DOTS_PER_INCH = 160f;
        return Math.round(dpToPixel(inch * DOTS_PER_INCH));
    }

    /**
     * Writes two bytes per char, low byte first, so "A" (0x0041) becomes {0x41, 0x00}; the output
     * is always twice the string length.
     */
    public static byte[] getBytes(String in) {
        byte[] result = new byte[in.length() * 2];
        int output = 0;
        for (char ch : in.toCharArray()) {
            result[output++] = (byte) (ch & 0xFF);
            result[output++] = (byte) (ch >> 8);
        }
        return result;
    }

    public static void setRenderThread() {
        sCurrentThread = Thread.currentThread();
    }

    /**
     * Only logs a stack trace and never throws; after the first hit the check is skipped entirely.
     */
    public static void assertNotInRenderThread() {
        if (!sWarned) {
            if (Thread.currentThread() == sCurrentThread) {
                sWarned = true;
                Log.w(TAG, new Throwable("Should not do this in render thread"));
            }
        }
    }

    /**
     * Arguments are in radians. If either the latitude or the longitude differs by more than one
     * degree, it uses the exact formula; otherwise it uses the planar approximation below, which
     * is close enough for short spans.
     */
    public static double fastDistanceMeters(
            double latRad1, double lngRad1, double latRad2, double lngRad2) {
        if ((Math.abs(latRad1 - latRad2) > RAD_PER_DEG)
                || (Math.abs(lngRad1 - lngRad2) > RAD_PER_DEG)) {
            return accurateDistanceMeters(latRad1, lngRad1, latRad2, lngRad2);
        }

        // Equirectangular approximation for nearby points.
        double deltaLat = latRad1 - latRad2;
        double deltaLng = lngRad1 - lngRad2;

        // Approximate cos(lat1) * cos(lat2).
        double cosTerms = Math.cos((latRad1 + latRad2) / 2);
        cosTerms *= cosTerms;

        double trigH = deltaLat * deltaLat
                + cosTerms * deltaLng * deltaLng;

        trigH = Math.sqrt(trigH);

        // Scales the angular distance by the Earth radius; an angle of 0.0001 rad gives about
        // 636.7 m.
        return EARTH_RADIUS_METERS * trigH;
    }

    /**
     * Haversine formula on a sphere, with radian inputs. Clamping 1 - x at zero stops rounding
     * from passing a negative value to sqrt, which would give NaN.
     */
    public static double accurateDistanceMeters(
            double lat1, double lng1, double lat2, double lng2) {
        double dlat = Math.sin(0.5 * (lat2 - lat1));
        double dlng = Math.sin(0.5 * (lng2 - lng1));
        double x = dlat * dlat + dlng * dlng * Math.cos(lat1) * Math.cos(lat2);
        return (2 * Math.atan2(Math.sqrt(x), Math.sqrt(Math.max(0.0, 1.0 - x))))
                * EARTH_RADIUS_METERS;
    }

    /**
     * Uses 1609 meters per mile, so 3218 m gives 2.0.
     */
    public static final double toMile(double meter) {
        return meter / 1609;
    }

    /**
     * Blocks the calling job for up to timeout milliseconds. It wakes early when the job is
     * cancelled, because the cancel listener opens the condition variable, and it removes the
     * listener afterwards so later cancels do not refer to this wait.
     */
    public static void fakeBusy(ThreadPool.JobContext jc, int timeout) {
        final ConditionVariable cv = new ConditionVariable();
        jc.setCancelListener(new ThreadPool.CancelListener() {
            @Override
            public void onCancel() {
                cv.open();
            }
        });
        cv.block(timeout);
        jc.setCancelListener(null);
    }

    public static boolean isEditorAvailable(Context context, String  mimeType) {
        PackageManager pm = context.getPackageManager();

        // Check if this is cached
        int version = PackageVersionProvider.getPackagesVersion(context);
        String updateKey = PREFIX_PHOTO_EDITOR_UPDATE + mimeType;
        String hasKey = PREFIX_HAS_PHOTO_EDITOR + mimeType;
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // A stored version equal to the current one means the answer is cached. A missing key
        // reads as 0, and the missing boolean reads as true.
        if (preferences.getInt(updateKey, 0) == version) {
            return preferences.getBoolean(hasKey, true);
        }

        // Query if there is any photo editor
        List<ResolveInfo> infos = pm
                .queryIntentActivities(new Intent(Intent.ACTION_EDIT)
                        .setType(mimeType), 0);

        // commit writes synchronously. If saving throws, the method gives up and returns true
        // without using the query result.
        try {
            preferences.edit()
                    .putInt(updateKey, version)
                    .putBoolean(hasKey, !infos.isEmpty())
                    .commit();
        } catch (Throwable th) {
            Log.i(TAG, "Fail to edit updateKey and hasKey");
            return true;
        }

        return !infos.isEmpty();
    }

    public static boolean isCameraAvailable(Context context) {
        return isCameraAvailable(context, true);
    }

    /**
     * When the hot-key check is requested and the device has a camera key, the answer is false
     * regardless of the camera flag; otherwise the flag from initialize or from
     * updateCameraAppInstalled is returned.
     */
    public static boolean isCameraAvailable(Context context, boolean checkCameraHotKey) {
        if (checkCameraHotKey && hasCameraHotKey()) {
            return false;
        }
        return sSupportActionCamera;
    }

    /**
     * Same caching scheme as isEditorAvailable, but the cache is a single key pair for the
     * still-image camera intent.
     */
    public static boolean checkCameraAppInstalled(Context context) {
        int version = PackageVersionProvider.getPackagesVersion(context);
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        if (preferences.getInt(KEY_CAMERA_UPDATE, 0) == version) {
            return preferences.getBoolean(KEY_HAS_CAMERA, true);
        }

        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> infos = pm
                .queryIntentActivities(new Intent(
                        MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA), 0);

        try {
            preferences.edit()
                    .putInt(KEY_CAMERA_UPDATE, version)
                    .putBoolean(KEY_HAS_CAMERA, !infos.isEmpty())
                    .commit();
        } catch (Throwable th) {
            Log.i(TAG, "Fail to KEY_CAMERA_UPDATE and KEY_HAS_CAMERA");
            return true;
        }

        return !infos.isEmpty();
    }

    public static void updateCameraAppInstalled(Context context) {
        sSupportActionCamera = checkCameraAppInstalled(context);
    }

    public static void switchToCamera(final Activity activity) {
        if (activity == null) {
            Log.w(TAG, "switchToCamera. activity is null.");
            return;
        }
        // NEW_TASK lets the camera start from any context, and CLEAR_TOP reuses an existing camera
        // activity in its task instead of stacking another one.
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(ActivityHelper.checkNstartActivity(activity, intent)) {
            if (REMOVE_CAMERA_TRANSIT_ANIMATION) {
                activity.overridePendingTransition(0, 0);
            }
        } else {
            // On failure the toast, the flag change and the menu rebuild are posted to the UI
            // thread, so options built from isCameraAvailable can reflect the missing camera.
            Log.w(TAG, "switchToCamera. AvtivityNotFoundException.");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, activity.getString(R.string.sp_cannot_open_camera_NORMAL), Toast.LENGTH_SHORT).show();
                    sSupportActionCamera = false;
                    activity.invalidateOptionsMenu();
                }
            });
        }
    }

    /**
     * True when the package manager knows the package at all; the flag also matches packages
     * uninstalled with their data kept. Any lookup failure gives false.
     */
    public static boolean isInstalledTrimPackage(Context mcontext) {
        try {
            PackageInfo info = mcontext.getPackageManager().getPackageInfo("com.lge.videotool", PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) { }
        return false;
    }

    /**
     * Also requires that EnableManager does not report the app as disabled. The context is cast to
     * Activity, so it must be one.
     */
    public static boolean isInstalledVideoStudioPackage(Context mcontext) {
        try {
            EnableManager em = new EnableManager((Activity) mcontext, "com.lge.videostudio");
            PackageInfo info = mcontext.getPackageManager().getPackageInfo("com.lge.videostudio", PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null && !em.checkDisabledApp()) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) { }
        return false;
    }

    /**
     * Locale.ENGLISH keeps '.' as the decimal separator on every device locale; "geo:%f,%f" with
     * 37.5 and 127.0 gives "geo:37.500000,127.000000".
     */
    public static String formatLatitudeLongitude(String format, double latitude,
            double longitude) {
        return String.format(Locale.ENGLISH, format, latitude, longitude);
    }

    public static void showOnMap(final Context context, double latitude, double longitude) {
        if (context == null) {
            return;
        }
       final MapViewerHelper mapViewer = new MapViewerHelper(context, latitude, longitude);

       boolean started = false;
       // Uses the map helper unless it reports itself disabled; in that case a generic geo: URI is
       // sent to any activity that can view it.
       if(!mapViewer.checkDisabled()) {
           started = mapViewer.showOnMap();
       } else {
           String uri = formatLatitudeLongitude("geo:%f,%f", latitude, longitude);
           Intent mapsIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
           started = ActivityHelper.checkNstartActivity(context, mapsIntent);
       }

       // The context is cast to Activity here. When nothing started, the helper first tries to
       // enable the map app, and the toast appears only if that also fails.
       if(!started) {
           Log.i(TAG, "GMM and geo activity not found!");
           ((Activity)context).runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   if (!mapViewer.enableApp()) {
                       Toast.makeText(context, context.getString(R.string.sp_cannot_open_maps_NORMAL), Toast.LENGTH_SHORT).show();
                   }
               }
           });
       }
    }

   /**
    * Clears all 16 entries, then writes x, y and 1 into the third column, 1 at index 11, and -z on
    * three diagonal entries; the array must hold at least 16 floats.
    */
   public static void setViewPointMatrix(float matrix[], float x, float y, float z) {
        // The matrix is stored in column-major order so the indices of X, Y, Z are 8, 9, 10.
        final float n = -z;
        Arrays.fill(matrix, 0, 16, 0f);
        matrix[8] = x;
        matrix[9] = y;
        matrix[10] = 1;
        matrix[11] = 1;
        matrix[0] = n;
        matrix[5] = n;
        matrix[15] = n;
    }

   /**
    * Lowercases before hashing, so paths that differ only in letter case share one bucket id;
    * toLowerCase uses the default locale.
    */
   public static int getBucketId(String path) {
       return path.toLowerCase().hashCode();
   }

   /**
    * duration is in seconds. 3725 gives h=1, m=2, s=5 and uses the h:m:s pattern; 125 gives h=0,
    * so only m=2 and s=5 are formatted.
    */
   public static String formatDuration(final Context context, int duration) {
       int h = duration / 3600;
       int m = (duration - h * 3600) / 60;
       int s = duration - (h * 3600 + m * 60);
       String durationValue;
       if (h == 0) {
           durationValue = String.format(context.getString(R.string.details_ms), m, s);
       } else {
           durationValue = String.format(context.getString(R.string.details_hms), h, m, s);
       }
       return durationValue;
   }

   public static void setSpinnerVisibility(final Activity activity, boolean visible) {
       SpinnerVisibilitySetter.getInstance(activity).setSpinnerVisibility(visible);
   }

   public static void setSpinnerVisibility(final Activity activity, boolean visible, boolean doDirect) {
       SpinnerVisibilitySetter.getInstance(activity).setSpinnerVisibility(visible, doDirect);
   }

   /**
    * Only the primary external storage is checked, and it must be mounted. Free space must be
    * strictly greater than unitSize. The long cast stops blocks times block size from overflowing
    * int, and any StatFs failure leaves the answer false.
    */
   public static boolean hasSpaceForSize(long unitSize) {
      boolean hasSpace = false;
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state)) {
         String path = Environment.getExternalStorageDirectory().getPath();
         StatFs stat = null;
         try {
            stat = new StatFs(path);
            if (stat.getAvailableBlocks() * (long)stat.getBlockSize() > unitSize) {
               hasSpace = true;
            }
         } catch (Exception e) {
           Log.i(TAG, "Fail to access external storage", e);
         }
      }
      return hasSpace;
   }

  public static void assertInMainThread() {
       if (Thread.currentThread() == sContext.getMainLooper().getThread()) {
           throw new AssertionError();
       }
   }

  /**
   * Fills rational[0] (numerator) and rational[1] (denominator) using a relative tolerance of
   * 1e-5; the array needs at least two slots.
   */
  public static void doubleToRational(double value, long [] rational) {
      doubleToRational(value, rational, 1e-5);
  }

  /**
   * Recursive continued fraction. For 0.75 it recurses on 1.333…, then on 3.000…, whose fraction
   * is under 1e-6 and yields 3/1. Unwinding gives 1 + 1/3 = 4/3, then 0 + 3/4 = 3/4. Dividing
   * delta by each fractional part grows the error budget, and the expansion stops once it passes
   * 1.
   */
  private static void doubleToRational(double value, long [] rational, double delta) {
      // Continued fraction expansion; delta is the remaining relative error.
      long integerPart = (long) value;
      double fractionalPart = value - integerPart;
      if (fractionalPart < 1e-6 || delta > 1) {
         // end of recursion
          rational[0] = (int) (integerPart + fractionalPart + 0.5);
          rational[1] = 1;
          return;
      }
      doubleToRational(1.0/fractionalPart, rational, delta/fractionalPart);
      // integerPart + 1 / (a / b) = (a * integerPart + b) / a
      integerPart = rational[0] * integerPart + rational[1];
      rational[1] = rational[0];
      rational[0] = integerPart;
  }

  /**
   * Integer division: 4000x2000 gives 2 and counts as a panorama, but 3999x2000 gives 1 and does
   * not. A zero height is rejected before dividing.
   */
  public static boolean isPanorama(int width, int height) {
      return (height > 0 && (width/height >= 2));
  }

  /**
   * Floating-point ratio checked in both directions; 1080x1920 gives 1.78 and is flagged, while
   * 1080x1800 gives 1.67 and is not. Each zero side is guarded before it is used as a divisor.
   */
  public static boolean isOneSideTooLong(int width, int height) {
      return (height > 0 && ((float)width/height > LONG_SIDE_RATIO))
              || (width > 0 && ((float)height/width > LONG_SIDE_RATIO));
  }

  /**
   * Debounce flag. isDoingOperation sets it, and either the delayed handler message or
   * clearDoingOperation clears it.
   */
  private static boolean sOperationRequested = false;
  /**
   * Clears the flag at once and drops the pending delayed clear, so the next isDoingOperation call
   * returns false.
   */
  public static void clearDoingOperation() {
      sOperationRequested = false;
      sDelayOperationHandler.removeMessages(MSG_CLEAR_OPERATION);
  }
  public static boolean isDoingOperation() {
      return isDoingOperation(DEFAULT_OPERATION_DELAY);
  }
  /**
   * The first call returns false and arms a block for delay milliseconds. Calls inside that window
   * return true and do not extend it. The handler message then clears the flag on its looper
   * thread.
   */
  public static boolean isDoingOperation(long delay) {
        if(sOperationRequested) {
            Log.i(TAG,"isDoingOperation: operation is already requested.");
            return true;
        }
        sOperationRequested = true;
        sDelayOperationHandler.sendEmptyMessageDelayed(MSG_CLEAR_OPERATION, delay);
        return false;
  }

  /**
   * Sleeps the calling thread until at least 500 ms plus additionalTime (clamped to 0..1000) has
   * passed since start, which is an uptimeMillis value. With start 200 ms ago and additionalTime
   * 300, the minimum is 800, so it sleeps 600 ms.
   */
  public static void waitToKeepDialog(long start, long additionalTime) {
      long elapse = SystemClock.uptimeMillis() - start;
      long minimum = 500L + Utils.clamp(additionalTime, 0L, 1000L);

      if (elapse < minimum) {
          try {
              long sleepTime = Math.max(minimum - elapse, 0);
              Log.w(TAG, "sleep to keep dialog : " + sleepTime);
              Thread.sleep(sleepTime);
          } catch (Throwable th) {
          }
      }
  }

  public static String getOrderByStr() {
      return ORDERBY_STR;
  }

    /**
     * Maps a path prefix to a source type number. "locklocal" maps only when file lock is enabled,
     * and unknown prefixes give 0.
     */
    public static int getLocalSourceTypeFromPrefix(String prefix) {
        int type = 0;
        if (LGConfig.Feature.FILE_LOCK && "locklocal".equals(prefix)) {
            type = 5;
        } else if ("qtheater".equals(prefix)) {
            type = 6;
        } else if ("otg".equals(prefix)) {
            type = 7;
        }
        return type;
    }

    private static final String RES_NAME_ACTIONBAR_CONTAINER = "action_bar_container";
    private static final String RES_NAME_ACTIONBAR = "action_bar";

    /**
     * Looks up the framework view id by name; returns 0 for null resources or when no such id
     * exists.
     */
    public static int getActionBarContainerId(Resources resources) {
        if(resources == null) {
            return 0;
        }
        return resources.getIdentifier(RES_NAME_ACTIONBAR_CONTAINER, "id", "android");
    }

    public static int getActionBarId(Resources resources) {
        if(resources == null) {
            return 0;
        }
        return resources.getIdentifier(RES_NAME_ACTIONBAR, "id", "android");
    }

    /**
     * In landscape, adds end padding equal to the navigation bar height so action-bar items are
     * not covered; in portrait the end padding is 0. Needs initialize because it reads sContext.
     */
    public static void adjustActionBarPadding(Resources resource, View actionBar) {
        if(resource == null || actionBar == null) {
            return;
        }
        boolean isPortrait = resource.getBoolean(R.bool.portrait_mode);
        int navigationBarHeight = NavigationBarHelper.getNavigationBarHeight(sContext);
        actionBar.setPaddingRelative(0, 0, (isPortrait ? 0 : navigationBarHeight), 0);
    }

    public static int getDisplayWidth() {
        return sDisplayWidth;
    }

    public static int getDisplayHeight() {
        return sDisplayHeight;
    }

    /**
     * Returns the top of the window's visible frame, which equals the status bar height when the
     * window is laid out below it; returns 0 for a null activity.
     */
    public static int getStatusBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        Rect rectgle = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectgle);
        return rectgle.top;
    }

    public static int getRealStatusBarHeight(boolean useStatusBar) {
        if (useStatusBar) {
            return getRealStatusBarHeight();
        } else {
            return 0;
        }
    }

    /**
     * Reads the framework status_bar_height dimension by name. A missing resource id gives 0.
     * Needs initialize.
     */
    public static int getRealStatusBarHeight() {
        int result = 0;
        int resourceId = sContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = sContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    static Boolean sSensorAccelerometerSupported = null;
    /**
     * Caches the feature check. If it throws, the method returns false without caching, so the
     * next call tries again.
     */
    public static boolean isSensorAccelerometerSupported(Context mContext) {
        if(sSensorAccelerometerSupported == null) {
            try {
                sSensorAccelerometerSupported =  mContext.getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
            } catch (Exception e) {
               Log.d(TAG, "Sensor Accelerometer is not supported");
               return false;
            }
        }
        return sSensorAccelerometerSupported;
    }

    /**
     * Gives 0 when the feature is off or the resource lookup throws.
     */
    public static int getConeHeight() {
        if (!LGConfig.Feature.USE_CONE) {
            return 0;
        }

        int coneHeight = 0;
        try {
            Resources res = Resources.getSystem();
            coneHeight = res.getDimensionPixelSize(res.getIdentifier("mini_activity_height", "dimen", "com.lge"));
        } catch (Exception e) {
            Log.i(TAG, "fail to get mini_activity_height");
        }
        return coneHeight;
    }

    /**
     * Subtracts the real status bar height when the visible frame top is at least that large. A
     * frame top of 96 with a 72 px status bar gives 24; a frame top smaller than the status bar,
     * such as 0, is returned unchanged.
     */
    public static int getWindowDisplayFrameTop(Activity activity) {
        if (activity == null) {
            return 0;
        }

        int realStatusBarHeight = getRealStatusBarHeight();
        int windowTop = getStatusBarHeight(activity);
        if(windowTop >= realStatusBarHeight) {
            windowTop -= realStatusBarHeight;
        }
        return windowTop;
    }

    /**
     * Does nothing when the feature is off or the context is null. When enabling, it attaches a
     * broadcast PendingIntent for ACTION_TOGGLE_ACTIONBAR; FLAG_CANCEL_CURRENT replaces any
     * earlier one with request code 0.
     */
    public static void setCleanViewBtn(Context context, final boolean enable) {
        if (LGConfig.Feature.ALBUM_CLEAN_VIEW && context != null) {
            Log.d("GalleryUtils", "com.lge.systemui.action.CLEAN_VIEW_BUTTON enable is " + ((enable) ? true : false));
            Intent intent = new Intent(GalleryUtils.ACTION_CLEAN_VIEW_BUTTON);
            if (enable) {
                intent.putExtra(GalleryUtils.KEY_CLEAN_VIEW_BUTTON_ENABLE, true);
                intent.putExtra(GalleryUtils.KEY_CLEAN_VIEW_BUTTON_PEDING_INTENT,
                        PendingIntent.getBroadcast(context, 0, new Intent(ACTION_TOGGLE_ACTIONBAR),
                                PendingIntent.FLAG_CANCEL_CURRENT));
            } else {
                intent.putExtra(GalleryUtils.KEY_CLEAN_VIEW_BUTTON_ENABLE, false);
            }
            context.sendBroadcast(intent);
        }
    }

    /**
     * Probes the column by projecting it with a one-row limit. If the query throws, the column
     * counts as missing; a null cursor still counts as present. Needs initialize.
     */
    public static boolean isLockColumnExist() {
        Uri uri = MediaStore.Files.getContentUri("external");
        String [] proj = {COLUMN_NAME_LOCK};
        Cursor c = null;
        boolean isExist = true;

        try {
            c = sContext.getContentResolver().query(uri.buildUpon().appendQueryParameter(
                  "limit", "1").build(), proj, null, null, null);
        } catch (Exception e) {
            Log.d(TAG, "No such field : " + COLUMN_NAME_LOCK);
            isExist = false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Log.d(TAG, COLUMN_NAME_LOCK + " column exist = " + isExist);

        return isExist;
    }

    /**
     * Projects count(*), so the first row holds the total for the given URI. Any query failure is
     * logged and gives 0.
     */
    public static int getLockedContentCount(Context context, Uri uri) {
        String [] proj = {"count(*)"};
        Cursor c = null;
        int count = 0;
        try {
            c = context.getContentResolver().query(uri, proj, null, null, null);
            if (c != null) {
                Utils.assertTrue(c.moveToNext());
                count =  c.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getLockedContentCount --> fail to get locked video count:" + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Log.d(TAG, "getLockedContentCount --> count:" + count);
        return count;
    }

    /**
     * Adds the locked image and locked video counts; each failure counts as 0 rather than
     * aborting.
     */
    public static int getLockedFileCount(Context context) {
        int count = 0;
        count += getLockedContentCount(context, GalleryUtils.LOCKLOCAL_IMAGES_URI);
        count += getLockedContentCount(context, GalleryUtils.LOCKLOCAL_VIDEO_URI);

        return count;
    }

    /**
     * Binds the image type, the video type and lock value "1" into the selection. With a one-row
     * limit, only existence is tested, not the count.
     */
    public static boolean existLockedContent(Context context) {
        Uri uri = MediaStore.Files.getContentUri("external");
        String [] proj = {MediaStore.Files.FileColumns._ID};
        String where = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?"
                + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?) AND ("
                + COLUMN_NAME_LOCK + " = ?)";
        String [] whereArgs = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                                "1"};
        boolean exist = false;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri.buildUpon().appendQueryParameter(
                  "limit", "1").build(), proj, where, whereArgs, null);
            if(c != null && c.moveToNext()) {
                exist = true;
            }
        } catch (Exception e) {
            Log.w(TAG, "fail to check existance of locked content", e);
        } finally {
            if(c != null) {
                c.close();
            }
        }
        Log.d(TAG, "existLockedContent returns " + exist);
        return exist;
    }

    /**
     * Queries the media scanner URI; a non-null volume value in the first row is read as a running
     * scan. A null cursor, no row or any error gives false.
     */
    public static boolean isMediaScannerRunning(Activity activity) {
        Cursor query = null;
        try {
            query = activity.getContentResolver().query(MediaStore.getMediaScannerUri(),
                    new String[] {"volume"}, null, null, null);
            if (query == null) {
                return false;
            }
            if (query.moveToFirst()) {
                final String path = query.getString(0);
                if (path != null) {
                    return true;
                }
            }
        } catch (Throwable e) {
            Log.d(TAG, "isMediaScannerRunning got un exception. " + e);
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return false;
    }

    /**
     * Builds a string such as "3+1" before hashing; the separator keeps pairs like (1,23) and
     * (12,3) as different strings, "1+23" and "12+3".
     */
    public static int getIndexHashKey(int selectedStorage, int methodType) {
        String storageStr = String.valueOf(selectedStorage) + "+" + String.valueOf(methodType);
        return storageStr.hashCode();
    }

    /**
     * Offset from UTC in milliseconds at the current instant, daylight saving included; UTC+9
     * gives 32400000.
     */
    public static int getCurrentTimeZoneOffset(){
        long systemTime = System.currentTimeMillis();
        return TimeZone.getDefault().getOffset(systemTime);
    }

    private static final Instrumentation mInstrumentation = new Instrumentation();
    /**
     * Each call starts a new thread, so the synchronous key injection never blocks the caller. A
     * SecurityException is logged at debug level and any other failure at warning level.
     */
    public static void generateKey(final int key) {
        (new Thread() {
            @Override
            public void run() {
                try {
                    mInstrumentation.sendKeyDownUpSync(key);
                } catch (SecurityException e) {
                    Log.d(TAG, "fail to call sendKeyDownUpSync(" + key + ") : " + e);
                } catch (Throwable tx) {
                    Log.w(TAG, "fail to call sendKeyDownUpSync(" + key + ") : " + tx);
                }
            }
        }).start();
    }

    public static final Uri APP_INDEXING_URI     = Uri.parse("android-app://" + GALLERY_PACKAGE_NAME + "/content/" + APP_INDEXING_HOST);

    private static final String GOOGLE_APP_INDEXING_MODE = ".private:isDeviceOnly";
    private static final String APPINDEXING_PATH_CAMERAMODE = "/collections/";
    private static final String APPINDEXING_PATH_MEMORIES   = "/memories/";
    private static final String APPINDEXING_PATH_ALBUMS     = "/albums/";

    public static final String AMAP_PACKAGE_NAME = "com.autonavi.minimap";

    /**
     * Resolves the content URI to a file path through DBUtil. Null arguments, an unresolved path
     * or a missing file all give false.
     */
    public static boolean isFileExistsWithUriString(Context context, String uriString) {
        boolean fileExists = false;
        if(context != null && uriString != null) {
            Uri uri = Uri.parse(uriString);
            if(uri != null) {
                String filePath = DBUtil.getFilenameFromContentUri(context, uri);
                if(filePath != null) {
                    File file = new File(filePath);
                    if(file != null && file.exists()) {
                        fileExists = true;
                    }
                }
            }
        }
        return fileExists;
    }

    /**
     * When exactly one array is null, returns the other array itself, not a copy. Both null gives
     * an empty array; otherwise a new array holds origin followed by append.
     */
    public static String[] appendStringArray(String[] origin, String[] append) {
        String[] result;
        if(origin == null || append == null) {
            Log.d(TAG, "appendStringArray origin : " +origin + ", append : " + append);
            if(origin == null && append == null) {
                result = new String[0];
            } else if(origin == null) {
                result = append;
            } else {
                result = origin;
            }
        } else {
            result = new String[origin.length + append.length];
            System.arraycopy(origin, 0, result, 0, origin.length);
            System.arraycopy(append, 0, result, origin.length, append.length);
        }
        return result;
    }

    /**
     * Canonicalizes only the parent directory and keeps the last name as given, so "/a/./b/c.jpg"
     * becomes "/a/b/c.jpg". A path without a parent, or any I/O failure, gives null.
     */
    public static String getRealPath(String path) {
        String realPath = null;

        try {
            File file = new File(path);
            File canonDir = file.getParentFile().getCanonicalFile();
            realPath = (new File (canonDir, file.getName())).getAbsolutePath();
        } catch(Throwable th) {
            Log.w(TAG, "fail to get real path = " + path + " : " + String.valueOf(th));
        }
        return realPath;
    }

    /**
     * Returns false unless the operator setting equals 8 and the brand property is false. Even
     * then, both global settings, the general mode and its gallery function, must equal 1.
     */
    public static boolean isKddiSecretMode(Context context) {
        if (com.lge.gallery.LGConfig.Operator.CURRENT != 8
                || PropertyHelper.getBooleanValue(PropertyHelper.Key.KDDI_QUA_BRAND) == true) {
            return false;
        }

        final ContentResolver contentResolver = context.getContentResolver();
        int option = android.provider.Settings.Global.getInt(contentResolver, GalleryUtils.SECRET_MODE, 0);
        if (option == 1) {
            option = android.provider.Settings.Global.getInt(contentResolver, GalleryUtils.SECRET_MODE_FUNCTION_GALLERY, 0);
            if (option == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Moves a path from one root to another. With path /storage/x/DCIM/a.jpg, source /storage/x
     * and destination /sdcard it returns /sdcard/DCIM/a.jpg. A path already under the destination
     * is returned unchanged. A null source falls back to getRealPath, and a path outside the
     * source gives null.
     */
    public static String replaceRoot(String path, String srcRootPath,
            String destRootPath) {
        if (path == null || destRootPath == null) {
            return null;
        }
        if (!path.startsWith(destRootPath)) {
            if (srcRootPath == null) {
                path = getRealPath(path);
            } else if (!path.startsWith(srcRootPath)) {
                path = null;
            } else {
                path = path.substring(srcRootPath.length());
                path = destRootPath + path;
            }
        }
        return path;
    }

    /**
     * Same lookup as getConeHeight but for the content width; it gives 0 when the feature is off
     * or the lookup fails.
     */
    public static int getConeWidth() {
        if (!LGConfig.Feature.USE_CONE) {
            return 0;
        }

        int coneWidth = 0;
        try {
            Resources res = Resources.getSystem();
            coneWidth = res.getDimensionPixelSize(res.getIdentifier("mini_activity_content_width", "dimen", "com.lge"));
        } catch (Exception e) {
            Log.i(TAG, "fail to get mini_activity_content_width");
        }
        return coneWidth;
    }

    /**
     * Splits a packed ARGB int into channels scaled to 0..1; 0x80FF0000 gives about {0.502, 1.0,
     * 0.0, 0.0}.
     */
    public static float[] intColorToFloatARGBArray(int from) {
        return new float[] {
                Color.alpha(from) / 255f,
                Color.red(from)   / 255f,
                Color.green(from) / 255f,
                Color.blue(from)  / 255f
        };
    }

    /**
     * Any null argument gives false; otherwise the package manager is asked whether that package
     * holds the permission.
     */
    public static boolean hasPermission(Context context, String permission, String pkgName) {
        if(context == null || permission == null || pkgName == null) {
            return false;
        }
        return (context.getPackageManager().checkPermission(permission, pkgName)
                == PackageManager.PERMISSION_GRANTED);
    }

    // Storage codes: 512 = albums, Integer.MIN_VALUE = camera collections, 67108864 = memories
    public static void addGoogleAppIndex(final Activity activity, final int selectedStorage, final int bucketId, final String name) {
        // Any other storage code is ignored.
        if (selectedStorage == 67108864
                || selectedStorage == Integer.MIN_VALUE
                || selectedStorage == 512) {
            // The client is built and the request started on the UI thread; each call creates its
            // own client.
            activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final GoogleApiClient     googleClient = new GoogleApiClient.Builder(activity.getApplicationContext()).addApi(AppIndex.API).build();
                googleClient.connect();

                StringBuilder sb = new StringBuilder();
                if (selectedStorage == 512) {
                  sb.append("albums");
                } else if (selectedStorage == Integer.MIN_VALUE) {
                  sb.append("collections");
                } else if (selectedStorage == 67108864) {
                  sb.append("memories");
                }
                // Yields a relative path such as "albums/42", which is appended to
                // APP_INDEXING_URI without re-encoding.
                sb.append("/").append(bucketId);

                Uri app_uri = APP_INDEXING_URI.buildUpon().appendEncodedPath(sb.toString()).build();

                Thing object = new Thing.Builder()
                   .setName(name)
                   .setDescription(null)
                   .setUrl(app_uri)
                   .build();

                final Action viewAction;
                // When on-device indexing is enabled, the action carries the device-only flag so
                // it is not published beyond the device.
                if (LGConfig.Feature.GOOGLE_APP_INDEXING_ON_DEVICE) {
                    viewAction = new Action.Builder("http://schema.org/ViewAction")
                        .setObject(object)
                        .put(GOOGLE_APP_INDEXING_MODE, true)
                        .build();
                } else {
                    viewAction = new Action.Builder("http://schema.org/ViewAction")
                        .setObject(object)
                        .build();
                }

                Log.d(TAG, "Request Start App Indexing app_uri : " + app_uri);

                PendingResult<Status> result = AppIndex.AppIndexApi.start(googleClient, viewAction);

                // Whatever the status, the callback ends the view action and disconnects, so each
                // client lives only until its start request completes.
                result.setResultCallback(new ResultCallback<Status>() {
                   @Override
                   public void onResult(Status status) {
                       if (status != null) {
                           if (status.isSuccess()) {
                               Log.d(TAG, "App Indexing : successfully status : " + status.toString());
                           } else {
                              Log.d(TAG, "App Indexing : There was an error " + status.toString());
                           }
                       }
                       AppIndex.AppIndexApi.end(googleClient,viewAction);
                       googleClient.disconnect();
                   }
                });
            }
            });
        }
    }

    /**
     * Chooses a logging label by path prefix; a null URI or a path matching no prefix sends
     * nothing.
     */
    public static void sendAppIndexingMltLog(Activity activity, Uri uri) {
      if (uri != null) {
        String uriPath = uri.getPath();
        if (uriPath.startsWith(APPINDEXING_PATH_ALBUMS)) {
          MltHelper.sendMltLog(activity, MltHelper.Feature.APP_INDEXING, "Albums");
        } else if (uriPath.startsWith(APPINDEXING_PATH_MEMORIES)) {
          MltHelper.sendMltLog(activity, MltHelper.Feature.APP_INDEXING, "Memories");
        } else if (uriPath.startsWith(APPINDEXING_PATH_CAMERAMODE)) {
          MltHelper.sendMltLog(activity, MltHelper.Feature.APP_INDEXING, "CameraMode");
        }
      }
    }

    public static boolean isAvailableDualAudio() {
        // A connection state of 1 means the output device is available.
        int device_out_aux = AudioSystem.getDeviceConnectionState(1024, "");
        int device_out_proxy = AudioSystem.getDeviceConnectionState(16777216, "");
        int device_out_remoteSubmix = AudioSystem.getDeviceConnectionState(32768, "");

        Log.d(TAG, "getDeviceConnectionState DEVICE_OUT_AUX_DIGITAL : " + device_out_aux);
        Log.d(TAG, "getDeviceConnectionState DEVICE_OUT_PROXY : " + device_out_proxy);
        Log.d(TAG, "getDeviceConnectionState DEVICE_OUT_REMOTE_SUBMIX : " + device_out_remoteSubmix);

        // Any one of the three outputs being connected is enough.
        if (device_out_aux == 1
                || device_out_proxy == 1
                || device_out_remoteSubmix == 1) {
            return true;
        }
        return false;
    }
}
