package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.app.Fragment;
import android.widget.Toast;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.util.CommonDefine;
import com.lge.privacylock.util.PrivacyLock;

/** M:
 * File lock authentication helper
 */
public class FileLockAuthHelper {
    /**
     * Read by no shown code; authentication always goes through PrivacyLock here.
     */
    private static final boolean USE_PRIVACY_LOCK = true;

    /**
     * Request codes passed to PrivacyLock; the caller's result handler matches on them, so they
     * must stay distinct from other request codes used by the same activity or fragment.
     */
    public static final int REQUEST_LOCK_FILE = 10001;
    public static final int REQUEST_SHOW_LIST = 10002;
    public static final int REQUEST_SET_LOCK = 10003;
    public static final int REQUEST_SHOW_IMAGE = 10004;

    /**
     * OK and NOT_OK are immediate answers, WAIT means a PrivacyLock screen was started and the
     * answer arrives through the request code, BLOCK means a lock or unlock task is already
     * running.
     */
    public static enum Result {
        OK,
        NOT_OK,
        WAIT,
        BLOCK,
    };

    private Activity mActivity = null;

    /**
     * Constructor
     *
     * @param activity related activity to authenticate
     */
    public FileLockAuthHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Request user authentication for display lock file.
     * Show PopUp for authentication of PIN or Pattern
     *
     * @param fragment related Fragment, for result handling.
     * @param requestCode request code, for request handling
     * @return Result, all of result is OK, NOT_OK, WAIT, BLOCK
     * @see Result
     */
    public Result requestShowLockedFile(android.app.Fragment fragment, int requestCode) {
        return requestUnlock(fragment, requestCode, R.string.sp_show_locked_file_popup_message_NORMAL);
    }

    /**
     * Request user authentication for file lock.
     * Show PopUp for authentication of PIN or Pattern
     *
     * @param fragment related Fragment, for result handling.
     * @param requestCode request code, for request handling
     * @return Result, all of result is OK, NOT_OK, WAIT, BLOCK
     * @see Result
     */
    public Result requestLockFile(android.app.Fragment fragment, int requestCode) {
        return requestUnlock(fragment, requestCode, R.string.sp_lock_file_popup_message_NORMAL);
    }

    /**
     * Block check comes first so no PrivacyLock screen opens while a lock or unlock task is
     * running. With an existing lock the user authenticates; without one the user is sent to set a
     * lock, with messageId shown as the prompt.
     */
    private Result requestUnlock(android.app.Fragment fragment, int requestCode, int messageId) {
        Result result;
        // handleBlockAccess shows its own toast, and requestCheckLock below calls it again, but
        // that second call is reached only when the first returned false, so at most one toast
        // appears.
        if (handleBlockAccess() == true) {
            result = Result.BLOCK;
        } else if (requestCheckLock() == Result.OK) {
            // A non-null fragment receives the result in its own callback; otherwise the activity
            // does.
            if (fragment != null) {
                PrivacyLock.startAuthentication(fragment, requestCode);
            } else {
                PrivacyLock.startAuthentication(mActivity, requestCode);
            }
            result = Result.WAIT;
        } else {
            if (fragment != null) {
                PrivacyLock.startSetLock(fragment, requestCode, 0, true, messageId, false);
            } else {
                PrivacyLock.startSetLock(mActivity, requestCode, 0, true, messageId, false);
            }
            result = Result.WAIT;
        }
        return result;
    }

    /**
     * Request user authentication. Show Popup for authentication of PIN or Pattern
     *
     * @param fragment related Fragment, for result handling.
     * @param requestCode request code, for request handling
     * @return Result, all of result is OK, NOT_OK, WAIT, BLOCK
     * @see Result
     */
    public Result requestSetLock(android.app.Fragment fragment, int requestCode, boolean useCipher) {
        if (fragment != null) {
            PrivacyLock.startSetLock(fragment, requestCode, useCipher);
        } else {
            PrivacyLock.startSetLock(mActivity, requestCode, useCipher);
        }
        return Result.WAIT;
    }

    /**
     * Request to check, weather has configured secure key or not
     *
     * @return Result, all of result is OK, NOT_OK, WAIT, BLOCK
     * @see Result
     */
    public Result requestCheckLock() {
        // BLOCK wins over the lock state, so callers learn nothing about an existing lock while a
        // task is running.
        Result result;

        if (handleBlockAccess() == true) {
            result = Result.BLOCK;
        } else {
            if (PrivacyLock.existLock(mActivity) == true) {
                result = Result.OK;
            } else {
                result = Result.NOT_OK;
            }
        }
        return result;
    }

    /**
     * Get user account info, which is used as a PIN/Pattern backup
     *
     * @return Returns account registered in the security setting.
     */
    public String getAccountInfo() {
        return PrivacyLock.getBackupAccount(mActivity);
    }

    /**
     * handle block access
     *<code>
     *     if (authHelper.handleBlockAccess() == false) {
     *          ...
     *     }
     *</code>
     *
     * @return true for blocked, false for allowed
     */
    public boolean handleBlockAccess() {
        boolean result = false;
        if (mActivity instanceof GalleryActivity) {
            CommonDefine.BlockAccessType blockAccess =
                    ((GalleryActivity) mActivity).getGalleryApplication().getBlockAccess();
            if (blockAccess == CommonDefine.BlockAccessType.LOCK) {
                result = true;
                Toast.makeText(mActivity, R.string.sp_ongoing_locking_task_NORMAL, Toast.LENGTH_SHORT).show();
            } else if (blockAccess == CommonDefine.BlockAccessType.UNLOCK) {
                result = true;
                Toast.makeText(mActivity, R.string.sp_ongoing_unlocking_task_NORMAL, Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }
}
