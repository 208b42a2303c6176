/*
 * Reads device build properties and system settings that the gallery branches on, and applies a
 * few window and view tweaks. Country, operator, sub-operator and region are read through
 * PropertyHelper once, when the class initializes, and logged; the getters return those cached
 * strings. The other methods query Settings values, set this window's backlight level, turn on a
 * View touch filter through reflection, and read the connected Wi-Fi SSID. Only the raw-format
 * answer is cached after a call; the other Settings reads are repeated on each call.
 */
package com.lge.gallery.sys;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.lge.gallery.sys.PropertyHelper.Key;

import java.lang.reflect.Method;

public class SystemHelper {

    private static final String TAG = "SystemHelper";

    private static final String OCEAN_EFFECT_CONTROLLER_NAME = "ocean_effect_controller";

    private static final String CAMERA_RAW_SUPPORT = "camera_raw_support";

    private static final String COUNTRY_COM = "COM";

    private static final String OPERATOR_TMO = "TMO";

    /**
     * Declared before the static block, so it is already set when the block passes it to
     * getDefaultOperatorName.
     */
    private static final String sTargetCountry = PropertyHelper
            .getStringValue(Key.TARGET_COUNTRY);

    private static final String sTargetOperator;

    private static final String sTargetSubOperator;

    private static final String sTargetRegion;

    static {
        String targetOperator = PropertyHelper.getStringValue(Key.TARGET_OPERATOR);
        // A null operator becomes "", and operator "TMO" with country "COM" also becomes "", so
        // callers get an empty string rather than null in both cases.
        sTargetOperator = getDefaultOperatorName(targetOperator, sTargetCountry);
        sTargetSubOperator = PropertyHelper.getStringValue(Key.TARGET_SUB_OPERATOR);
        sTargetRegion = PropertyHelper.getStringValue(Key.TARGET_REGION);
        Log.d(TAG, "region [" + sTargetRegion
                + "], country [" + sTargetCountry
                + "], operator [" + sTargetOperator
                + "], sub-operator [" + sTargetSubOperator + "]");
    }

    /**
     * A Boolean rather than a boolean so that null can mean "not yet queried"; once set it keeps
     * the first answer and is never refreshed.
     */
    private static Boolean sIsRawFormatSupported = null;

    public static String getTargetOperator() {
        return sTargetOperator;
    }

    public static String getTargetSubOperator() {
        return sTargetSubOperator;
    }

    public static String getTargetRegion() {
        return sTargetRegion;
    }

    public static String getTargetCountry() {
        return sTargetCountry;
    }

    public static String getTargetModel() {
        return Build.MODEL;
    }

    public static boolean isFluidLockScreenSet(final Context context) {
        final ContentResolver cr = context.getContentResolver();
        // A missing setting reads as 0, so only a stored value of exactly 1 counts as set.
        final int state = Settings.Secure.getInt(cr, OCEAN_EFFECT_CONTROLLER_NAME, 0);
        return state == 1;
    }

    public static boolean isRawFormatSupported(final Context context) {
        if (sIsRawFormatSupported == null) {
            final int state = Settings.System.getInt(context.getContentResolver(),
                    CAMERA_RAW_SUPPORT, 0);
            // Later changes to the setting are not seen after this first read.
            sIsRawFormatSupported = state == 1 ? true : false;
        }
        return sIsRawFormatSupported;
    }

    /**
     * The method is looked up by name on View, and any failure is caught and only logged, so where
     * the platform lacks it this call does nothing.
     */
    public static void enableHAverageFilter(final View view) {
        try {
            final Class<?> clazz = Class.forName("android.view.View");
            final Method m = clazz.getDeclaredMethod("setHAverageFilter", Boolean.TYPE);
            m.invoke(view, true);
            Log.i(TAG, "enable touch HAverage Filter");
        } catch (Exception exception) {
            Log.i(TAG, "fail to enable touch HAverage Filter");
        }
    }

    /**
     * The window override applies only in manual brightness mode. With nextOn, 20 is added to the
     * system level before scaling 0..255 to 0..1: level 100 gives 120/255 ≈ 0.47, and level 250
     * gives 270/255, which is clamped to 1.0. getInt without a default throws when a setting is
     * absent; the catch below logs that and leaves the window unchanged.
     */
    public static void controlBacklight(final Activity activity, final boolean nextOn) {
        try {
            final ContentResolver cr = activity.getContentResolver();
            final int mode = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE);
            final int brightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
            final WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                if (nextOn) {
                    params.screenBrightness = (brightness + 20.0f) * 1.0f / 255.0f;
                } else {
                    params.screenBrightness = brightness / 255.0f;
                }
                if (params.screenBrightness > 1.0f) {
                    params.screenBrightness = 1.0f;
                }
            } else {
                // -1 is WindowManager.LayoutParams' "no override" value, so the window follows the
                // automatic brightness again.
                params.screenBrightness = -1.0f;
            }
            // Changes to the params take effect only after they are handed back to the window.
            activity.getWindow().setAttributes(params);
        } catch (Exception e) {
            Log.d(TAG, "fail to control backlight :" + e.toString());
        }
    }

    private static String getDefaultOperatorName(final String operatorName, final String country) {
        if (operatorName == null) {
            return "";
        } else if (OPERATOR_TMO.equals(operatorName) && COUNTRY_COM.equalsIgnoreCase(country)) {
            return "";
        } else {
            return operatorName;
        }
    }

    public static String getSsid(final Context context) {
        final WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Returns null only when the Wi-Fi service is unavailable.
        return wManager != null ? wManager.getConnectionInfo().getSSID() : null;
    }
}
