package com.lge.leap.app;

import android.app.ProgressDialog;
import android.content.Context;

import java.text.NumberFormat;

/**
 * Stand-in for the LG UI library's BasicProgressDialog (com.lge.leap.app): the platform
 * ProgressDialog, whose bar can show the done count alone instead of count and percentage.
 */
public class BasicProgressDialog extends ProgressDialog {
    /** The bar shows "done/total" and no percentage. */
    private static final int INFO_TYPE_COUNT = 1;

    public BasicProgressDialog(Context context) {
        super(context);
    }

    /**
     * Chooses what the bar reports: INFO_TYPE_COUNT the count alone, any other type the count
     * and the percentage.
     */
    public void setInfoType(int type) {
        if (type == INFO_TYPE_COUNT) {
            setProgressNumberFormat("%1d/%2d");
            setProgressPercentFormat(null);
        } else {
            setProgressNumberFormat("%1d/%2d");
            setProgressPercentFormat(NumberFormat.getPercentInstance());
        }
    }

    public static BasicProgressDialog show(Context context, CharSequence title,
            CharSequence message, boolean indeterminate, boolean cancelable) {
        BasicProgressDialog dialog = new BasicProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
