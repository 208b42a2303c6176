/*
 * Sets or clears vendor window flags, and reads the display size and action bar options. Constants
 * holds flag values looked up by reflection the first time it is used, choosing source classes and
 * field names from SdkConstant.VERSION_2. Any lookup failure leaves the affected values at 0.
 * setHomeKeyLockStatus finds the window and passes Constants.BYPASS_HOME_KEY to
 * setWindowPrivateFlags. That method sets or clears bits in a hidden int field of the window's
 * LayoutParams and then applies the params again.
 */
package com.lge.gallery.sys;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.lge.gallery.sys.ReflectionHelper.ReflectionInfo;
import com.lge.gallery.sys.ReflectionHelper.ReflectionInfo.Type;

import java.lang.reflect.Field;

public class ViewHelper {

    private static final String TAG = "ViewHelper";

    private static final String VIEW_CONSTANTS_CLASS = "com.lge.constants.ViewConstants";

    private static final String KEY_EXCEPTION_CONSTANTS_CLASS = "com.lge.constants.KeyExceptionConstants";

    private static final String SPLITWINDOW_CONSTANTS_CLASS = "com.lge.constants.SplitWindowConstants";

    private static final String SPLITWINDOW_DIALOG_EXCEPTION = "SPLITWINDOW_DIALOG_EXCEPTION";

    private static final String SYS_UI_FORCE_HIDE_NAVIGATION = "SYSTEM_UI_FLAG_FORCIBLY_HIDE_NAVIGATION";

    private static final String SYS_UI_BLACK_NAVIGATION = "SYSTEM_UI_FLAG_BLACK_NAVIGATION";

    /**
     * LOLLIPOP and later use "BYPASS_HOME_KEY_ONLY", KITKAT uses "BYPASS_HOME_KEY", and older
     * versions use "EXTEND_BYPASS_HOME_KEY"; the Constants static block reads the field with this
     * name.
     */
    private static final String BYPASS_HOME_KEY_NAME = SdkConstant.VERSION_2 >= Build.VERSION_CODES.LOLLIPOP ? "BYPASS_HOME_KEY_ONLY"
            : SdkConstant.VERSION_2 >= Build.VERSION_CODES.KITKAT ? "BYPASS_HOME_KEY" : "EXTEND_BYPASS_HOME_KEY";

    public static void setHomeKeyLockStatus(Window window, boolean bState) {
        if (window == null) {
            return;
        }
        Log.i(TAG, "setHomekeyLockStatus = " + bState + ", window is : " + window.hashCode());
        // Touching Constants here runs its static block on first use. If that block left
        // BYPASS_HOME_KEY at 0, ORing 0 in or clearing ~0 changes no bits.
        setWindowPrivateFlags(window, bState, Constants.BYPASS_HOME_KEY);
    }

    public static void setHomeKeyLockStatus(Activity activity, boolean bState) {
        if (activity != null) {
            Window window = activity.getWindow();
            setHomeKeyLockStatus(window, bState);
        }
    }

    public static void setWindowPrivateFlags(Window window, boolean bState, int Flag) {
        if (window == null) {
            return;
        }
        String layoutName;
        // JELLY_BEAN_MR2 and older keep these bits in a field named "extend"; later versions use
        // "privateFlags".
        layoutName = SdkConstant.VERSION_2 <= Build.VERSION_CODES.JELLY_BEAN_MR2
                ? "extend" : "privateFlags";

        Throwable throwable = null;
        try {
            Log.i(TAG, "setWindowPrivateFlags : bState = " + bState + ", flags = " + Flag);
            final LayoutParams layoutParams = window.getAttributes();
            final Class<?> clazz = layoutParams.getClass();
            // getDeclaredField finds only fields declared on the params' own runtime class, not
            // inherited ones; if the field is absent, NoSuchFieldException is logged below and
            // nothing changes.
            int origFlags = clazz.getDeclaredField(layoutName).getInt(layoutParams);

            if (bState) {
                // For example, with origFlags 0x10 and Flag 0x4, setting gives 0x14 and clearing
                // gives 0x10 again; other bits are kept.
                origFlags |= Flag;
            } else {
                origFlags &= ~Flag;
            }

            final Field field = clazz.getDeclaredField(layoutName);
            field.setInt(layoutParams, origFlags);

            // The changed params take effect only once they are set on the window again.
            window.setAttributes(layoutParams);
        } catch (IllegalArgumentException e) {
            throwable = e;
        } catch (IllegalAccessException e) {
            throwable = e;
        } catch (NoSuchFieldException e) {
            throwable = e;
        } catch (Throwable e) {
            // A catch-all, so failures such as a SecurityException are also only logged.
            throwable = e;
        }

        if (throwable != null) {
            Log.w(TAG, "fail to setWindowPrivateFlags : bState = " + bState + ", flags = " + Flag);
        }
    }

    /**
     * Returns the real size of the device.
     * @param window the target window, if this argument is null, the point is returned unchanged
     * @param outPoint the out parameter to store point size, if this argument is null,
     * the function create {@link Point} internal and return it
     */
    public static Point getDisplaySize(final Window window, Point outPoint) {
        if (outPoint == null) {
            outPoint = new Point();
        }
        // With a null window the Point keeps its old value, or is (0, 0) if it was created above.
        if (window != null) {
            final Display display = window.getWindowManager().getDefaultDisplay();
            // getRealSize reports the whole display, without subtracting system decorations.
            display.getRealSize(outPoint);
        }
        return outPoint;
    }

    public static void setDefaultActionBarState(ActionBar actionbar, boolean isEnableHomeUpButton) {
        if (actionbar != null) {
            // always show actionbar title.
            int options = ActionBar.DISPLAY_SHOW_TITLE;
            // if true, gallery will use upper icon.
            if (isEnableHomeUpButton) {
                options |= ActionBar.DISPLAY_HOME_AS_UP;
            }

            // setDisplayOptions(int) replaces every display option, so any option not in this
            // mask, such as a custom view, is cleared.
            actionbar.setDisplayOptions(options);
        }
    }

    /**
     * Each value is read by reflection when this class is first used and is 0 if it could not be
     * read.
     */
    public static final class Constants {
        @ReflectionInfo(type = Type.LGSF, value = VIEW_CONSTANTS_CLASS + ".SYSTEM_UI_FLAG_FORCIBLY_HIDE_NAVIGATION")
        public static final int SYSTEM_UI_FLAG_FORCIBLY_HIDE_NAVIGATION;

        @ReflectionInfo(type = Type.LGSF, value = VIEW_CONSTANTS_CLASS + ".SYSTEM_UI_FLAG_TRANSPARENT_SYSTEMBAR")
        public static final int SYSTEM_UI_FLAG_TRANSPARENT_SYSTEMBAR;

        @ReflectionInfo(type = Type.LGSF, value = VIEW_CONSTANTS_CLASS + ".SYSTEM_UI_FLAG_BLACK_NAVIGATION")
        public static final int SYSTEM_UI_FLAG_BLACK_NAVIGATION;

        @ReflectionInfo(type = Type.LGSF, value = KEY_EXCEPTION_CONSTANTS_CLASS + ".BYPASS_HOME_KEY_NAME")
        public static final int BYPASS_HOME_KEY;

        @ReflectionInfo(type = Type.LGSF, value = SPLITWINDOW_CONSTANTS_CLASS + "." + SPLITWINDOW_DIALOG_EXCEPTION)
        public static final int SPLITWINDOW_FLAG_DIALOG_EXCEPTION;

        static {
            // Each value starts at 0 so that a failed lookup still leaves a defined flag.
            int force_hide_navi = 0;
            int transparent_sys_bar_mode = 0;
            int bypass_home_key = 0;
            int submode_black_navigation = 0;
            int flag_dialog_exception = 0;

            Throwable throwable = null;
            // All lookups share one try, so the first failure skips the rest. For example, if
            // ViewConstants is missing on KITKAT, the black-navigation, home-key and split-window
            // flags all stay 0.
            try {
                Class<?> constantClass;
                // KITKAT and later read the navigation constants from the vendor ViewConstants
                // class; older versions read them from View itself.
                constantClass = SdkConstant.VERSION_2 >= Build.VERSION_CODES.KITKAT
                        ? Class.forName(VIEW_CONSTANTS_CLASS) : View.class;

                // The force-hide navigation flag is read only before KITKAT; on later versions it
                // stays 0.
                if (SdkConstant.VERSION_2 < Build.VERSION_CODES.KITKAT) {
                    final Field field_force_hide_navi = constantClass
                            .getDeclaredField(SYS_UI_FORCE_HIDE_NAVIGATION);
                    force_hide_navi = field_force_hide_navi.getInt(null);
                }
                Field field = constantClass.getDeclaredField(SYS_UI_BLACK_NAVIGATION);
                submode_black_navigation = field.getInt(null);

                if (SdkConstant.VERSION_2 >= Build.VERSION_CODES.KITKAT) {
                    constantClass = Class.forName(KEY_EXCEPTION_CONSTANTS_CLASS);
                } else {
                    constantClass = LayoutParams.class;
                }
                field = constantClass.getDeclaredField(BYPASS_HOME_KEY_NAME);
                bypass_home_key = field.getInt(null);

                // The split-window flag comes from the vendor class on every version, so it is
                // also read on older devices.
                constantClass = Class.forName(SPLITWINDOW_CONSTANTS_CLASS);
                field = constantClass.getDeclaredField(SPLITWINDOW_DIALOG_EXCEPTION);
                flag_dialog_exception = field.getInt(null);
            } catch (ClassNotFoundException e) {
                throwable = e;
            } catch (IllegalArgumentException e) {
                throwable = e;
            } catch (IllegalAccessException e) {
                throwable = e;
            } catch (NoSuchFieldException e) {
                throwable = e;
            }

            if (throwable != null) {
                Log.w(TAG, "fail to get constants : " + throwable);
            }

            // The finals are assigned after the try, from locals, so each is assigned exactly once
            // whether or not a lookup threw.
            SYSTEM_UI_FLAG_FORCIBLY_HIDE_NAVIGATION = force_hide_navi;
            SYSTEM_UI_FLAG_TRANSPARENT_SYSTEMBAR = transparent_sys_bar_mode;
            SYSTEM_UI_FLAG_BLACK_NAVIGATION = submode_black_navigation;
            BYPASS_HOME_KEY = bypass_home_key;
            SPLITWINDOW_FLAG_DIALOG_EXCEPTION = flag_dialog_exception;
        }

    }
}
