/*
 * An activity that guards access with a password kept through PasswordDbHelper, and lets the user
 * set a password or change it. onCreate picks a starting screen from two things: whether a
 * password is already stored, and whether the launching intent asks for the settings flow. Each
 * screen is a ViewState subclass pushed onto one shared PasswordLayout, and it reacts to text
 * changes and to the two buttons. Once a new password is confirmed, the content view changes to a
 * PasswordAccountLayout. After repeated wrong entries, a dialog can change it to a
 * PasswordResetLayout; a successful credential check there clears the stored password and returns
 * to PasswordLayout. The three layout fields are state shared by every inner class.
 */
package com.lge.gallery.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.gallery3d.app.FloatableActivity;
import com.lge.gallery.R;
import com.lge.gallery.contentmanager.PasswordDbHelper;
import com.lge.gallery.ui.PasswordAccountLayout;
import com.lge.gallery.ui.PasswordLayout;
import com.lge.gallery.ui.PasswordResetLayout;

public class LockPasswordSettings extends FloatableActivity {

    private static final String TAG = "LockPasswordSettings";
    public final static String KEY_FROM_SHOWLOCKEDFILE = "show_locked_file";
    /**
     * Boolean intent extra. When it is true and a password is already stored, the flow starts by
     * asking for the current password rather than just checking it.
     */
    public final static String KEY_FROM_SETTINGS = "settings";
    public final static String KEY_RETURN_DATA = "lock_uri";
    public static final boolean SUPPORT_STACK = false;

    /**
     * Created once in onCreate and never replaced, so it can be shown again after the reset
     * screen.
     */
    private PasswordLayout mPasswordLayout;
    /**
     * Set only while the reset screen is shown, and set back to null after credentials are
     * confirmed.
     */
    private PasswordResetLayout mPasswordResetLayout;
    /**
     * Stays null until a new password has been confirmed in this activity instance.
     */
    private PasswordAccountLayout mPasswordAccountLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        PasswordLayout.ViewState start = getDefaultState();
        mPasswordLayout = new PasswordLayout(this, start);
        setContentView(mPasswordLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account layout is resumed only once it exists, which is after a password
        // confirmation.
        if (mPasswordAccountLayout != null) {
            mPasswordAccountLayout.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The password layout is cleared even when another layout is the current content view;
        // after onCreate the field is never null.
        mPasswordLayout.clear();
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * Finishes without setting a result, so the caller gets whatever result was set before, or
     * Android's default RESULT_CANCELED.
     */
    private void backPressed() {
        finish();
    }

    private PasswordLayout.ViewState getDefaultState() {
        Intent intent = getIntent();
        // The launching intent is expected to carry an extras bundle, because getExtras() is used
        // directly.
        boolean fromSetting = intent.getExtras().getBoolean(KEY_FROM_SETTINGS, false);
        String password = PasswordDbHelper.getPassWord(getContext());
        PasswordLayout.ViewState state = null;
        // A stored password with the flag set starts at EnterOldPassword, and with the flag unset
        // starts at PasswordCheck. With no stored password the start is SetNewPassword, whatever
        // the flag says.
        if (password != null) {
            if (fromSetting) {
                state = new EnterOldPassword();
            } else {
                state = new PasswordCheck();
            }
        } else {
            state = new SetNewPassword();
        }
        return state;
    }

    /**
     * Unlock screen: a correct password finishes with RESULT_OK, and a wrong one moves to a
     * mismatch screen that keeps checking against the stored value.
     */
    private class PasswordCheck extends PasswordLayout.ViewState {

        PasswordCheck() {
            super(true);
            mainStringId = R.string.sp_enter_password_SHORT;
            negativeStringId = R.string.cancel;
            positiveStringId = R.string.sp_ok_NORMAL;
        }

        @Override
        protected void onPositiveButtonClick() {
            String inputPassword = mPasswordLayout.getEditString();
            String checkPassword = PasswordDbHelper.getPassWord(getContext());

            // If the stored password has disappeared since the screen opened, the activity
            // finishes without setting a result.
            if (checkPassword != null) {
                if (checkPassword.equals(inputPassword)) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    mPasswordLayout.setClearText();
                    // Check mode, not from the old-password screen, so a later correct entry on
                    // the mismatch screen also returns RESULT_OK.
                    mPasswordLayout.push(new PasswordMismatchView(true, null, false));
                }
            } else {
                Log.w(TAG, "Password is null from Setting DB");
                finish();
            }
        }

        @Override
        protected void onNegativeButtonClick() {
            backPressed();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String password = s.toString();
            if (PasswordDbHelper.checkPassword(password)) {
                mPasswordLayout.setMainText(R.string.sp_enter_password_SHORT);
                // OK is enabled only when the text reaches maxStringLength. With a maxStringLength
                // of 4, "abc" keeps it disabled and "abcd" enables it.
                if (password.length() < maxStringLength) {
                    mPasswordLayout.setPositiveButtonEnabled(false);
                } else {
                    mPasswordLayout.setPositiveButtonEnabled(true);
                }
            } else {
                mPasswordLayout.setMainText(R.string.sp_alphanumeric_password_NORMAL);
                mPasswordLayout.setPositiveButtonEnabled(false);
            }
        }
    }

    /**
     * First step of creating a password: the text typed here travels forward to
     * ConfirmNewPassword, and nothing is stored at this step.
     */
    private class SetNewPassword extends PasswordLayout.ViewState {

        SetNewPassword() {
            super(true);
            mainStringId = R.string.sp_set_new_password_NORMAL;
            negativeStringId = R.string.cancel;
            positiveStringId = R.string.sp_next_SHORT;
        }

        @Override
        protected void onPositiveButtonClick() {
            String password = mPasswordLayout.getEditString();
            mPasswordLayout.push(new ConfirmNewPassword(password));
        }

        @Override
        protected void onNegativeButtonClick() {
            // Unlike the other cancel buttons, this one sets RESULT_CANCELED explicitly before
            // finishing.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String password = s.toString();
            // Each input state gets its own message: empty shows the prompt, too short shows the
            // length message, and long enough shows the done message with OK enabled. Text that
            // checkPassword rejects shows the alphanumeric message.
            if (password.length() == 0) {
                mPasswordLayout.setMainText(R.string.sp_set_new_password_NORMAL);
                mPasswordLayout.setPositiveButtonEnabled(false);
            } else if (PasswordDbHelper.checkPassword(password)) {
                if (password.length() < maxStringLength) {
                    mPasswordLayout.setMainText(R.string.sp_limit_password_NORMAL);
                    mPasswordLayout.setPositiveButtonEnabled(false);
                } else {
                    mPasswordLayout.setMainText(R.string.sp_done_password_NORMAL);
                    mPasswordLayout.setPositiveButtonEnabled(true);
                }
            } else {
                mPasswordLayout.setMainText(R.string.sp_alphanumeric_password_NORMAL);
                mPasswordLayout.setPositiveButtonEnabled(false);
            }
        }
    }

    /**
     * Second step of creating a password: it compares the new entry with the one from
     * SetNewPassword, not with anything stored.
     */
    private class ConfirmNewPassword extends PasswordLayout.ViewState {

        private final String mPassword;

        ConfirmNewPassword(String password) {
            super(true);
            mPassword = password;
            mainStringId = R.string.sp_confirm_password_SHORT;
            negativeStringId = R.string.cancel;
            positiveStringId = R.string.sp_ok_NORMAL;
        }

        @Override
        protected void onPositiveButtonClick() {
            String comfirmPassword = mPasswordLayout.getEditString();
            // On a match the password is not stored here. It is handed to GoogleAccountView, whose
            // OK button passes it to showConfirmDialog.
            if (mPassword.equals(comfirmPassword)) {
                mPasswordLayout.himeIME();
                mPasswordAccountLayout =
                        new PasswordAccountLayout(
                                LockPasswordSettings.this, new GoogleAccountView(mPassword));
                setContentView(mPasswordAccountLayout);
            } else {
                mPasswordLayout.setClearText();
                // Non-check mode carries the first entry, so a retry on the mismatch screen
                // compares against it instead of the stored password.
                mPasswordLayout.push(new PasswordMismatchView(false, mPassword, false));
            }
        }

        @Override
        protected void onNegativeButtonClick() {
            backPressed();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String password = s.toString();
            if (password.length() == 0) {
                mPasswordLayout.setMainText(R.string.sp_confirm_password_SHORT);
                mPasswordLayout.setPositiveButtonEnabled(false);
            } else if (PasswordDbHelper.checkPassword(password)) {
                mPasswordLayout.setMainText(R.string.sp_confirm_password_SHORT);
                if (password.length() < maxStringLength) {
                    mPasswordLayout.setPositiveButtonEnabled(false);
                } else {
                    mPasswordLayout.setPositiveButtonEnabled(true);
                }
            } else {
                mPasswordLayout.setMainText(R.string.sp_alphanumeric_password_NORMAL);
                mPasswordLayout.setPositiveButtonEnabled(false);
            }
        }
    }

    /**
     * Entry screen for changing the password: it verifies the stored password before allowing a
     * new one to be set.
     */
    private class EnterOldPassword extends PasswordLayout.ViewState {

        EnterOldPassword() {
            super(true);
            mainStringId = R.string.sp_current_password_SHORT;
            negativeStringId = R.string.cancel;
            positiveStringId = R.string.sp_next_SHORT;
        }

        @Override
        protected void onPositiveButtonClick() {
            String inputPassword = mPasswordLayout.getEditString();
            String currentPassword = PasswordDbHelper.getPassWord(getContext());

            // A null stored password counts as a mismatch, so the user cannot move on to
            // SetNewPassword.
            if (currentPassword != null && currentPassword.equals(inputPassword)) {
                mPasswordLayout.push(new SetNewPassword());
            } else {
                mPasswordLayout.setClearText();
                // The fromOldPassword flag makes a later correct entry on the mismatch screen lead
                // to SetNewPassword instead of finishing.
                mPasswordLayout.push(new PasswordMismatchView(true, null, true));
            }
        }

        @Override
        protected void onNegativeButtonClick() {
            finish();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String password = s.toString();
            if (password.length() == 0) {
                mPasswordLayout.setMainText(R.string.sp_current_password_SHORT);
                mPasswordLayout.setPositiveButtonEnabled(false);
            } else if (PasswordDbHelper.checkPassword(password)) {
                mPasswordLayout.setMainText(R.string.sp_current_password_SHORT);

                if (password.length() < maxStringLength) {
                    mPasswordLayout.setPositiveButtonEnabled(false);
                } else {
                    mPasswordLayout.setPositiveButtonEnabled(true);
                }
            } else {
                mPasswordLayout.setMainText(R.string.sp_alphanumeric_password_NORMAL);
                mPasswordLayout.setPositiveButtonEnabled(false);
            }
        }
    }

    /**
     * Retry screen used in two modes. Check mode compares with the stored password and counts
     * failures; the other mode compares with the first new entry and never counts.
     */
    private class PasswordMismatchView extends PasswordLayout.ViewState {

        private boolean mCheckMode = false;
        private boolean mFromOldPassword = false;
        private String mPassword = null;
        /**
         * Counts failures only on this instance, so the wrong entry that opened this screen is not
         * included.
         */
        private int mWrongTimes = 0;

        PasswordMismatchView(boolean checkMode, String password, boolean fromOldPassword) {
            super(true);
            mCheckMode = checkMode;
            mFromOldPassword = fromOldPassword;
            mPassword = password;
            mainStringId = R.string.sp_not_match_password_NORMAL;
            negativeStringId = R.string.sp_cancel_SHORT;
            positiveStringId = R.string.sp_ok_NORMAL;
        }

        @Override
        protected void onPositiveButtonClick() {
            String inputPassword = mPasswordLayout.getEditString();
            String checkPassword = PasswordDbHelper.getPassWord(getContext());
            // In check mode, mFromOldPassword decides between moving on to SetNewPassword and
            // finishing with RESULT_OK.
            if (mCheckMode) {
                if (inputPassword != null && checkPassword != null
                        && checkPassword.equals(inputPassword)) {
                    if (mFromOldPassword) {
                        mPasswordLayout.push(new SetNewPassword());
                    } else {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } else {
                    mPasswordLayout.setClearText();
                    mWrongTimes++;
                    // The reset dialog first appears on the fourth wrong retry here. Because the
                    // test is >= 4, each later wrong retry shows the dialog again.
                    if (mWrongTimes >= 4) {
                        showMisMatchDialog();
                    }
                }
            } else {
                // In this mode a match behaves like ConfirmNewPassword: the keyboard is hidden and
                // the view changes to the account layout with the same password.
                if (inputPassword != null && mPassword != null
                        && mPassword.equals(inputPassword)) {
                    mPasswordLayout.himeIME();
                    mPasswordAccountLayout =
                            new PasswordAccountLayout(
                                    LockPasswordSettings.this, new GoogleAccountView(mPassword));
                    setContentView(mPasswordAccountLayout);
                } else {
                    mPasswordLayout.setClearText();
                }
            }
        }

        @Override
        protected void onNegativeButtonClick() {
            finish();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String password = s.toString();
            if (password.length() == 0) {
                mPasswordLayout.setMainText(R.string.sp_not_match_password_NORMAL);
                mPasswordLayout.setPositiveButtonEnabled(false);
            } else if (PasswordDbHelper.checkPassword(password)) {
                mPasswordLayout.setMainText(R.string.sp_not_match_password_NORMAL);
                if (password.length() < maxStringLength) {
                    mPasswordLayout.setPositiveButtonEnabled(false);
                } else {
                    mPasswordLayout.setPositiveButtonEnabled(true);
                }
            } else {
                mPasswordLayout.setMainText(R.string.sp_alphanumeric_password_NORMAL);
                mPasswordLayout.setPositiveButtonEnabled(false);
            }
        }
    }

    /**
     * Account step shown after a new password is confirmed; it holds that password for the confirm
     * dialog.
     */
    private class GoogleAccountView extends PasswordAccountLayout.ViewState {

        private String mPassword = null;

        GoogleAccountView(String password) {
            negativeStringId = R.string.cancel;
            positiveStringId = R.string.sp_ok_NORMAL;
            addAccountStringId = R.string.sp_add_account_SHORT;
            mPassword = password;
        }

        @Override
        protected void onPositiveButtonClick() {
            mPasswordAccountLayout.showConfirmDialog(mPassword);
        }

        @Override
        protected void onNegativeButtonClick() {
            finish();
        }

        @Override
        protected void onAddAccountButtonClick() {
            mPasswordAccountLayout.addAccount();
        }
    }

    /**
     * Reset screen that shows the stored account read at construction and reports the outcome of
     * the credential check.
     */
    private class ResetAccountView extends PasswordResetLayout.ViewState {

        ResetAccountView() {
            mainStringId = R.string.sp_sign_account_NORMAL;
            accountString = PasswordDbHelper.getAccount(getContext());
            positiveStringId = R.string.sp_sign_in_SHORT;
            positiveEnable = true;
        }

        @Override
        protected void onConfirmCredentials(boolean result) {
            Log.i(TAG, "onConfirmCredentials : " + result);
            if (result) {
                // On success the stored password is cleared first. The reused password layout is
                // then shown again, cleared, and given SetNewPassword, so the user must create a
                // new password.
                PasswordDbHelper.setPassWord(getContext(), null);
                setContentView(mPasswordLayout);
                mPasswordLayout.clear();
                mPasswordLayout.push(new SetNewPassword());
                mPasswordResetLayout = null;
            } else {
                mPasswordResetLayout.setClearText();
                // The toast goes through runOnUiThread so it is shown on the UI thread, whichever
                // thread delivers the credential result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getContext(),
                                R.string.sp_not_match_password_NORMAL, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
            }
        }
    }

    /**
     * Yes replaces the content with the reset layout; No closes the whole activity, not just the
     * dialog.
     */
    private void showMisMatchDialog() {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
        alertbox.setIconAttribute(android.R.attr.alertDialogIcon);
        alertbox.setTitle(R.string.sp_reset_password_SHORT);
        alertbox.setMessage(R.string.sp_wrong_password_NORMAL);
        alertbox.setPositiveButton(R.string.sp_yes_NORMAL,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mPasswordResetLayout =
                                new PasswordResetLayout((Activity) getContext(),
                                        new ResetAccountView());
                        setContentView(mPasswordResetLayout);
                        dialog.dismiss();
                    }
                });
        alertbox.setNegativeButton(R.string.sp_no_NORMAL,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        alertbox.show();
    }
}
