package com.lge.leap.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * Stand-in for the LG UI library's BasicConfirmDialog (com.lge.leap.app): an AlertDialog that
 * asks to confirm with a positive and a negative button; setDefaultSelection picks the button
 * that has the focus when it shows (0 the positive, 1 the negative one).
 */
public class BasicConfirmDialog extends AlertDialog {
    private int mDefaultSelection = -1;

    private BasicConfirmDialog(Context context) {
        super(context);
    }

    public static BasicConfirmDialog create(Context context, CharSequence title,
            CharSequence positiveText, DialogInterface.OnClickListener positiveListener,
            CharSequence negativeText, DialogInterface.OnClickListener negativeListener) {
        BasicConfirmDialog dialog = new BasicConfirmDialog(context);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
        dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
        return dialog;
    }

    public void setDefaultSelection(int index) {
        mDefaultSelection = index;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Button button = null;
        if (mDefaultSelection == 0) {
            button = getButton(BUTTON_POSITIVE);
        } else if (mDefaultSelection == 1) {
            button = getButton(BUTTON_NEGATIVE);
        }
        if (button != null) {
            button.setFocusable(true);
            button.requestFocus();
        }
    }
}
