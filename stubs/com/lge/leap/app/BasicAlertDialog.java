/*
 * Builder gathers a title, up to three button texts with listeners (slot 0 positive, 1 negative, 2
 * neutral, following BUTTONS), a cancelable flag, and either an item list or a custom view; items
 * win when both are set, and create() copies all of this into a new dialog. Buttons are added
 * without a framework listener. onStart then replaces each shown button's click handler, so
 * handled() runs the stored listener and then dismisses according to mDismissAfterHandled. Item
 * taps dismiss according to setItems' own flag instead.
 */
package com.lge.leap.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

/**
 * Stand-in for the LG UI library's BasicAlertDialog (com.lge.leap.app): an AlertDialog built by
 * its Builder. A button or list item runs its listener and then closes the dialog, unless
 * setDismissDialogAfterHandled(false) leaves closing to the listener.
 */
public class BasicAlertDialog extends AlertDialog {
    private static final int[] BUTTONS = {
            BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL
    };

    private final DialogInterface.OnClickListener[] mButtonListeners =
            new DialogInterface.OnClickListener[BUTTONS.length];
    private boolean mDismissAfterHandled = true;

    protected BasicAlertDialog(Context context) {
        super(context);
    }

    public void setDismissDialogAfterHandled(boolean dismiss) {
        mDismissAfterHandled = dismiss;
    }

    private void putButton(int index, CharSequence text, DialogInterface.OnClickListener listener) {
        mButtonListeners[index] = listener;
        // The listener is run by the click handler installed in onStart.
        setButton(BUTTONS[index], text, (DialogInterface.OnClickListener) null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (int i = 0; i < BUTTONS.length; i++) {
            final int which = BUTTONS[i];
            final DialogInterface.OnClickListener listener = mButtonListeners[i];
            Button button = getButton(which);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handled(listener, which);
                    }
                });
            }
        }
    }

    private void handled(DialogInterface.OnClickListener listener, int which) {
        if (listener != null) {
            listener.onClick(this, which);
        }
        if (mDismissAfterHandled) {
            dismiss();
        }
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private View mView;
        private boolean mCancelable = true;
        private final CharSequence[] mButtonTexts = new CharSequence[BUTTONS.length];
        private final DialogInterface.OnClickListener[] mButtonListeners =
                new DialogInterface.OnClickListener[BUTTONS.length];
        private CharSequence[] mItems;
        private DialogInterface.OnClickListener mItemsListener;
        private boolean mDismissAfterItemHandled;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleId) {
            mTitle = mContext.getText(titleId);
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(2, textId, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(1, textId, listener);
        }

        private Builder setButton(int index, int textId, DialogInterface.OnClickListener listener) {
            mButtonTexts[index] = mContext.getText(textId);
            mButtonListeners[index] = listener;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * A list of items; a tap runs the listener with the item's index, and closes the dialog
         * when dismissAfterHandled is true.
         */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener,
                boolean dismissAfterHandled) {
            mItems = items;
            mItemsListener = listener;
            mDismissAfterItemHandled = dismissAfterHandled;
            return this;
        }

        public BasicAlertDialog create() {
            final BasicAlertDialog dialog = new BasicAlertDialog(mContext);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            for (int i = 0; i < BUTTONS.length; i++) {
                if (mButtonTexts[i] != null) {
                    dialog.putButton(i, mButtonTexts[i], mButtonListeners[i]);
                }
            }
            if (mItems != null) {
                ListView list = new ListView(mContext);
                list.setAdapter(new ArrayAdapter<CharSequence>(mContext,
                        android.R.layout.simple_list_item_1, mItems));
                final DialogInterface.OnClickListener listener = mItemsListener;
                final boolean dismiss = mDismissAfterItemHandled;
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        if (listener != null) {
                            listener.onClick(dialog, position);
                        }
                        if (dismiss) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setView(list);
            } else if (mView != null) {
                dialog.setView(mView);
            }
            dialog.setCancelable(mCancelable);
            return dialog;
        }
    }
}
