/*
 * Android layout for choosing a Google account and running a stack of button-handling states over
 * it. The constructor inflates the views, wires one click listener to the three buttons, then
 * calls refresh() and resume(). resume() rebuilds one radio button per "com.google" account, and
 * each button's id is its index in mGoogleAccounts. The checked id becomes mSelectedAccountName,
 * which showConfirmDialog() saves along with a password. push() and pop() swap the current
 * ViewState, which receives clicks only while it is active; addAccount() opens the system
 * add-account flow.
 */
package com.lge.gallery.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lge.gallery.R;
import com.lge.gallery.contentmanager.PasswordDbHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

public class PasswordAccountLayout extends LinearLayout {
    private static final String TAG = "PasswordAccountLayout";
    /**
     * Used for the account-add flow and for setting the result and finishing once the password is
     * confirmed.
     */
    private Activity mActivity;
    private AccountManager mAccountManager;
    private String mSelectedAccountName;
    /**
     * Holds only "com.google" accounts, in the order resume() found them, so a radio button id can
     * be used directly as an index.
     */
    private ArrayList<Account> mGoogleAccounts = new ArrayList<Account>();
    private AccountRadioGroup mRadioGroup;
    private View mNoAccounts;
    private Button mNegativeButton;
    private Button mPositiveButton;
    private Button mAddAccountButton;
    private static final String KEY_CALLER_IDENTITY = "pendingIntent";
    /**
     * Fallback state with no-op handlers, used as the initial value and after clear().
     */
    private final ViewState EMPTY = new ViewState() {
        @Override
        protected void onPositiveButtonClick() {
        }

        @Override
        protected void onNegativeButtonClick() {
        }

        @Override
        protected void onAddAccountButtonClick() {
        }
    };
    /**
     * Older states saved by push() and brought back by pop(); access is guarded by synchronizing
     * on the stack itself.
     */
    private Stack<ViewState> mStack = new Stack<ViewState>();
    private ViewState mState = EMPTY;

    public PasswordAccountLayout(Activity context, ViewState initialState) {
        super(context);
        mActivity = context;

        mState = initialState;
        mAccountManager = AccountManager.get(mActivity);
        View view = inflate(mActivity, R.layout.lge_password_account_view, this);
        mRadioGroup = (AccountRadioGroup) view.findViewById(R.id.radioGroup);
        mRadioGroup.setOnCheckedChangeListener(new AccountRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int checkedId) {
                setSelectedAccountNameById(checkedId);
            }
        });
        mNoAccounts = (View) view.findViewById(R.id.no_accounts);
        mNegativeButton = (Button) this.findViewById(R.id.selection_cancel);
        mPositiveButton = (Button) this.findViewById(R.id.selection_ok);
        mAddAccountButton = (Button) this.findViewById(R.id.add_accounts);
        // Listeners are attached before the state's labels are applied and before the account list
        // is built.
        initialize();
        refresh();
        resume();
    }

    /**
     * Can be called again after the device's accounts change, for example after addAccount(), to
     * rebuild the list and keep the previous selection where the same name still exists.
     */
    public void resume() {
        // Saved first because the selection has to survive the rebuild of the buttons and the list
        // below.
        String selAccount = mSelectedAccountName;
        mRadioGroup.removeAllViews();
        // radio button ids index into this list, so it is rebuilt together with the buttons
        mGoogleAccounts.clear();
        int count = 0;
        final Account[] accounts = mAccountManager.getAccounts();
        for (int i = 0; i < accounts.length; ++i) {
            if ("com.google".equals(accounts[i].type)) {
                mGoogleAccounts.add(accounts[i]);
                AccountRadioButton button = (AccountRadioButton) View.inflate(
                        getContext(), R.layout.lge_password_list_layout, null);
                button.setText(accounts[i].name);
                // Buttons are numbered 0, 1, 2... only over Google accounts, so with accounts
                // [other, g1, g2], g1 gets id 0 and g2 gets id 1.
                button.setId(count);
                button.setChecked(accounts[i].name.equals(selAccount));
                mRadioGroup.addView(button);
                count++;
            }
        }
        // With no Google account to choose, the empty-state view and the add-account button are
        // shown instead.
        if (count > 0) {
            mNoAccounts.setVisibility(View.GONE);
            mAddAccountButton.setVisibility(View.GONE);
        } else {
            mNoAccounts.setVisibility(View.VISIBLE);
            mAddAccountButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One screen mode of the layout: labels for the buttons plus the handlers for their clicks. A
     * string id of 0 means the label is left as it is.
     */
    public abstract static class ViewState {
        protected int negativeStringId = 0;
        protected int positiveStringId = 0;
        protected int addAccountStringId = 0;
        protected boolean positiveEnable = true;
        /**
         * Cleared while the state sits on the stack and set again when it is popped, so a saved
         * state never receives clicks.
         */
        private boolean mActive = true;

        protected abstract void onNegativeButtonClick();
        protected abstract void onPositiveButtonClick();
        protected abstract void onAddAccountButtonClick();
    }

    /**
     * Does nothing when the new state is null or the current one is inactive. Otherwise the
     * current state is deactivated and saved, e.g. A current, push(B) leaves stack [A] and B
     * current.
     */
    public void push(ViewState state) {
        ViewState old = mState;
        if ((state != null) && (old != null) && old.mActive) {
            synchronized (mStack) {
                Log.i(TAG, "start view state : " + state.getClass().getSimpleName());
                old.mActive = false;
                mStack.push(old);
                mState = state;
                refresh();
            }
        }
    }

    /**
     * Returns the restored state, or null when the stack was empty. The log names the state being
     * left, because mState still holds it at that point.
     */
    public ViewState pop() {
        ViewState state = null;
        synchronized (mStack) {
            if (mStack.isEmpty()) {
                Log.i(TAG, "no view state");
            } else {
                state = mStack.pop();
                if (state == null) {
                    Log.w(TAG, "fail to pop from stack : no state");
                } else {
                    Log.i(TAG, "finish view state : " + mState.getClass().getSimpleName());
                    state.mActive = true;
                    mState = state;
                    refresh();
                    state = mState;
                }
            }
        }
        return state;
    }

    /**
     * Unlike push and pop, this does not call refresh(), so the buttons keep their current labels
     * while clicks go to EMPTY's no-op handlers.
     */
    public void clear() {
        synchronized (mStack) {
            mStack.clear();
            mState = EMPTY;
        }
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read once, so a push or pop made inside a handler cannot change which state this
            // click is checked against.
            ViewState state = mState;
            if ((state != null) && state.mActive) {
                if (v == mNegativeButton) {
                    state.onNegativeButtonClick();
                    return;
                }
                if (v == mPositiveButton) {
                    state.onPositiveButtonClick();
                    return;
                }
                if (v == mAddAccountButton) {
                    state.onAddAccountButtonClick();
                    return;
                }
            }
        }
    };

    private void initialize() {
        mNegativeButton.setOnClickListener(mOnClickListener);
        mPositiveButton.setOnClickListener(mOnClickListener);
        mAddAccountButton.setOnClickListener(mOnClickListener);
    }

    /**
     * Only the positive button is updated here, and only when the state gives it a non-zero label.
     * Any exception is logged instead of thrown.
     */
    public void refresh() {
        ViewState state = mState;
        if (state != null) {
            try {
                int strId;
                if ((strId = state.positiveStringId) != 0) {
                    mPositiveButton.setText(strId);
                    mPositiveButton.setEnabled(state.positiveEnable);
                }
            } catch (Throwable t) {
                Log.w(TAG, "fail to refresh layout : ", t);
            }
            invalidate();
        }
    }

    /**
     * The flag is stored on the state as well, so a later refresh(), such as one after popping
     * back to it, applies the same enabled value.
     */
    public void setPositiveButtonEnabled(boolean enable) {
        ViewState state = mState;
        if (state != null) {
            state.positiveEnable = enable;
            mPositiveButton.setEnabled(enable);
        }
    }

    /**
     * The id comes from the radio button numbering in resume(); an id outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public void setSelectedAccountNameById(int id) {
        mSelectedAccountName = mGoogleAccounts.get(id).name;
    }

    public void showConfirmDialog(final String confirmPassword) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
        alertbox.setIconAttribute(android.R.attr.alertDialogIcon);
        alertbox.setTitle(R.string.sp_attention_SHORT);
        alertbox.setMessage(R.string.sp_only_google_account_NORMAL);
        alertbox.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PasswordDbHelper.setPassWord(getContext(), confirmPassword);
                // mSelectedAccountName is read when OK is pressed, not when the dialog is built,
                // so a selection changed in between is the one that gets stored.
                PasswordDbHelper.setAccount(getContext(), mSelectedAccountName);
                Toast.makeText(
                        getContext(),
                        getContext().getString(R.string.sp_set_password_SHORT),
                        Toast.LENGTH_SHORT).show();
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }
        });
        alertbox.show();
    }

    /**
     * Starts the platform's add-account flow for "com.google" over mActivity. New accounts show up
     * in the radio list only after resume() runs again.
     */
    public void addAccount() {
        // Built from an empty Intent and passed in the options under KEY_CALLER_IDENTITY.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, new Intent(), 0);
        AccountManagerCallback<Bundle> mListener = new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    // getResult() blocks until the flow ends, or throws if it was cancelled or
                    // failed.
                    Bundle bundle = future.getResult();
                    bundle.keySet();
                } catch (OperationCanceledException e) {
                    Log.w(TAG, "fail to AccountManagerCallback : " + e.toString());
                } catch (IOException e) {
                    Log.w(TAG, "fail to AccountManagerCallback : " + e.toString());
                    return;
                } catch (AuthenticatorException e) {
                    Log.w(TAG, "fail to AccountManagerCallback : " + e.toString());
                    return;
                } finally {
                    // Runs on success and on every caught failure, so the broadcast PendingIntent
                    // is cancelled once the flow has ended.
                    if (pendingIntent != null) {
                        pendingIntent.cancel();
                    }
                }
            }
        };
        final Bundle addAccountOptions = new Bundle();
        addAccountOptions.putParcelable(KEY_CALLER_IDENTITY, pendingIntent);
        AccountManager.get(getContext()).addAccount("com.google", null, null, addAccountOptions,
                mActivity, mListener, null);
    }

}
