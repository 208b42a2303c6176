/*
 * On the first show, builds a dialog holding two image buttons and a Cancel button, then forwards
 * clicks, cancels and dismisses to the listener. The left button shows the rotate icon mirrored
 * and the right one shows it plain. Later show calls reuse the same dialog, and dismiss does
 * nothing before the first show.
 */
package com.lge.gallery.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lge.gallery.R;

/**
 * Popup with a rotate-left and a rotate-right button. It stays open, so a photo can be turned
 * several times, until it is cancelled or dismissed.
 */
public class RotateMenuPopup {

    public interface OnItemSelectedListener {
        void onRotateLeft();

        void onRotateRight();

        void onCancel();

        void onDismiss();
    }

    private final Context mContext;
    private final OnItemSelectedListener mListener;
    private AlertDialog mDialog;

    public RotateMenuPopup(Context context, OnItemSelectedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void show() {
        // Created only once, so later shows reuse one dialog and its listeners.
        if (mDialog == null) {
            mDialog = createDialog();
        }
        mDialog.show();
    }

    public void dismiss() {
        // Null until the first show, when there is no dialog to close yet.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private AlertDialog createDialog() {
        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setGravity(Gravity.CENTER);
        buttons.addView(createButton(true));
        buttons.addView(createButton(false));

        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.rotate)
                .setView(buttons)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The back key or a touch outside cancels the dialog, and the platform then dismisses it,
        // so onCancel is followed by onDismiss.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                mListener.onCancel();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                mListener.onDismiss();
            }
        });
        return dialog;
    }

    /**
     * The platform rotate icon turns clockwise; mirrored, it stands for rotating left.
     */
    private ImageButton createButton(final boolean left) {
        ImageButton button = new ImageButton(mContext);
        button.setImageResource(android.R.drawable.ic_menu_rotate);
        if (left) {
            button.setScaleX(-1f);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button captures its own left value, so a click reports only that button's
                // direction.
                if (left) {
                    mListener.onRotateLeft();
                } else {
                    mListener.onRotateRight();
                }
            }
        });
        return button;
    }
}
