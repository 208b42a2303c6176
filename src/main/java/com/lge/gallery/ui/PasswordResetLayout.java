/*
 * Shows a password screen whose texts and positive-button state come from a ViewState, and checks
 * the typed text through the platform AccountManager against the account the state names. The
 * positive button starts the check. The callback turns the outcome into a boolean and hands it to
 * ViewState.onConfirmCredentials, so a cancel or an error arrives there as false. Cancel finishes
 * the activity, and setClearText empties the field by posting to the UI thread.
 */
package com.lge.gallery.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.gallery.R;

import java.io.IOException;

/**
 * Screen to reset the gallery password: the user types the password of the Google account the
 * gallery password was tied to, and the account manager confirms it. The state is told the
 * result; cancel leaves the screen.
 */
public class PasswordResetLayout extends LinearLayout {
    private static final String TAG = "PasswordResetLayout";
    /**
     * Together with the state's accountString, this type identifies the account whose password is
     * checked.
     */
    private static final String ACCOUNT_TYPE = "com.google";

    /**
     * Texts of the screen and what to do with the confirmation.
     */
    public abstract static class ViewState {
        /**
         * Zero keeps the layout's own main text; any other value is used as a string resource id.
         */
        protected int mainStringId = 0;
        /**
         * Shown as the input hint and used as the Account name; while it is null the positive
         * button stays disabled.
         */
        protected String accountString;
        protected int positiveStringId = 0;
        protected boolean positiveEnable = true;

        /**
         * Receives true only when the result bundle holds KEY_BOOLEAN_RESULT as true; a rejected
         * password, a cancel or an authenticator or I/O error all give false.
         */
        protected abstract void onConfirmCredentials(boolean result);
    }

    private final Activity mActivity;
    private final ViewState mState;
    private final EditText mInputField;
    private final Button mPositiveButton;

    public PasswordResetLayout(Activity activity, ViewState state) {
        super(activity);
        mActivity = activity;
        mState = state;
        // Inflated without a parent and then added with MATCH_PARENT params, so it fills this
        // view; the findViewById calls below search this view's children and depend on the addView
        // first.
        View view = inflate(activity, R.layout.lge_password_view, null);
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        TextView mainText = (TextView) findViewById(R.id.main_text);
        mInputField = (EditText) findViewById(R.id.input_field);
        CheckBox showPassword = (CheckBox) findViewById(R.id.show_password);
        Button negativeButton = (Button) findViewById(R.id.selection_cancel);
        mPositiveButton = (Button) findViewById(R.id.selection_ok);

        if (state.mainStringId != 0) {
            mainText.setText(state.mainStringId);
        }
        mInputField.setHint(state.accountString);
        if (state.positiveStringId != 0) {
            mPositiveButton.setText(state.positiveStringId);
        }
        // Both conditions must hold: the state allows it and there is an account name to build the
        // Account from.
        mPositiveButton.setEnabled(state.positiveEnable && state.accountString != null);

        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mInputField.setTransformationMethod(isChecked
                        ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // Moves the cursor after the last character, so typing continues at the end after
                // the mode switch.
                mInputField.setSelection(mInputField.length());
            }
        });
        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        mPositiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as typed, including an empty string.
                confirmCredentials(mInputField.getText().toString());
            }
        });
    }

    public void setClearText() {
        // The EditText may only be touched on the UI thread, so posting lets any thread call this.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInputField.setText("");
            }
        });
    }

    /**
     * Asks the account manager whether password is the one of the stored account; the answer
     * goes to the state.
     */
    private void confirmCredentials(String password) {
        Bundle options = new Bundle();
        options.putString(AccountManager.KEY_PASSWORD, password);
        // Because the activity is passed, the account manager can start any screen the
        // authenticator asks for by itself.
        Account account = new Account(mState.accountString, ACCOUNT_TYPE);
        AccountManager.get(mActivity).confirmCredentials(account, options, mActivity,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        // Starts false so every caught exception below leaves the answer as false.
                        boolean result = false;
                        try {
                            result = future.getResult()
                                    .getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                        } catch (OperationCanceledException e) {
                            Log.w(TAG, "confirmCredentials canceled : " + e);
                        } catch (IOException e) {
                            Log.w(TAG, "fail to confirmCredentials : " + e);
                        } catch (AuthenticatorException e) {
                            Log.w(TAG, "fail to confirmCredentials : " + e);
                        }
                        // Reached after success and after each of the three caught exceptions, so
                        // the state hears exactly one boolean per completed request.
                        mState.onConfirmCredentials(result);
                    }
                }, null);
    }
}
