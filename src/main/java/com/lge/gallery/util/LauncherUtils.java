/*
 * Decides whether the gallery may offer a fixed wallpaper by combining a feature flag, a boolean
 * read from the system resources and a check of which home launcher is in use.
 * isFixedWallpaperSupported reads the resource and only then defers to determineByLauncherPackage.
 * That method tries three tests in order: a preferred LG_LAUNCHER3_PACKAGE or LG_HOME_PACKAGE,
 * then a preferred EZ_HOME_PACKAGE activity other than the excluded class, then a single installed
 * home activity from one of the first two packages. The first test that passes returns true, and
 * if none passes the result is false.
 */
package com.lge.gallery.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.sys.PackageHelper;

import java.util.Iterator;
import java.util.List;

public class LauncherUtils {
    
    private static final String TAG = "LauncherUtils";
    
    /**
     * Class name of the EZ_HOME_PACKAGE activity that does not count as a qualifying default home
     * in determineByLauncherPackage.
     */
    private static final String LG_EZ_HOME2_ACTIVITY_NAME = "com.lge.easyhome.Launcher";
    
    public static boolean isFixedWallpaperSupported(Context context) {
        // With the feature flag off the answer is false, and neither resources nor the package
        // manager are touched.
        if (LGConfig.Feature.WALLPAPER_FIXED) {
            boolean isSupported = false;
            try {
                // Looks the boolean up by name in the "com.lge" package of the system resources;
                // if getIdentifier finds nothing it returns 0, getBoolean throws, and the catch
                // leaves isSupported false.
                isSupported = Resources.getSystem().getBoolean(
                        Resources.getSystem().getIdentifier(
                                "config_fixed_wallpaper_available_in_Gallery",
                                "bool", "com.lge"));
                Log.i(TAG, "fixed wallpaper supported : " + isSupported);
            } catch (Exception e) {
                Log.i(TAG, "fail to get config_fixed_wallpaper_available_in_Gallery");
            }
            
            // Because && short-circuits, the launcher inspection runs only when the resource value
            // is true.
            return isSupported && determineByLauncherPackage(context);
        } else {
            return false;
        }
    }
    
    /**
     * Returns true when the current home launcher passes one of the three ordered checks below.
     */
    private static boolean determineByLauncherPackage(Context context) {
        // Below API 17 the launcher is not inspected and support is assumed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return true;
        } else {
            if (PackageHelper.isPreferred(context,
                    PackageHelper.PackageInfo.LG_LAUNCHER3_PACKAGE)
                    || PackageHelper.isPreferred(context,
                            PackageHelper.PackageInfo.LG_HOME_PACKAGE)) {
                Log.i(TAG, "determineByLauncherPackage found LGHome as default.");
                return true;
            }
            
            // check if EzHome sets default class 
            List<ComponentName> preferredActivities = PackageHelper
                    .getPreferredActivities(context,
                            PackageHelper.PackageInfo.EZ_HOME_PACKAGE);
            // An EZ_HOME_PACKAGE preference counts only through an activity whose class is not
            // LG_EZ_HOME2_ACTIVITY_NAME, so a preferred entry for that class alone falls through
            // to the next check.
            if (preferredActivities.size() > 0) {
                for (ComponentName name : preferredActivities) {
                    if (PackageHelper.PackageInfo.EZ_HOME_PACKAGE
                            .getPackageName().equals(name.getPackageName())
                            && !LG_EZ_HOME2_ACTIVITY_NAME.equals(name
                                    .getClassName())) {
                        Log.i(TAG,
                                "determineByLauncherPackage found Easy home as default activity : "
                                        + name.getPackageName());
                        return true;
                    }
                }
            }
            
            // check available activity
            PackageManager pm = context.getPackageManager();
            Intent findIntent = new Intent(Intent.ACTION_MAIN);
            findIntent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> activities = pm.queryIntentActivities(findIntent,
                    0);
            // Without a preferred match, a lone installed home activity acts as the default; with
            // none or with two or more the result is false, even if one belongs to
            // LG_LAUNCHER3_PACKAGE or LG_HOME_PACKAGE.
            if (activities.size() == 1) {
                String packageName = activities.get(0).activityInfo.packageName;
                if (PackageHelper.PackageInfo.LG_LAUNCHER3_PACKAGE
                        .getPackageName().equals(packageName)
                        || PackageHelper.PackageInfo.LG_HOME_PACKAGE
                                .getPackageName().equals(packageName)) {
                    Log.i(TAG,
                            "determineByLauncherPackage found LGHome only : "
                                    + activities.get(0).activityInfo.packageName);
                    return true;
                }
            }
            
            return false;
        }
    }
}
