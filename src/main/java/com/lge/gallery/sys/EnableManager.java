/*
 * Checks whether a required package is disabled and, on request, shows a dialog that sends the
 * user to that package's system app-details screen. showEnableAppDialog builds a fresh dialog each
 * time and keeps it in mEnabelAppDialog. The OK, Cancel and back-cancel paths all go through
 * dismissEnableAppDialog, which clears that field.
 */
package com.lge.gallery.sys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.R;

public class EnableManager {
    private static final String TAG = "EnableManager";

    private Activity mActivity;

    private AlertDialog mEnabelAppDialog = null;

    private String mReqPackage = "";

    public EnableManager(Activity activity, String reqPackage) {
        mActivity = activity;
        mReqPackage = reqPackage;
    }

    /**
     * hideIcon true leaves the dialog without the alert icon. OK dismisses the dialog before
     * launching settings, and Cancel or a back press only dismisses it.
     */
    private AlertDialog createEnableAppDialog(boolean hideIcon) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

        String title = mActivity.getString(R.string.sp_enable_popup_title_SHORT);
        String message = mActivity.getString(R.string.sp_enable_popup_msg_NORMAL);
        String sPositive = mActivity.getString(R.string.sp_ok_NORMAL);
        String sNegative = mActivity.getString(R.string.sp_cancel_SHORT);

        if (!hideIcon) {
            alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
        }
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(sPositive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissEnableAppDialog();
                startAppDetailsSettings();
            }
        });

        alertDialog.setNegativeButton(sNegative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissEnableAppDialog();
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissEnableAppDialog();
            }
        });

        return alertDialog.create();
    }

    /**
     * Opens the system app-details screen for mReqPackage through a package: URI, passed to
     * ActivityHelper.checkNstartActivity.
     */
    private void startAppDetailsSettings() {
        Intent intent = new Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + mReqPackage));
        ActivityHelper.checkNstartActivity(mActivity, intent);
    }

    /**
     * To determine whether required app is disabled.
     * @return true when app is disabled, false when app is enabled.
     */
    public boolean checkDisabledApp() {
        boolean bDisabled = false;
        PackageManager pm = mActivity.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(mReqPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "Can not find package.");
            return bDisabled;
        }

        if (ai != null) {
            bDisabled = !ai.enabled;
        } else {
            bDisabled = true;
        }
        return bDisabled;
    }

    /**
     * Defaults to hiding the alert icon.
     */
    public void showEnableAppDialog() {
        showEnableAppDialog(true);
    }

    public void showEnableAppDialog(boolean hideIcon) {
        mEnabelAppDialog = createEnableAppDialog(hideIcon);
        mEnabelAppDialog.show();
    }

    /**
     * Dismisses the dialog only if it is still showing, and always clears the field, so calls
     * after the first do nothing.
     */
    public void dismissEnableAppDialog() {
        if (mEnabelAppDialog != null) {
            if (mEnabelAppDialog.isShowing()) {
                mEnabelAppDialog.dismiss();
            }
            mEnabelAppDialog = null;
        }
    }
}
