/*
 * Stores two strings, a password and an account, as name/value rows in the system settings
 * provider, and checks that a password uses only ASCII letters and digits. Writes insert a row
 * keyed by name; reads query the value column with a name selection and take the first matching
 * row. Every provider call catches exceptions and logs a warning, so a failure shows up only as a
 * lost write or a null result.
 */
package com.lge.gallery.contentmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class PasswordDbHelper {
    private static final String TAG = "PasswordDbHelper";
    /**
     * getPassWordConfigMode only ever returns this state, never PW_READ_STATE.
     */
    public static final int PW_FIRST_INPUT_STATE = 0;
    public static final int PW_READ_STATE = 1;

    private static final String SETTING_URI = "content://settings/system";
    private static final String SELECTION_PASSWORD = "name = 'lge_lock_file_password'";
    private static final String DB_FIELD_PASSWORD = "lge_lock_file_password";
    private static final String SELECTION_ACCOUNT = "name = 'lge_lock_file_account'";
    private static final String DB_FIELD_ACCOUNT = "lge_lock_file_account";

    private static final String KEY_NAME = "name";
    private static final String KEY_VALUE = "value";
    /**
     * Projection with only the value column; readers still look up its index with getColumnIndex.
     */
    private static final String[] DB_VALUE = {
        KEY_VALUE
    };

    /**
     * Inserts a new name/value row rather than updating one; on any exception the value is not
     * stored and only a warning is logged.
     */
    public static void setPassWord(final Context context, final String pw) {
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, DB_FIELD_PASSWORD);
            values.put(KEY_VALUE, pw);
            context.getContentResolver().insert(Uri.parse(SETTING_URI),
                    values);
        } catch (final Exception e) {
            Log.w(TAG, "cannot insert to database");
        }
    }

    /**
     * Returns the value of the first matching row, or null when there is no row, the cursor is
     * null or the query throws; the cursor is closed in finally in every case.
     */
    public static String getPassWord(final Context context) {
        final Uri uri = Uri.parse(SETTING_URI);
        Cursor cur = null;
        String retPw = null;

        try {
            cur = context.getContentResolver().query(uri,
                    DB_VALUE, SELECTION_PASSWORD, null,
                    null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    final int ivalue = cur.getColumnIndex(KEY_VALUE);
                    retPw = cur.getString(ivalue);
                }
            }

        } catch (final Exception e) {
            Log.w(TAG, "get Password cusor fail");

        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return retPw;
    }

    /**
     * Same insert pattern as setPassWord, under the account name.
     */
    public static void setAccount(final Context context, final String account) {
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, DB_FIELD_ACCOUNT);
            values.put(KEY_VALUE, account);
            context.getContentResolver().insert(Uri.parse(SETTING_URI),
                    values);
        } catch (final Exception e) {
            Log.w(TAG, "cannot insert to database");
        }
    }

    /**
     * Mirrors getPassWord; the early return on a null cursor still passes through finally, which
     * then has nothing to close.
     */
    public static String getAccount(final Context context) {
        final Uri uri = Uri.parse(SETTING_URI);
        Cursor cur = null;
        String retAc = null;

        try {
            cur = context.getContentResolver().query(uri,
                    DB_VALUE, SELECTION_ACCOUNT, null,
                    null);

            if (cur == null) {
                return null;
            }
            if (cur.moveToFirst()) {
                final int ivalue = cur.getColumnIndex(KEY_VALUE);
                retAc = cur.getString(ivalue);
            }
        } catch (final Exception e) {
            Log.w(TAG, "get account cusor fail");

        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return retAc;

    }

    /**
     * Ignores the context and always returns the first-input state.
     */
    public static int getPassWordConfigMode(final Context context) {
        return PW_FIRST_INPUT_STATE;
    }

    /**
     * null returns false, while an empty string returns true because the loop never runs.
     * Otherwise every character must pass and the loop stops at the first failure, e.g. "Ab3"
     * passes but "ab-1" fails at '-'.
     */
    public static boolean checkPassword(final String pwd) {
        boolean ret = false;

        if (pwd != null) {
            ret = true;
            for (int i = 0; i < pwd.length(); i++) {
                int checkCodePoint = pwd.codePointAt(i);

                ret = checkPasswordAcceptCode(checkCodePoint);

                if (!ret) {
                    break;
                }
            }
        }

        return ret;
    }

    private static boolean checkPasswordAcceptCode(final int acceptCode) {
        // Accepts only the ASCII ranges '0'-'9', 'A'-'Z' and 'a'-'z'.
        if (((0x30 <= acceptCode) && (0x39 >= acceptCode))
                || ((0x41 <= acceptCode) && (0x5A >= acceptCode))
                || ((0x61 <= acceptCode) && (0x7A >= acceptCode))) {

            return true;
        } else {
            return false;
        }
    }

}
