/*
 * Launches an external connection-wizard activity to select a push device, and can close it again
 * by its request code. The start method builds one intent whose extras depend on the mode.
 * Overflow-menu launches set a no_device extra. Other launches carry an optional renderer card id
 * and the auto-connect flag. isSupportConnectionWizard reports whether either of two packages is
 * installed.
 */
package com.lge.gallery.smartshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lge.gallery.sys.ActivityHelper;

import java.util.ArrayList;

public class SmartShareConnectionWizardHelper {
    private static final String ACTION_CONNECTION_WIZARD_SELECT_PUSH_DEVICE =
            "com.lge.smartshare.connect_wizard.SELECT_PUSH_DEVICE";

    private static final String PATH_FOR_FILE_SHARE = "path_for_fileshare";

    /**
     * Shared by start and finish, so finishActivity targets the activity started here; results
     * come back to the activity under this code.
     */
    public static final int REQUEST_SMART_SHARE_PUSH_DIALOG = 14;

    public static void startConnectionWizardActivityForResult(Activity activity, String path, String rendererCardId,
            boolean isAutoConnect, boolean isOverflowMenu) {
        Intent intent = new Intent(ACTION_CONNECTION_WIZARD_SELECT_PUSH_DEVICE);
        // The path extra is always a list, here holding one path; a null path leaves the extra out
        // entirely.
        if (path != null) {
            ArrayList<String> pathList = new ArrayList<String>();
            pathList.add(path);
            intent.putExtra(PATH_FOR_FILE_SHARE, pathList);
        }
        // In overflow mode, rendererCardId and isAutoConnect are ignored.
        if (isOverflowMenu) {
            intent.putExtra("no_device", true);
            ActivityHelper.checkNstartActivityForResult(activity, intent, REQUEST_SMART_SHARE_PUSH_DIALOG);
        } else {
            if (rendererCardId != null) {
                intent.putExtra("renderer_card_id", rendererCardId);
            }
            intent.putExtra("auto_connect", isAutoConnect);
            ActivityHelper.checkNstartActivityForResult(activity, intent, REQUEST_SMART_SHARE_PUSH_DIALOG);
        }
    }

    public static void finishSmartshareAcitivy(Activity activity) {
        activity.finishActivity(REQUEST_SMART_SHARE_PUSH_DIALOG);
    }

    /**
     * Checks the two packages in turn and returns true on the first one found.
     * NameNotFoundException counts as absent and falls through; the result is false only when
     * neither package is installed.
     */
    public static boolean isSupportConnectionWizard(Context context) {
        PackageManager pManager = context.getPackageManager();
        try {
            PackageInfo pInfo = pManager.getPackageInfo("com.lge.smartsharepush", 0);
            if (pInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            PackageInfo pInfo = pManager.getPackageInfo("com.lge.smartshare.conn_wizard", 0);
            if (pInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }
}
