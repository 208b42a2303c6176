package com.lge.leap.app;

import android.app.Activity;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the LG UI library's BasicToastDialog (com.lge.leap.app): a toast whose message
 * may carry an icon before it.
 */
public class BasicToastDialog {
    public static final int ICON_WARNING = 1;

    private final Toast mToast;

    private BasicToastDialog(Toast toast) {
        mToast = toast;
    }

    public static BasicToastDialog makeText(Activity activity, int resId, int icon, int duration) {
        Toast toast = new Toast(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        if (icon == ICON_WARNING) {
            ImageView iconView = new ImageView(activity);
            iconView.setImageResource(android.R.drawable.ic_dialog_alert);
            layout.addView(iconView);
        }
        TextView text = new TextView(activity);
        text.setText(resId);
        layout.addView(text);
        toast.setView(layout);
        toast.setDuration(duration);
        return new BasicToastDialog(toast);
    }

    public void show() {
        mToast.show();
    }
}
