/*
 * Launches the lock app's set-lock and confirm-lock screens for a result from a caller's Activity
 * or Fragment, and exposes the stored lock and backup-account state through MyContract. The public
 * startAuthentication and startSetLock overloads fill in defaults and all lead into
 * startActivityBy. That method asks getLockIntent for an action-and-package intent and keeps it
 * only if isValidIntent finds exactly one matching activity; otherwise it rebuilds the intent by
 * explicit class name. The outcome reaches the caller's onActivityResult under the given request
 * code, and no state is kept between calls.
 */
package com.lge.privacylock.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.lge.privacylock.database.MyContract;

import java.util.List;

public class PrivacyLock {

    /**
     * Private constants
     */
    private static final String VERSION = "160302";

    private static final int INTENT_VERSION_1 = 1;
    private static final int INTENT_VERSION_2 = 2;

    private static final int INTENT_TYPE_SET_LOCK = 1;
    private static final int INTENT_TYPE_CONFIRM_LOCK = 2;

    /**
     * Integer.MIN_VALUE is below zero, so the flags > 0 test in startActivityBy skips it and the
     * intent keeps its default flags.
     */
    private static final int INVALID_FLAG = Integer.MIN_VALUE;

    /**
     * Actions
     */
    public static final String ACTION_SET_LOCK = "com.lge.privacylock.action.SET_LOCK";
    public static final String ACTION_CONFIRM_LOCK = "com.lge.privacylock.action.CONFIRM_LOCK";
    public static final String ACTION_BACKUP_ACCOUNT_STATE_CHANGED = "com.lge.privacylock.action.BACKUP_ACCOUNT_STATE_CHANGED";

    /**
     * Extras
     */
    public static final String EXTRA_CALLER_PACKAGE = "caller_package";
    public static final String EXTRA_SHOW_NOTE_DIALOG = "show_note_dialog";
    public static final String EXTRA_DIALOG_STRING_RES_ID = "dialog_string_res_id";
    public static final String EXTRA_EXCEPT_EXTERNAL_LOCK = "except_external_lock";
    public static final String EXTRA_STATE = "state";

    /**
     * Result States
     */
    public static final int STATE_SET = 0;
    public static final int STATE_REPLACED = 1;
    public static final int STATE_REMOVED = 2;

    /**
     * Public methods
     */
    public static final String getLibVersion() {
        return VERSION;
    }

    /**
     * Reads the stored lock state through MyContract.SetLock and launches nothing.
     */
    public static boolean existLock(Context context) {
        return MyContract.SetLock.existLock(context);
    }

    public static String getBackupAccount(Context context) {
        return MyContract.BackupAccount.loadBackupAccount(context);
    }

    /**
     * startAuthentication methods
     */
    public static boolean startAuthentication(Object src, int requestCode) {
        // Defaults mean no intent flags, no custom dialog string (0), and no external-lock
        // exception.
        return startAuthentication(src, requestCode, INVALID_FLAG, 0, false);
    }

    public static boolean startAuthentication(Object src, int requestCode, int flags) {
        return startAuthentication(src, requestCode, flags, 0, false);
    }

    public static boolean startAuthentication(Object src, int requestCode, int flags,
            int dialogStringResId) {
        return startAuthentication(src, requestCode, flags, dialogStringResId, false);
    }

    public static boolean startAuthentication(Object src, int requestCode, int flags,
            int dialogStringResId, boolean exceptExternalLock) {

        // Confirming always passes showNoteDialog as true, so callers cannot turn the note off on
        // this path.
        return startActivityBy(src, INTENT_TYPE_CONFIRM_LOCK, requestCode, flags, true,
                dialogStringResId, exceptExternalLock);
    }

    /**
     * startSetLock methods
     */
    public static boolean startSetLock(Object src, int requestCode, boolean showNoteDialog) {
        return startSetLock(src, requestCode, INVALID_FLAG, showNoteDialog, 0, false);
    }

    public static boolean startSetLock(Object src, int requestCode, int flags,
            boolean showNoteDialog) {
        return startSetLock(src, requestCode, flags, showNoteDialog, 0, false);
    }

    public static boolean startSetLock(Object src, int requestCode, int flags,
            int dialogStringResId) {
        // The note dialog is requested only for a positive resource ID: 0 gives false, and any
        // positive ID gives true and is also sent as the dialog string.
        return startSetLock(src, requestCode, flags, (dialogStringResId > 0),
                dialogStringResId, false);
    }

    public static boolean startSetLock(Object src, int requestCode, int flags,
            boolean showNoteDialog, int dialogStringResId, boolean exceptExternalLock) {

        return startActivityBy(src, INTENT_TYPE_SET_LOCK, requestCode, flags, showNoteDialog,
                dialogStringResId, exceptExternalLock);
    }

    /**
     * private startActivityBy methods
     */
    @SuppressWarnings("unused")
    private static boolean startActivityBy(Object src, int intentType, int requestCode, int flags,
            boolean showNoteDialog, int dialogStringResId, boolean exceptExternalLock) {

        boolean result = true;
        Activity activity = null;
        // src must be an android.app Activity or Fragment; any other type makes a cast throw
        // ClassCastException, which is caught below and turns into a false return.
        boolean isActivity = (src instanceof Activity) ? true : false;

        try {
            // The class-name intent used as a fallback is not checked; if its activity is absent,
            // startActivityForResult throws ActivityNotFoundException and the method returns
            // false.
            Intent intent = getLockIntent(intentType, INTENT_VERSION_2);

            if (!isValidIntent(src, isActivity, intent)) {
                intent = getLockIntent(intentType, INTENT_VERSION_1);
            }

            if (flags > 0) {
                // setFlags replaces every flag on the intent rather than adding to them; 0 and
                // negative values leave the intent unchanged.
                intent.setFlags(flags);
            }

            // Extras are attached only after the intent version is settled, because the fallback
            // builds a new Intent that would not carry them.
            intent.putExtra(EXTRA_DIALOG_STRING_RES_ID, dialogStringResId);
            intent.putExtra(EXTRA_EXCEPT_EXTERNAL_LOCK, exceptExternalLock);
            intent.putExtra(EXTRA_SHOW_NOTE_DIALOG, showNoteDialog);

            if (isActivity) {
                activity = ((Activity) src);
                activity.startActivityForResult(intent, requestCode);
            } else {
                ((Fragment) src).startActivityForResult(intent, requestCode);
            }

        } catch (ActivityNotFoundException anfe) {
            // A false return tells the caller nothing was started, so no result will arrive for
            // requestCode.
            anfe.printStackTrace();
            return false;
        } catch (ClassCastException cce) {
            cce.printStackTrace();
            return false;
        }

        return result;
    }

    /**
     * Version 2 addresses by action plus package and lets the system resolve the component; any
     * other version names the component class directly. Any type other than INTENT_TYPE_SET_LOCK
     * is treated as confirm-lock.
     */
    private static Intent getLockIntent(int type, int version) {
        Intent intent = new Intent();

        if (type == INTENT_TYPE_SET_LOCK) {
            if (version == INTENT_VERSION_2) {
                // Intent based on Action & Package
                intent.setAction(ACTION_SET_LOCK);
                intent.setPackage("com.lge.privacylock");
            } else {
                // Intent based on Class name
                intent.setClassName("com.lge.privacylock",
                        "com.lge.privacylock.PublicSetLockActivity");
            }
        } else {
            if (version == INTENT_VERSION_2) {
                // Intent based on Action & Package
                intent.setAction(ACTION_CONFIRM_LOCK);
                intent.setPackage("com.lge.privacylock");
            } else {
                // Intent based on Class Name
                intent.setClassName("com.lge.privacylock",
                        "com.lge.privacylock.PublicConfirmLockActivity");
            }
        }

        return intent;
    }

    /**
     * Returns true only when the host Activity and its PackageManager exist and
     * queryIntentActivities yields exactly one match. A Fragment whose getActivity() is null
     * counts as invalid. So do zero matches or two, for example two activities answering
     * ACTION_SET_LOCK, and either case sends startActivityBy to the class-name fallback.
     */
    private static boolean isValidIntent(Object src, boolean isActivity, Intent targetIntent) {

        if ((src == null) || (targetIntent == null)) {
            return false;
        }

        Activity activity = null;

        if (isActivity) {
            activity = ((Activity) src);
        } else {
            activity = ((Fragment) src).getActivity();
        }

        if ((activity == null) || (activity.getPackageManager() == null)) {
            return false;
        }

        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(targetIntent, 0);
        if ((activities == null) || (activities.size() != 1)) {
            return false;
        }

        return true;
    }

}
