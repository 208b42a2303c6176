/*
 * Static helpers that query and launch other installed applications through PackageManager, keyed
 * by the PackageInfo enum, which pairs each target package name with an optional intent action.
 * The query methods resolve the enum's package name and return false, null or an empty list on a
 * failed lookup instead of throwing. Title and action-bar icon lookups cache their result inside
 * the enum constant, so every caller in the process shares that cache. The launch methods build an
 * intent and pass it to ActivityHelper.checkNstartActivity. The movie-diary check also caches its
 * answer in the default shared preferences.
 */
package com.lge.gallery.sys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.lge.gallery.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PackageHelper {
    private static final String TAG = "PackageHelper";

    public static final String SMARTSHARE_ENABLE = "EnableSmartShare";
    /**
     * Shared-preferences key under which isMovieDiaryAvailable stores its last resolved answer;
     * changing this string makes any previously stored answer unreachable.
     */
    public static final String KEY_HAS_MOVIEDIARY = "moive-diary";

    /**
     * Each constant names one target package. The two-argument constants also carry the action
     * that runApp uses instead of the package's launch intent. Two constants may share a package
     * name, as the VZW_MEDIA_MANAGER pair does, and differ only in action.
     */
    public enum PackageInfo {
        VIDEO_PACKAGE("com.lge.videoplayer", Intent.ACTION_VIEW),
        MUSIC_PACKAGE("com.lge.music"),
        BROWSER_PACKAGE("com.android.browser"),
        AU_SMART_PASS("com.kddi.pass.launcher"),
        UPLUS_CAMERA("com.lguplus.pluscamera", "com.lguplus.pluscamera.intent.action.ALBUM_VIEW"),
        UPLUSBOX("lg.uplusbox"),
        LG_HOME_PACKAGE("com.lge.launcher2", Intent.ACTION_MAIN),
        LG_LAUNCHER3_PACKAGE("com.lge.launcher3", Intent.ACTION_MAIN),
        EZ_HOME_PACKAGE("com.lge.easyhome", Intent.ACTION_MAIN),
        KDDI_VIDEOPASS("com.kddi.android.videopass"),
        GOOGLE_PLUS("com.google.android.apps.plus"),
        VZW_MEDIA_MANAGER(
                "com.vcast.mediamanager", "com.vcast.mediamanager.ACTION_PICTURES"),
        VZW_MEDIA_MANAGER_VIDEO(
                "com.vcast.mediamanager", "com.vcast.mediamanager.ACTION_VIDEOS"),
        VR_WALLPAPER("com.lge.gallery.vr.wallpaper");

        private final String mPackageName;
        /**
         * Null for single-argument constants; runApp checks it to choose between an action intent
         * and the launch intent.
         */
        private final String mAction;
        /**
         * Lazily filled caches for getAppTitle and getAppIconForActionBar. Enum constants are
         * process-wide singletons, so a value written once is seen by every later caller. Null
         * means not yet resolved or the last lookup failed, so the lookup is tried again.
         */
        private String appname;
        private Drawable iconActionBar;

        PackageInfo(String packagename) {
            this.mPackageName = packagename;
            this.mAction = null;
        }

        PackageInfo(String packagename, String action) {
            this.mPackageName = packagename;
            this.mAction = action;
        }

        public String getPackageName() {
            return mPackageName;
        }
    }

    /**
     * Asks PackageManager for the activities the user has set as defaults, filtered to the enum's
     * package name. The matching intent filters are collected but discarded, and the list is empty
     * when no default is set.
     */
    public static List<ComponentName> getPreferredActivities(Context context, PackageInfo appinfo) {
        PackageManager pm = context.getPackageManager();
        List<IntentFilter> outFilters = new ArrayList<IntentFilter>();
        List<ComponentName> outActivities = new ArrayList<ComponentName>();
        pm.getPreferredActivities(outFilters, outActivities, appinfo.mPackageName);
        return outActivities;
    }

    /*
     * verify if it is default activity
     */
    public static boolean isPreferred(Context context, PackageInfo appinfo) {
        // A null appinfo yields false without touching PackageManager; otherwise the first
        // preferred component whose package equals the enum's package makes the result true.
        boolean bIsPreferred = false;
        if (appinfo != null) {
            List<ComponentName> outActivities = getPreferredActivities(context, appinfo);
            for (ComponentName component : outActivities) {
                if (appinfo.mPackageName.equals(component.getPackageName())) {
                    Log.i(TAG, "isAppRunAsDefault found " + appinfo + " as default activity : "
                            + component.getPackageName());
                    bIsPreferred = true;
                    break;
                }
            }
        }
        return bIsPreferred;
    }

    /**
     * Installed here means present and usable. The application's enabled flag must be set, and its
     * enabled setting must be ENABLED or DEFAULT, so a package turned off (DISABLED,
     * DISABLED_USER, DISABLED_UNTIL_USED) reports false.
     */
    public static boolean isAppInstalled(Context context, PackageInfo appinfo) {
        boolean installed = false;
        if (appinfo != null) {
            ApplicationInfo applicationInfo;
            PackageManager pm = context.getPackageManager();
            String packageName = appinfo.mPackageName;

            try {

                // A missing package throws NameNotFoundException, which is caught below and leaves
                // the result false.
                applicationInfo = pm.getApplicationInfo(packageName, 0);
                if (applicationInfo == null || !applicationInfo.enabled) {
                    return false;
                }

                int state = pm.getApplicationEnabledSetting(packageName);
                if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ||
                        state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    installed = true;
                }

            } catch (Exception e) {
                Log.d(TAG, "Activity not found : " + packageName);
            }
        }
        return installed;
    }

    /**
     * Unlike isAppInstalled, this only checks that PackageManager knows the package, so disabled
     * packages still return true. Only NameNotFoundException is caught; other runtime exceptions
     * reach the caller.
     */
    public static boolean isAppExist(Context context, PackageInfo appinfo) {
        boolean installed = false;
        if (appinfo != null) {
            ApplicationInfo applicationInfo;
            PackageManager pm = context.getPackageManager();
            String packageName = appinfo.mPackageName;

            try {
                applicationInfo = pm.getApplicationInfo(packageName, 0);
                if (applicationInfo != null) {
                    installed = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "Activity not found : " + packageName);
            }
        }
        return installed;
    }

    /**
     * Resolves the user-visible label through PackageManager once and stores it in the enum. On
     * failure the stored name stays null, so the next call tries again. Example: the first call
     * for MUSIC_PACKAGE queries PackageManager, and later calls return the cached label with no
     * lookup.
     */
    public static String getAppTitle(Context context, PackageInfo appinfo) {
        String name = null;
        if (appinfo != null) {
            name = appinfo.appname;
            if (name == null) {
                ApplicationInfo applicationInfo;
                PackageManager pm = context.getPackageManager();
                String packageName = appinfo.mPackageName;

                try {
                    applicationInfo = pm.getApplicationInfo(packageName, 0);
                    if (applicationInfo != null) {
                        name = pm.getApplicationLabel(applicationInfo).toString();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Activity name not found : " + packageName);
                }

                appinfo.appname = name;
            }
        }
        return name;
    }

    /**
     * Draws the target app's icon into a square ARGB bitmap, wraps it in a BitmapDrawable and
     * caches that in the enum. The side of the square is the camera menu icon's intrinsic width
     * times the display density.
     */
    public static Drawable getAppIconForActionBar(Context context, PackageInfo appinfo) {
        Drawable iconApp = null;
        if (appinfo != null) {
            iconApp = appinfo.iconActionBar;
            if (iconApp == null) {
                PackageManager pm = context.getPackageManager();
                Resources res = context.getResources();
                String packageName = appinfo.mPackageName;
                try {
                    Drawable logo = res.getDrawable(R.drawable.ic_menu_camera);
                    // getApplicationIcon throws NameNotFoundException for a missing package, which
                    // leaves iconApp null. If a later step throws instead, iconApp still holds the
                    // unscaled icon, and that icon is what gets cached.
                    iconApp = pm.getApplicationIcon(packageName);
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    final float scale = displayMetrics.density;
                    // Example: an intrinsic width of 32 and a density of 3.0 give size 96, so the
                    // app icon is rendered at 96x96 whatever its own size.
                    int size = (int) (logo.getIntrinsicWidth() * scale);
                    Bitmap back = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas cv = new Canvas(back);
                    iconApp.setBounds(0, 0, size, size);
                    iconApp.draw(cv);
                    iconApp = new BitmapDrawable(back);
                } catch (Exception e) {
                    Log.d(TAG, "Application Icon not found : " + packageName);
                }
                appinfo.iconActionBar = iconApp;
            }
        }
        return iconApp;
    }

    /*
    * execute application with intent, action and activity redirection
    */
    public static void runApp(Context context, PackageInfo appinfo) {

        // With an action, the intent carries only that action and is not limited to the package,
        // so any activity handling it may start; without one, the package's launch intent is used.
        // A failed start is only logged, never thrown.
        Intent intent;
        if (appinfo != null) {
            String action = appinfo.mAction;
            String packageName = appinfo.mPackageName;

            if (action != null) {
                intent = new Intent(action);
            } else {
                // getLaunchIntentForPackage returns null when the package has no launcher entry or
                // is not installed; that null is passed on to checkNstartActivity.
                intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            }
            if (!ActivityHelper.checkNstartActivity(context, intent)) {
                Log.d(TAG, "runApp fail: packageName-" + packageName + " / action-" + action);
            }
        }
    }

    /**
     * Opens the fixed URI with ACTION_VIEW. NEW_TASK combined with MULTIPLE_TASK starts it in a
     * new task even if one already exists. Unlike runApp, a failed start reaches the caller as
     * ActivityNotFoundException instead of only being logged.
     */
    public static void runAuSmartPassForKddi(Context context) throws ActivityNotFoundException {

        final String SMARTPASS_URI = "smps://anshin/album/top";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SMARTPASS_URI));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        if (ActivityHelper.checkNstartActivity(context, intent)) {
            return;
        }

        throw new ActivityNotFoundException("runAuSmartPassForKddi");
    }

    /**
     * Starts whichever activity handles the STORY_ACTIVITY action. isMovieDiaryAvailable resolves
     * the same action string, so the two must stay in step. A failed start throws
     * ActivityNotFoundException.
     */
    public static void runMovieDiaryForUplus(Context context) throws ActivityNotFoundException {
        final String STORY_ACTIVITY = "com.lguplus.story.STORY.GALLERY";
        Intent intent = new Intent(STORY_ACTIVITY);
        intent.setAction(STORY_ACTIVITY);

        if (ActivityHelper.checkNstartActivity(context, intent)) {
            return;
        }

        throw new ActivityNotFoundException("runMovieDiaryForUplus");
    }

    /**
     * Uses the stored answer whenever one exists.
     */
    public static boolean isMovieDiaryAvailable(Context context) {
        boolean force_update = false;
        return isMovieDiaryAvailable(context, force_update);
    }

    public static boolean isMovieDiaryAvailable(Context context, boolean force_update) {
        // getAll().containsKey tells a stored false apart from no stored value, which getBoolean's
        // default alone cannot do. force_update skips the stored value and resolves again.
        boolean hasMovieDiary = false;
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, ?> pref_map = pref.getAll();

        // Example: the first call finds no key, queries, and stores true if at least one activity
        // resolves. Later calls return that stored true without querying, even if the handler has
        // since been removed, until force_update is passed.
        if (!force_update && pref_map.containsKey(KEY_HAS_MOVIEDIARY)) {
            hasMovieDiary = pref.getBoolean(KEY_HAS_MOVIEDIARY, false);
        } else {
            PackageManager packageManager = context.getPackageManager();
            final String STORY_ACTIVITY = "com.lguplus.story.STORY.GALLERY";
            Intent intent = new Intent(STORY_ACTIVITY);
            intent.setAction(STORY_ACTIVITY);
            List<ResolveInfo> packages = packageManager.queryIntentActivities(intent, 0);
            hasMovieDiary = !packages.isEmpty();
            // commit() writes synchronously. A failure is only logged, and the freshly computed
            // value is still returned, so only the cache is lost.
            try {
                pref.edit().putBoolean(KEY_HAS_MOVIEDIARY, hasMovieDiary).commit();
            } catch (Throwable e) {
                Log.i(TAG, "Fail to KEY_HAS_MOVIEDIARY");
            }
        }

        return hasMovieDiary;
    }

    /**
     * EnableManager decides whether a disabled application is behind the failure. If so, its
     * dialog is shown; otherwise a short fail_to_load toast is shown instead.
     */
    public static void showEnableAppDialogIfNeeded(Activity activity, String galleryPackageName) {
        EnableManager dialog = new EnableManager(activity, galleryPackageName);

        if (dialog.checkDisabledApp()) {
            dialog.showEnableAppDialog();
        } else {
            Toast.makeText(activity, activity.getString(R.string.fail_to_load), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True when the package carries FLAG_SYSTEM, meaning it belongs to the system image, which
     * also covers updated system apps. A missing package silently yields false; any other
     * Throwable is logged and also yields false.
     */
    public static boolean isPreloadedApp(Context context, PackageInfo appinfo) {
        boolean bIsPreferred = false;
        if (appinfo != null) {
            ApplicationInfo applicationInfo;
            PackageManager pm = context.getPackageManager();
            String packageName = appinfo.mPackageName;

            try {
                applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (applicationInfo == null) {
                    return false;
                }

                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    bIsPreferred = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            } catch (Throwable th) {
                Log.d(TAG, "Need to check exception! " + th.toString() + " PackageName:" + packageName);
            }
        }
        return bIsPreferred;
    }

}
