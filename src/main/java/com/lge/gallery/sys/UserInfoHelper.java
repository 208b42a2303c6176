/*
 * Decides whether the current Android user carries a kids flag, using reflection on hidden
 * UserManager methods and a vendor constants class. Class, field and method handles are resolved
 * once in static fields. isKidsMode reads the user's flag bits through getCurrentUserInfoFlag and
 * tests them against KIDS_FLAG, looking the kids flag up again if the static lookup failed. In
 * both lookups -1 marks a value that could not be read, and reflection failures are logged instead
 * of passed to the caller.
 */
package com.lge.gallery.sys;

import android.content.Context;
import android.os.UserManager;
import android.util.Log;

import com.lge.gallery.sys.ReflectionHelper.ReflectionInfo;
import com.lge.gallery.sys.ReflectionHelper.ReflectionInfo.Type;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UserInfoHelper {

    private static final String TAG = "UserInfoHelper";

    private static final String USER_MANAGER_CLASS_NAME = "android.os.UserManager";
    private static final String USER_INFO_CONSTANTS_CLASS_NAME = "com.lge.constants.UserInfoConstants";

    private static final String FLAGS_FIELD_NAME = "flags";
    private static final String FLAGS_KIDS_FIELD_NAME = "FLAG_KIDS";

    private static final String GET_USER_HANDLE_METHOD_NAME = "getUserHandle";
    private static final String GET_USER_INFO_METHOD_NAME = "getUserInfo";

    private static final Class<?> USER_MANAGER_CLASS = ReflectionHelper.getClass(USER_MANAGER_CLASS_NAME);
    private static final Class<?> USER_INFO_CONSTANTS_CLASS = ReflectionHelper.getClass(USER_INFO_CONSTANTS_CLASS_NAME);

    /**
     * Static initializers run in text order, so USER_INFO_CONSTANTS_CLASS above must be set before
     * getKidsFlag runs here; moving it lower would compile, but getKidsFlag would then see null.
     */
    @ReflectionInfo(type = Type.LGSF, value = USER_INFO_CONSTANTS_CLASS_NAME + "." + FLAGS_KIDS_FIELD_NAME)
    private static final int KIDS_FLAG = getKidsFlag();

    @ReflectionInfo(type = Type.HIDDEN, value = USER_MANAGER_CLASS_NAME + "." + GET_USER_HANDLE_METHOD_NAME + "()")
    private static final Method GET_USER_HANDLER = ReflectionHelper.getMethod(USER_MANAGER_CLASS, GET_USER_HANDLE_METHOD_NAME, (Class<?>[]) null);

    @ReflectionInfo(type = Type.HIDDEN, value = USER_MANAGER_CLASS_NAME + "." + GET_USER_INFO_METHOD_NAME + "(int)")
    private static final Method GET_USER_INFO = ReflectionHelper.getMethod(USER_MANAGER_CLASS, GET_USER_INFO_METHOD_NAME, new Class<?>[] {int.class});

    /**
     * Returns -1 when the constants class or its field cannot be found, or when reading the static
     * value fails.
     */
    private static int getKidsFlag() {
        final Field kidsFlagField = ReflectionHelper.getField(USER_INFO_CONSTANTS_CLASS, FLAGS_KIDS_FIELD_NAME);
        if (kidsFlagField == null) {
            Log.i(TAG, "getKidsFlag: kidsFlagField is null.");
            return -1;
        }
        Throwable throwable = null;
        int value = -1;
        try {
            value = (Integer) kidsFlagField.get(null);
        } catch (IllegalAccessException e) {
            throwable = e;
        } catch (IllegalArgumentException e) {
            throwable = e;
        }

        if (throwable != null) {
            Log.w(TAG, "fail to get kidsFlag : " + throwable);
        }

        return value;
    }

    public static boolean isKidsMode(Context context) {
        boolean isKidsMode = false;
        if (context != null && USER_INFO_CONSTANTS_CLASS != null) {
            final UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            final int userInfoFlags = getCurrentUserInfoFlag(userManager);
            // If the lookup at class initialization returned -1, it is retried on every call.
            final int kidsFlag = KIDS_FLAG != -1 ? KIDS_FLAG : getKidsFlag();
            // Every bit of kidsFlag must be set. If kidsFlag is still -1, then flags & -1 equals
            // flags, which can match -1 only when flags is -1; that case is excluded first, so the
            // result is false.
            isKidsMode = userInfoFlags != -1 && (userInfoFlags & kidsFlag) == kidsFlag ;
            Log.i(TAG, "isKidsMode : " + isKidsMode);
        } else {
            Log.i(TAG, "isKidsMode context or USER_INFO_CONSTANTS_CLASS is null.");
        }

        return isKidsMode;
    }

    /**
     * Calls getUserHandle(), passes its result to getUserInfo(int), then reads the "flags" field
     * of whatever object comes back. It returns -1 when the manager or either hidden method is
     * null, when the field is missing, or when any step throws.
     */
    public static int getCurrentUserInfoFlag(UserManager userManager) {
        if (userManager == null || GET_USER_INFO == null || GET_USER_HANDLER == null) {
            Log.i(TAG, "getCurrentUserInfoFlag check null some fields are null.");
            return -1;
        }

        Throwable throwable = null;
        int flags = -1;
        try {
            // A null argument array means a call with no arguments.
            Integer userHandle = (Integer) GET_USER_HANDLER.invoke(userManager, (Object[]) null);
            Object userInfo = GET_USER_INFO.invoke(userManager, userHandle);

            final Field userInfoFlags = ReflectionHelper.getField(userInfo.getClass(), FLAGS_FIELD_NAME);
            if (userInfoFlags != null) {
                flags = (Integer) userInfoFlags.get(userInfo);
            }
        } catch (IllegalAccessException e) {
            throwable = e;
        } catch (IllegalArgumentException e) {
            throwable = e;
        } catch (InvocationTargetException e) {
            throwable = e;
        } catch (Throwable e) {
            throwable = e;
        }

        if (throwable != null) {
            Log.w(TAG, "fail to get getUserInfo : " + throwable);
        }

        return flags;
    }
}
