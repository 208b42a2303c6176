package com.lge.gallery.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Builds the content views of the themed dialogs: the frame, text inputs, drop-downs, a progress
 * view and the rows of an app chooser.
 */
public class ThemeDialogHelper {
    private static final int PADDING_DP = 16;
    private static final int ICON_DP = 40;

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private static LinearLayout createVerticalLayout(Context context) {
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final int padding = dp(context, PADDING_DP);
        layout.setPadding(padding, padding, padding, 0);
        return layout;
    }

    /**
     * An empty vertical frame for a dialog's content; the add* calls append to it.
     */
    public static ViewGroup inflateFrame(Context context) {
        return createVerticalLayout(context);
    }

    /**
     * A scrolling frame: a ScrollView holding a vertical layout whose id is android.R.id.content.
     */
    public static View inflateFrame2(Context context) {
        final ScrollView scroll = new ScrollView(context);
        final LinearLayout layout = createVerticalLayout(context);
        layout.setId(android.R.id.content);
        scroll.addView(layout, new ScrollView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return scroll;
    }

    /**
     * A progress view for the frame (not added to it): a message (android.R.id.message), a bar
     * (android.R.id.progress) and a text under it (android.R.id.text1).
     */
    public static View inflateProgressView(ViewGroup parent) {
        final Context context = parent.getContext();
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        final TextView message = new TextView(context);
        message.setId(android.R.id.message);
        layout.addView(message);

        final ProgressBar bar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        bar.setId(android.R.id.progress);
        layout.addView(bar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final TextView text = new TextView(context);
        text.setId(android.R.id.text1);
        text.setGravity(Gravity.END);
        layout.addView(text, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public static EditText addTextInput(ViewGroup parent) {
        return addTextInput(parent, 0, true, true);
    }

    /**
     * Appends a text input to the frame, under a label when labelResId is not 0.
     */
    public static EditText addTextInput(ViewGroup parent, int labelResId, boolean singleLine,
            boolean requestFocus) {
        final Context context = parent.getContext();
        addLabel(parent, labelResId);
        final EditText input = new EditText(context);
        input.setSingleLine(singleLine);
        if (singleLine) {
            input.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        parent.addView(input, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (requestFocus) {
            input.requestFocus();
        }
        return input;
    }

    /**
     * Appends a drop-down to the frame, under a label when labelResId is not 0.
     */
    public static Spinner addDropDown(ViewGroup parent, int labelResId, boolean enabled) {
        final Context context = parent.getContext();
        addLabel(parent, labelResId);
        final Spinner spinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        spinner.setEnabled(enabled);
        parent.addView(spinner, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return spinner;
    }

    private static void addLabel(ViewGroup parent, int labelResId) {
        if (labelResId != 0) {
            final TextView label = new TextView(parent.getContext());
            label.setText(labelResId);
            parent.addView(label);
        }
    }

    /**
     * A row of an app chooser list: the app's icon (android.R.id.icon) and label
     * (android.R.id.text1); convertView is reused when it is such a row.
     */
    public static View getResolverItemWithIcon(View convertView, ViewGroup parent,
            CharSequence label, Drawable icon) {
        final Context context = parent.getContext();
        View row = convertView;
        if (row == null || row.findViewById(android.R.id.icon) == null
                || row.findViewById(android.R.id.text1) == null) {
            final LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            final int padding = dp(context, PADDING_DP);
            layout.setPadding(padding, padding / 2, padding, padding / 2);

            final ImageView iconView = new ImageView(context);
            iconView.setId(android.R.id.icon);
            final int size = dp(context, ICON_DP);
            layout.addView(iconView, new LinearLayout.LayoutParams(size, size));

            final TextView text = new TextView(context);
            text.setId(android.R.id.text1);
            text.setPadding(padding, 0, 0, 0);
            layout.addView(text, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row = layout;
        }
        ((ImageView) row.findViewById(android.R.id.icon)).setImageDrawable(icon);
        ((TextView) row.findViewById(android.R.id.text1)).setText(label);
        return row;
    }
}
