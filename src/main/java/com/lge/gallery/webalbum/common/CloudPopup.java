package com.lge.gallery.webalbum.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lge.gallery.R;

/**
 * Dialogs for cloud errors and questions. Codes 0 to 9 are the CloudHub errors of
 * CloudUtil.getErrorCode (0 also stands for a U+ Box session that needs a sign-in), 10003 asks to
 * download a content the cloud streams only.
 */
public class CloudPopup {
    private static final int CODE_SESSION = 0;
    private static final int CODE_FAILURE = 1;
    private static final int CODE_NOT_SUPPORTED_CONTENT = 4;
    private static final int CODE_NOT_SUPPORTED_FEATURE = 5;
    private static final int CODE_NETWORK_TIMEOUT = 6;
    private static final int CODE_NETWORK_FAILED = 7;
    private static final int CODE_EXCLUSIVE_STREAMING = 10003;

    private static final int NO_ACTION = 0;

    /**
     * Null for a code that has no dialog.
     */
    public static Dialog create(Context context, int code) {
        return create(context, code, NO_ACTION);
    }

    /**
     * action is the menu item that failed; a refused delete says that it cannot delete.
     */
    public static Dialog create(Context context, int code, int action) {
        int message;
        switch (code) {
            case CODE_SESSION:
                message = R.string.sp_sign_in_ubox_NORMAL;
                break;
            case CODE_FAILURE:
            case CODE_NETWORK_TIMEOUT:
            case CODE_NETWORK_FAILED:
                message = R.string.sp_server_not_connected_NORMAL;
                break;
            case CODE_NOT_SUPPORTED_CONTENT:
            case CODE_NOT_SUPPORTED_FEATURE:
                message = (action == R.id.action_delete) ? R.string.sp_cannot_delete_NORMAL
                        : R.string.sp_not_supported_type_NORMAL;
                break;
            default:
                return null;
        }
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.sp_ok_NORMAL, null)
                .create();
    }

    /**
     * A question whose OK runs the listener; null for a code that asks nothing.
     */
    public static Dialog create(Context context, int code,
            DialogInterface.OnClickListener okListener) {
        if (code != CODE_EXCLUSIVE_STREAMING) {
            return null;
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.sp_download_SHORT)
                .setMessage(R.string.sp_download_alert_body_NORMAL)
                .setPositiveButton(R.string.sp_ok_NORMAL, okListener)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
