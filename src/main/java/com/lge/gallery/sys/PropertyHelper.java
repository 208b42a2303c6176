/*
 * Reads device configuration values by name, either as system properties through the hidden
 * SystemProperties.get(String) or as public static fields of ConfigBuildFlags, both reached by
 * reflection. Each Key constant fixes the name and which source to read. getStringValue dispatches
 * on that source and turns any failure into INVALID_VALUE, and getBooleanValue compares the result
 * with TRUE_VALUE. The reflected Class and Method are looked up once and cached in static fields.
 */
package com.lge.gallery.sys;

import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.lge.config.ConfigBuildFlags;
import com.lge.gallery.sys.ReflectionHelper.ReflectionInfo;
import com.lge.gallery.sys.ReflectionHelper.ReflectionInfo.Type;
import com.lge.internal.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PropertyHelper {
    private static final String TAG = "PropertyHelper";

    /**
     * Compared case-sensitively, so only this exact string counts as true.
     */
    private static final String TRUE_VALUE = "true";
    /**
     * Returned for a null key or any failed lookup, so callers never receive null.
     */
    private static final String INVALID_VALUE = "";

    public static final String ON_VALUE = "ON";
    public static final String GUEST_MODE_KIDS = "kids";

    private static final String CONFIG_BUILD_FLAGS_CLASS_NAME = "com.lge.config.ConfigBuildFlags";
    private static final String SYSTEM_PROPERTIES_CLASS_NAME = "android.os.SystemProperties";
    private static final String GET_METHOD_NAME = "get";

    /**
     * Source selectors stored in Key.mType; any other value falls back to system properties in
     * getStringValue.
     */
    private static final int TYPE_SYSTEM_PROPERTIES = 0;
    private static final int TYPE_CONFIG_BUILD_FLAGS = 1;

    // TYPE_CONFIG_BUILD_FLAGS - <com.lge.config.ConfigBuildFlags>
    public enum Key {
        TARGET_OPERATOR("ro.build.target_operator", TYPE_SYSTEM_PROPERTIES),
        TARGET_SUB_OPERATOR("ro.lge.sub_operator", TYPE_SYSTEM_PROPERTIES),
        TARGET_COUNTRY("ro.build.target_country", TYPE_SYSTEM_PROPERTIES),
        TARGET_REGION("ro.build.target_region", TYPE_SYSTEM_PROPERTIES),
        @ReflectionInfo(type = Type.LGSF, value = "android.os.SystemProperties.get(\"sys.lge.dsdp.mode\")")
        DSDR_STATUS("sys.lge.dsdp.mode", TYPE_SYSTEM_PROPERTIES),
        @ReflectionInfo(type = Type.LGSF, value = "android.os.SystemProperties.get(\"persist.audio.dual_audio\")")
        DSDR_DUAL_AUDIO("persist.audio.dual_audio", TYPE_SYSTEM_PROPERTIES),
        @ReflectionInfo(type = Type.LGSF, value = "android.os.SystemProperties.get(\"lge.vr_plugged\")")
        VR_PLUGGED("lge.vr_plugged", TYPE_SYSTEM_PROPERTIES),
        @ReflectionInfo(type = Type.LGSF, value = "android.os.SystemProperties.get(\"service.plushome.currenthome\")")
        GUEST_MODE("service.plushome.currenthome", TYPE_SYSTEM_PROPERTIES),
        @ReflectionInfo(type = Type.DEPRECATED, value = "android.os.SystemProperties.get(\"ro.lge.capp_qwindow\")")
        QWINDOW_SUPPORTED_JB("ro.lge.capp_qwindow", TYPE_SYSTEM_PROPERTIES),
        @ReflectionInfo(type = Type.LGSF, value = "com.lge.config.ConfigBuildFlags.CAPP_CLIPTRAY")
        QWINDOW_SUPPORTED("CAPP_QWINDOW", TYPE_CONFIG_BUILD_FLAGS),
        KDDI_QUA_BRAND("ro.product.brand_qua", TYPE_SYSTEM_PROPERTIES);

        /**
         * mName is a system-property name for TYPE_SYSTEM_PROPERTIES keys and a ConfigBuildFlags
         * field name for TYPE_CONFIG_BUILD_FLAGS keys. For example, QWINDOW_SUPPORTED reads the
         * field CAPP_QWINDOW.
         */
        final int mType;
        final String mName;

        Key(String name, int type) {
            mType = type;
            mName = name;
        }
    }

    /**
     * Example: a value of true gives true, while TRUE, 1 or a failed lookup give false.
     */
    public static boolean getBooleanValue(Key key) {
        return TRUE_VALUE.equals(getStringValue(key));
    }

    /**
     * A null key returns INVALID_VALUE without any lookup. Both readers return null on failure,
     * and that null is replaced so the result is never null.
     */
    public static String getStringValue(Key key) {
        String value = INVALID_VALUE;
        if (key != null) {
            switch (key.mType) {
            case TYPE_CONFIG_BUILD_FLAGS:
                value = getValueFromConfigBuildFlags(key.mName);
                break;

            case TYPE_SYSTEM_PROPERTIES:
            default:
                value = getValueFromSystemProperties(key.mName);
                break;
            }
            if (value == null) {
                value = INVALID_VALUE;
            }
        }
        return value;
    }

    /**
     * Loaded on first use and then reused. If loading throws, it stays null and the next call
     * tries again.
     */
    @ReflectionInfo(type = ReflectionHelper.ReflectionInfo.Type.LGSF, value = CONFIG_BUILD_FLAGS_CLASS_NAME)
    private static Class<?> sConfigBuildFlagsClass = null;

    /**
     * Reads the public static field by name and returns its toString(), so a boolean flag that is
     * true yields true and works with getBooleanValue. A missing class or field, or a null field
     * value, is logged and gives null.
     */
    private static String getValueFromConfigBuildFlags(String name) {
        String value = null;
        try {
            if (sConfigBuildFlagsClass == null) {
                sConfigBuildFlagsClass = Class.forName(CONFIG_BUILD_FLAGS_CLASS_NAME);
            }
            Field field = sConfigBuildFlagsClass.getField(name);
            Object object = field.get(null);
            value = object.toString();
        } catch (Throwable th) {
            Log.e(TAG, "fail to get config build flags : " + name, th);

        }
        return value;
    }

    /**
     * Cached the same lazy way as sConfigBuildFlagsClass, for SystemProperties.get(String).
     */
    @ReflectionInfo(type = ReflectionHelper.ReflectionInfo.Type.HIDDEN, value = SYSTEM_PROPERTIES_CLASS_NAME + "."
            + GET_METHOD_NAME + "(...)")
    private static Method sGetMethod = null;

    private static String getValueFromSystemProperties(String name) {
        String value = null;
        try {
            if (sGetMethod == null) {
                Class<?> cls = Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);
                sGetMethod = cls.getMethod(GET_METHOD_NAME, new Class[] { String.class });
            }
            // Invoked as a static method, hence the null receiver.
            value = (String) sGetMethod.invoke(null, new Object[] { name });
        } catch (Throwable th) {
            Log.e(TAG, "fail to get system property : " + name, th);

        }
        return value;
    }

    /**
     * On SDK levels above M the flag comes from the framework resource
     * config_use_camera_burstshot; on M and below it comes from the ConfigBuildFlags constant. Any
     * Throwable yields false, and the log message names whichever source was tried.
     */
    public static boolean getBurstshotConfig() {
        boolean result;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                result = Resources.getSystem().getBoolean(R.bool.config_use_camera_burstshot);
            } else {
                result = ConfigBuildFlags.CAPP_CAMERA_BURSTSHOT;
            }
        } catch (Throwable th) {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                Log.w(TAG, "fail to get resource config_use_camera_burstshot : " + th);
            } else {
                Log.w(TAG, "fail to get config build flags CAPP_CAMERA_BURSTSHOT : " + th);
            }

            result = false;
        }
        return  result;
    }
}
