/*
 * Android layout that prompts for text in one input field under a heading, with a show-password
 * checkbox and two buttons. Its behaviour comes from a stack of ViewState objects: push() saves
 * the current state together with its typed text and clears the field, and pop() restores both.
 * refresh() applies the current state's labels, its input type and its length limit. Text changes
 * are passed on to whichever state is current, while button clicks reach it only while it is
 * active.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.media.AudioManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.gallery.R;

import java.util.Stack;

public class PasswordLayout extends LinearLayout {
    private static final String TAG = "PasswordLayout";
    private TextView mMainText;
    private EditText mInputField;
    private CheckBox mShowPassword;
    private Button mNegativeButton;
    private Button mPositiveButton;

    private AudioManager mAudioManager;

    /**
     * Fallback state with no-op button handlers, used after clear(); it is built in password mode.
     */
    private final ViewState EMPTY = new ViewState(true) {
        @Override
        protected void onPositiveButtonClick() {
        }

        @Override
        protected void onNegativeButtonClick() {
        }
    };
    private Stack<ViewState> mStack = new Stack<ViewState>();
    private ViewState mState = EMPTY;

    /**
     * Subclasses override the TextWatcher methods, which do nothing here, to react to edits, for
     * example by enabling the positive button.
     */
    public static abstract class ViewState implements TextWatcher {
        protected int mainStringId = 0;
        protected int guideStringId = 0;
        protected int negativeStringId = 0;
        protected int positiveStringId = 0;
        /**
         * Overwritten by refresh() from passwordMode (4 when true, 15 when false), so a value set
         * by a subclass does not last.
         */
        protected int maxStringLength = 0;
        protected boolean positiveEnable = false;
        protected final boolean passwordMode;
        private boolean mActive = true;
        /**
         * Field text saved when the state is pushed down and put back when it is popped.
         */
        private String mEditted;

        protected ViewState(boolean passwordMode) {
            this.passwordMode = passwordMode;
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        protected abstract void onNegativeButtonClick();

        protected abstract void onPositiveButtonClick();

    }

    public String getEditString() {
        return mInputField.getText().toString();
    }

    public void setClearText() {
        mInputField.setText("");
    }

    /**
     * Hides the soft keyboard by using the input field's window token.
     */
    public void himeIME() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputField.getWindowToken(), 0);
    }

    public PasswordLayout(Context context, ViewState initialState) {
        super(context);
        mState = initialState;
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        // Inflated without a parent and then added with MATCH_PARENT params, so the inflated view
        // fills this layout.
        View view = inflate(getContext(), R.layout.lge_password_view, null);
        this.addView(view, params);

        mMainText = (TextView) this.findViewById(R.id.main_text);
        mInputField = (EditText) this.findViewById(R.id.input_field);
        mShowPassword = (CheckBox) this.findViewById(R.id.show_password);
        mNegativeButton = (Button) this.findViewById(R.id.selection_cancel);
        mPositiveButton = (Button) this.findViewById(R.id.selection_ok);

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        initialize();
        refresh();
    }

    public void push(ViewState state) {
        ViewState old = mState;
        // Does nothing when the new state is null or the current one is inactive.
        if ((state != null) && (old != null) && old.mActive) {
            synchronized (mStack) {
                Log.i(TAG, "start view state : " + state.getClass().getSimpleName());
                old.mActive = false;
                old.mEditted = mInputField.getText().toString();
                // Cleared while mState is still the old state, so this change is reported to the
                // old state's TextWatcher methods, not the new one's.
                mInputField.setText("");
                mStack.push(old);
                mState = state;
                refresh();
            }
        }
    }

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
                    // Set before mState changes, so the state being finished receives these
                    // text-change callbacks rather than the restored one.
                    mInputField.setText(state.mEditted);
                    mState = state;
                    refresh();
                    state = mState;
                }
            }
        }
        return state;
    }

    public void clear() {
        synchronized (mStack) {
            mStack.clear();
            mState = EMPTY;
        }
    }

    /**
     * Forwards every edit to the current state without checking mActive; it is the only path by
     * which states see the typed text.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            ViewState state = mState;
            if (state != null) {
                state.afterTextChanged(s);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            ViewState state = mState;
            if (state != null) {
                state.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ViewState state = mState;
            if (state != null) {
                state.onTextChanged(s, start, before, count);
            }
        }

    };

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Plays the key-click sound effect, then switches between visible and hidden password
            // input. Suggestions stay off in both cases.
            mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
            setInputType(isChecked, false);
        }
    };

    private OnClickListener mOnClickListener = new OnClickListener() {
        public void onClick(View v) {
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
            }
        }
    };

    private void initialize() {
        mInputField.addTextChangedListener(mTextWatcher);
        mShowPassword.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mNegativeButton.setOnClickListener(mOnClickListener);
        mPositiveButton.setOnClickListener(mOnClickListener);
    }

    /**
     * Stores the id on the state so refresh() shows it again after a later pop; an id of 0 is
     * ignored.
     */
    public void setMainText(int id) {
        ViewState state = mState;
        if ((state != null) && (id != 0)) {
            state.mainStringId = id;
            mMainText.setText(id);
        }
    }

    public void setPositiveButtonEnabled(boolean enable) {
        ViewState state = mState;
        if (state != null) {
            state.positiveEnable = enable;
            mPositiveButton.setEnabled(enable);
        }
    }

    /**
     * Moves the cursor to the end of the current text.
     */
    public void cursorPositionChanged() {
        mInputField.setSelection(mInputField.length());
    }

    public void refresh() {
        ViewState state = mState;
        if (state != null) {
            try {
                int strId = state.mainStringId;
                if (strId != 0) {
                    mMainText.setText(strId);
                }
                // Password mode keeps the checkbox's current checked value across states, so text
                // that was revealed stays revealed after push or pop.
                if (state.passwordMode) {
                    mShowPassword.setVisibility(View.VISIBLE);
                    setInputType(mShowPassword.isChecked(), false);
                    state.maxStringLength = 4;
                } else {
                    mShowPassword.setVisibility(View.INVISIBLE);
                    // Non-password states always show plain visible text with suggestions on.
                    setInputType(true, true);
                    state.maxStringLength = 15;
                }
                // The filter is replaced on every refresh, so moving from a 15-character state to
                // a password state caps new input at 4 characters.
                mInputField
                        .setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(state.maxStringLength)
                        });
                if ((strId = state.negativeStringId) != 0) {
                    mNegativeButton.setText(strId);
                }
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
     * textMode true shows the text; suggestions only matters when textMode is true. Either way the
     * cursor ends up after the last character.
     */
    private void setInputType(boolean textMode, boolean suggestions) {
        if (textMode) {
            // 0x91: text shown as a visible password
            mInputField.setInputType(0x91 | (suggestions ? 0 : EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS));
        } else {
            // 524417: hidden password text without suggestions
            mInputField.setInputType(524417);
        }
        mInputField.setSelection(mInputField.length());
    }

}
