/*
 * Builds and drives a rename dialog with one text field and, when more than one storage is usable,
 * a drop-down that picks the save location. The constructor finds the storage paths, builds the
 * layout and dialog, and attaches a text watcher that strips invalid characters, cuts over-long
 * input and enables the positive button only for non-blank text. Button labels, enabled states and
 * click listeners set through the public setters are stored under one lock. The stored values are
 * applied to the real buttons each time the dialog is shown. Dismissal reports the dialog id to
 * the done listener, and location changes go to the path listener.
 */
package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowCallbackWrapper;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lge.gallery.R;
import com.lge.gallery.ui.dialog.ThemeDialogHelper;
import com.lge.gallery.util.StorageStateManager;
import com.lge.leap.app.BasicAlertDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class NameInputDialog {
    private static final String TAG = "NameInputDialog";

    /**
     * Count of usable storages: 0 to 2 from setStoragePaths, 0 or 1 from setOtgStoragePaths; the
     * picker is built only when it exceeds 1.
     */
    private int mStorageNum;

    private BasicAlertDialog dialog;
    private EditText input;
    private Button positiveButton;
    private Button negativeButton;
    private Activity mActivity;
    private final int mId;
    private JobDoneListener listener = null;

    Spinner mSpinner = null;
    private String mInternalPath = null;
    private String mExternalPath = null;
    /**
     * Path returned by getStoragePath; internal is preferred by setDefaultSelectedPath, and it
     * stays null if no path was found.
     */
    private String mSelectedStorage = null;

    private View.OnClickListener mPosListener = null;
    private View.OnClickListener mNegListener = null;

    /**
     * Each button keeps either a resource id (0 meaning unset) or a string label; the
     * setButtonLabel overloads clear the other form so only one is applied.
     */
    private int mPosLabelId = 0;
    private int mNegLabelId = 0;
    private String mPosLabelStr = null;
    private String mNegLabelStr = null;

    private boolean mPosButtonStatus = true;
    private boolean mNegButtonStatus = true;

    /**
     * Guards the label, status and listener fields, which the setters write and configureAction
     * reads when the dialog is shown.
     */
    private Object mButtonLock = new Object();
    private AudioManager mAudioManager;

    private StoragePathChangeListener mPathListener;

    /**
     * Called only when the selected location actually differs from the previous one, with the new
     * path.
     */
    public interface StoragePathChangeListener {
        public void onChange(String newPath);
    }

    void addDoneListener(JobDoneListener listener) {
        this.listener = listener;
    }

    public NameInputDialog(Activity activity, int id, int inputFilterLen,
            DialogInterface.OnClickListener naturalListener,
            TextWatcherListener watherListener,
            boolean includeComExt, boolean checkMoreCharacter) {
        this(activity, id, inputFilterLen, watherListener, false, null, 0, 0,
                false, includeComExt, checkMoreCharacter, naturalListener);
    }

    public NameInputDialog(Activity act, int id, int len, TextWatcherListener listener,
            boolean availableStoragePicker, StoragePathChangeListener pathChangeListener,
            int negButtonLabel, int posButtonLabel, boolean onlyOTGPath, boolean includeComExt,
            boolean checkMoreCharacter) {
        this(act, id, len, listener, availableStoragePicker, pathChangeListener,
                negButtonLabel, posButtonLabel, onlyOTGPath, includeComExt,
                checkMoreCharacter, null);
    }

    /**
     * Takes the storage picker path only when availableStoragePicker is set and at least two
     * storages exist; with onlyOTGPath the count is at most 1, so a plain text field is used.
     */
    public NameInputDialog(Activity act, int id, int len, TextWatcherListener listener,
            boolean availableStoragePicker, StoragePathChangeListener pathChangeListener,
            int negButtonLabel, int posButtonLabel, boolean onlyOTGPath, boolean includeComExt,
            boolean checkMoreCharacter, DialogInterface.OnClickListener naturalListener) {

        mActivity = act;
        mId = id;

        ViewGroup layout = ThemeDialogHelper.inflateFrame(mActivity);

        if (onlyOTGPath) {
            setOtgStoragePaths(act);
        } else {
            setStoragePaths(act);
        }

        if (availableStoragePicker && mStorageNum > 1) {
            input = ThemeDialogHelper.addTextInput(layout, 0, true, true);
            mSpinner = ThemeDialogHelper.addDropDown(layout, 0, true);
            setLayoutChangeListener(input, mSpinner);
            generateSelector(mSpinner);
            mPathListener = pathChangeListener;
            // Kept for the click sound played when the picker's list is touched; it stays null
            // when there is no picker.
            mAudioManager = (AudioManager)act.getSystemService(Context.AUDIO_SERVICE);
        } else {
            input = ThemeDialogHelper.addTextInput(layout);
        }

        TextWatcher watcher = new MaxLenTextWatcher(len, listener, includeComExt, checkMoreCharacter);

        input.setPrivateImeOptions("com.lge.android.editmode.noEmoji");
        input.setImeOptions(EditorInfo.IME_ACTION_NONE);
        input.addTextChangedListener(watcher);

        // A label of 0 means the caller chose no label, so the standard cancel text is used.
        if (negButtonLabel == 0) {
            negButtonLabel = R.string.sp_cancel_SHORT;
        }
        dialog = new BasicAlertDialog.Builder(act)
                .setTitle(R.string.sp_rename_SHORT)
                .setNeutralButton(R.string.sp_save_location_NORMAL,
                        naturalListener)
                .setNegativeButton(negButtonLabel,
                        new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setView(layout).setCancelable(true).create();
        dialog.setOwnerActivity(mActivity);
        dialog.setDismissDialogAfterHandled(false);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // Buttons are fetched again here so the fields point at the shown dialog's
                // buttons, and configureAction then applies labels, states and listeners stored
                // before showing.
                positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                if (mSpinner != null) {
                    // Lets focus move down from the storage picker straight to the positive
                    // button.
                    mSpinner.setNextFocusDownId(positiveButton.getId());
                }

                configureAction(negativeButton, positiveButton);
            }
        });

        positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        // Reports completion however the dialog closes, including cancel and the negative button.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (NameInputDialog.this.listener != null) {
                    NameInputDialog.this.listener.onCompleted(mId);
                }
            }
        });
    }

    /**
     * On every layout change of the text field, the selection is synced from the spinner's current
     * position and its open drop-down is closed.
     */
    private void setLayoutChangeListener(EditText edit, final Spinner spinner) {
        if (edit == null  || spinner == null) {
            return;
        }

        edit.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateSelectedStorage(spinner.getSelectedItemPosition());
                hideSpinnerDropDown(spinner);
            }
        });
    }

    /**
     * Calls Spinner's non-public onDetachedFromWindow by reflection to close an open drop-down.
     * Any failure, including errors thrown by the call itself, is only logged as a warning, so the
     * dialog keeps working.
     */
    private static void hideSpinnerDropDown(Spinner spinner) {
        Throwable exception = null;
        try {
            Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            method.setAccessible(true);
            method.invoke(spinner);
        } catch (NoSuchMethodException e) {
            exception = e;
        } catch (IllegalAccessException e) {
            exception = e;
        } catch (IllegalArgumentException e) {
            exception = e;
        } catch (InvocationTargetException e) {
            exception = e;
        } catch (Throwable e) {
            exception = e;
        }

        if (exception != null) {
            Log.w(TAG, "fail to hide spinner drop down : " + exception);
        }
    }

    /**
     * Internal storage counts whenever a path exists; external storage counts only when it also
     * reports as mounted, so an unmounted card leaves the count at 1.
     */
    private void setStoragePaths(Activity act) {
        mStorageNum = 0;
        mInternalPath = StorageStateManager.getStoragePath(act,
                false);
        mExternalPath = StorageStateManager.getStoragePath(act,
                true);
        if (mInternalPath != null) {
            mStorageNum++;
        }

        if (mExternalPath != null &&
                StorageStateManager.isMountStorage(act,
                        true)) {
            mStorageNum++;
        }

        setDefaultSelectedPath();
    }

    private void setOtgStoragePaths(Activity act) {
        mSelectedStorage = StorageStateManager.getMountedOtgStoragePath(act);
        // With no mounted storage of this kind, the count is 0 and the selected path stays null.
        mStorageNum = (mSelectedStorage == null) ? 0 : 1;
    }

    /**
     * Item order must match updateSelectedStorage: internal first at position 0, SD card second at
     * position 1, under the same mount check used for counting.
     */
    private void generateSelector(Spinner spinner) {
        if (spinner == null) {
            return;
        }

        Activity act = mActivity;

        // A single storage needs no choice, so no adapter or listener is attached.
        if (mStorageNum < 2) {
            return;
        }

        ArrayList<String> items = new ArrayList<String>();

        if (mInternalPath != null) {
            items.add(act.getResources().getString(R.string.internal_storage));
        }

        if (mExternalPath != null &&
                StorageStateManager.isMountStorage(act,
                        true)) {
            items.add(act.getResources().getString(R.string.sp_sd_card_NORMAL));
        }

        if (items.size() == 0) return;

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(act,
                android.R.layout.simple_spinner_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each time an item view is built, a touch listener is put on the parent to play a
                // key click on ACTION_DOWN. It returns false so the touch still reaches the
                // spinner's own handling.
                parent.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN
                                && mAudioManager != null) {
                            mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                        }
                        return false;
                    }
                });
                return super.getView(position, convertView, parent);
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                updateSelectedStorage(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Position 0 resets to the default (internal, else external) and position 1 selects external;
     * other positions change nothing. For example, with internal selected, choosing position 1
     * sets the external path and calls onChange once; choosing it again makes no call because old
     * and new are equal.
     */
    private void updateSelectedStorage(int position) {
        // A null previous path is compared as the empty string so the equals check does not fail
        // on null.
        String oldStorage = mSelectedStorage == null ? "" : mSelectedStorage;

        if (position == 0) {
            setDefaultSelectedPath();
        } else if (position == 1) {
            mSelectedStorage = mExternalPath;
        }

        if (mPathListener != null && !oldStorage.equals(mSelectedStorage)) {
            mPathListener.onChange(mSelectedStorage);
        }
    }

    private void setDefaultSelectedPath() {
        if (mInternalPath != null) {
            mSelectedStorage = mInternalPath;
        } else if (mExternalPath != null) {
            mSelectedStorage = mExternalPath;
        }
    }

    public String getStoragePath() {
        return mSelectedStorage;
    }

    /**
     * Runs on show, with the buttons fetched there. The id label is applied before the string
     * label, but the setters keep only one of them set.
     */
    private void configureAction(Button neg, Button pos) {
        synchronized (mButtonLock) {
            if (neg != null) {
                if (mNegLabelId != 0) neg.setText(mNegLabelId);
                if (mNegLabelStr != null) neg.setText(mNegLabelStr);

                neg.setEnabled(mNegButtonStatus);
                if (mNegListener != null) neg.setOnClickListener(mNegListener);
            }

            if (pos != null) {
                if (mPosLabelId != 0) pos.setText(mPosLabelId);
                if (mPosLabelStr != null) pos.setText(mPosLabelStr);

                pos.setEnabled(mPosButtonStatus);
                if (mPosListener != null) pos.setOnClickListener(mPosListener);
            }
        }
    }

    /**
     * Null labels and labels equal to the stored string leave that button unchanged; a new string
     * drops the stored id.
     */
    private void setButtonLabel(String negLabel, String posLabel) {
        synchronized (mButtonLock) {
            if (negLabel != null && !negLabel.equals(mNegLabelStr)) {
                mNegLabelStr = negLabel;
                mNegLabelId = 0;
            }

            if (posLabel != null && !posLabel.equals(mPosLabelStr)) {
                mPosLabelStr = posLabel;
                mPosLabelId = 0;
            }
        }
    }

    /**
     * Passing 0 clears both forms for that button, so configureAction then leaves the builder's
     * label in place.
     */
    private void setButtonLabel(int negLabel, int posLabel) {
        synchronized (mButtonLock) {
            if (negLabel != mNegLabelId) {
                mNegLabelId = negLabel;
                mNegLabelStr = null;
            }

            if (posLabel != mPosLabelId) {
                mPosLabelId = posLabel;
                mPosLabelStr = null;
            }
        }
    }

    /**
     * Stores the states for the next show and also updates buttons that already exist, so the text
     * watcher's changes take effect while the dialog is open.
     */
    private void setButtonStatus(boolean negSt, boolean posSt) {
        synchronized (mButtonLock) {
            mPosButtonStatus = posSt;
            mNegButtonStatus = negSt;

            if (positiveButton != null) positiveButton.setEnabled(posSt);
            if (negativeButton != null) negativeButton.setEnabled(negSt);
        }
    }

    /**
     * Stored only; it is attached to the positive button when the dialog is next shown, so set it
     * before showWithSoftInput.
     */
    public void setPositiveListener(View.OnClickListener listener) {
        synchronized (mButtonLock) {
            mPosListener = listener;
        }
    }

    public void setNegativeListener(View.OnClickListener listener) {
        synchronized (mButtonLock) {
            mNegListener = listener;
        }
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setTitle(int id) {
        dialog.setTitle(id);
    }

    public BasicAlertDialog getDialog() {
        return dialog;
    }

    public EditText getEditText() {
        return input;
    }

    /**
     * Fetched in the constructor and refreshed in the show listener.
     */
    public Button getPositiveButton() {
        return positiveButton;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    public void setText(String text) {
        input.setText(text);
    }

    public void selectAll() {
        input.selectAll();
    }

    public String getText() {
        return input.getText().toString();
    }

    /**
     * Focuses the field and selects its text before showing. The window callback is wrapped so
     * every Enter key event is consumed before the dialog's normal key handling.
     */
    public void showWithSoftInput() {
        input.requestFocus();
        input.selectAll();
        Window.Callback callback = dialog.getWindow().getCallback();
        dialog.getWindow().setCallback(new WindowCallbackWrapper(callback) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        });
        dialog.show();
    }

    public void resume() {
    }

    public void pause() {
    }

    /**
     * Also notifies the done listener here, in addition to the dismiss listener set in the
     * constructor.
     */
    public void dismiss() {
        dialog.dismiss();

        if (listener != null) listener.onCompleted(mId);
    }

    public void setButtonTitle(String negLabel, String posLabel) {
        setButtonLabel(negLabel, posLabel);
    }
    public void setButtonTitle(int resIdNegative, int resIdPositive) {
        setButtonLabel(resIdNegative, resIdPositive);
    }

    /**
     * For both callbacks, the first argument is the number of characters in the change and the
     * second is how many characters were removed. The flag is true when onInvalidInput was already
     * called for the same change.
     */
    public interface TextWatcherListener {
        public void onOverflowed(int afterFiltering, int beforeFiltering,
                boolean isInputFilterWork);
        public void onInvalidInput(int afterFiltering, int beforeFiltering,
                boolean isInputFilterWork);
    }

    /**
     * Filters each edit in onTextChanged and writes the corrected text back into the field.
     * afterTextChanged then updates the button states from the resulting text.
     */
    private class MaxLenTextWatcher implements TextWatcher {
        private TextWatcherListener mListener = null;
        private int mMaxLen = 0;
        /**
         * Set after the watcher writes corrected text back, so the next afterTextChanged call is
         * skipped once and the flag is cleared.
         */
        private boolean mIgnore = false;
        private final boolean mCheckInvalid;
        private final boolean mCheckMoreInvalid;

        public MaxLenTextWatcher(int maxLen, TextWatcherListener listener, boolean checkInvalid,
                boolean checkMoreInvalid) {
            mMaxLen = maxLen;
            mListener = listener;
            mCheckInvalid = checkInvalid;
            // The extra character check applies only when the basic invalid-character check is on.
            mCheckMoreInvalid = mCheckInvalid && checkMoreInvalid;
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            if (mIgnore) {
                mIgnore = false;
            } else {
                String s = arg0.toString();
                // Blank or whitespace-only text disables the positive button; the negative button
                // stays enabled.
                if (s == null || s.trim().equals("")) {
                    setButtonStatus(true, false);
                } else {
                    setButtonStatus(true, true);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                int before, int count) {
            String resultString = s.toString();
            int changeLen = 0;
            boolean eventHandled = false;
            // Invalid characters are removed first, and changeLen records how many went, so the
            // length check below works on the cleaned text.
            if (mCheckInvalid
                    && -1 != StringUtil.getInvalidStringIndex(resultString,
                            mCheckMoreInvalid)) {
                resultString = StringUtil.replaceInvalidCharTo(resultString, "",
                        mCheckMoreInvalid);
                if (resultString == null) {
                    return;
                }
                changeLen = s.length() - resultString.length();
                Log.i(TAG, "Invalid characters are removed : " + resultString);
                if (mListener != null) {
                    mListener.onInvalidInput(count, changeLen, eventHandled);
                    // Marks the change as already reported, so onOverflowed is told not to repeat
                    // a notice.
                    eventHandled = true;
                }
            }

            if (resultString.length() > mMaxLen) {
                Log.i(TAG, "Too long name : " + resultString.length());

                // deleteLen is the excess over mMaxLen and offset is how many newly typed
                // characters can stay. For example, with max 10, 9 existing characters and "xyz"
                // typed at start 5, length is 12, deleteLen is 2 and offset is 1. The result keeps
                // the first 6 characters (ending in "x") plus everything from index 8, so "yz" is
                // dropped.
                int deleteLen = resultString.length() - mMaxLen;
                // (count - changeLen) means typed character length in this change
                int offset = count - changeLen - deleteLen;
                if (offset < 0) {
                    Log.w(TAG, "offset is wrong.");
                }
                String extractedString = null;
                // When the check reports a surrogate pair at the last kept index, one more
                // character is cut so the kept prefix ends before it.
                if (StringUtil.isSurrogatePair(s, start + offset - 1)) {
                    extractedString = resultString.substring(0, start + offset - 1);
                } else {
                    extractedString = resultString.substring(0, start + offset);
                }
                extractedString = extractedString.concat(resultString
                        .substring(start + offset + deleteLen));
                resultString = extractedString;
                changeLen = s.length() - resultString.length();
                if (mListener != null) {
                    mListener.onOverflowed(count, changeLen, eventHandled);
                }
            }

            // Text is written back only when something was removed. The cursor goes to start +
            // count − changeLen, which is 6 in the example above: just after the kept "x".
            if (changeLen != 0) {
                changeLen = s.length() - resultString.length();
                input.setText(resultString);
                input.setSelection(start + count - changeLen);
                mIgnore = true;
            }
        }
    }

    /**
     * Replaces the field's filters; a null array leaves them unchanged.
     */
    public void setEditFilter(InputFilter[] filters) {
        if (input != null && filters != null) {
            input.setFilters(filters);
        }
    }
}
