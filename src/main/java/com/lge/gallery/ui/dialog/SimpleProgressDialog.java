/*
 * Builds its content in code: a row with an indeterminate spinner and the message, and a panel
 * with a horizontal bar over a percentage and a "progress/max" count. setProgressStyle only
 * toggles the spinner and the bar panel, so the message text stays visible in both styles. setMax
 * and setProgress store their value and call updateProgressViews, which pushes max and progress
 * into the bar and both texts. All of this can run while the dialog is showing.
 */
package com.lge.gallery.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

/**
 * A progress dialog whose style can change while it is shown: a spinner while the amount of work
 * is unknown (STYLE_SPINNER), a bar with the percentage and count once it is known
 * (STYLE_HORIZONTAL).
 */
public class SimpleProgressDialog extends AlertDialog {
    public static final int STYLE_SPINNER = 0;
    public static final int STYLE_HORIZONTAL = 1;

    private final ProgressBar mSpinner;
    private final ProgressBar mBar;
    private final TextView mMessageView;
    private final TextView mPercentView;
    private final TextView mNumberView;
    private final View mHorizontalPanel;
    /**
     * Formats a fraction as a locale percentage, for example 0.25 as 25%.
     */
    private final NumberFormat mPercentFormat = NumberFormat.getPercentInstance();

    /**
     * Until set, the dialog shows 0 of 100.
     */
    private int mMax = 100;
    private int mProgress = 0;

    public SimpleProgressDialog(Context context) {
        super(context);
        // Converts 16 dp to pixels; a density of 2.0 gives 32.
        final int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        LinearLayout spinnerRow = new LinearLayout(context);
        spinnerRow.setOrientation(LinearLayout.HORIZONTAL);
        mSpinner = new ProgressBar(context);
        mSpinner.setIndeterminate(true);
        spinnerRow.addView(mSpinner);
        mMessageView = new TextView(context);
        mMessageView.setPadding(padding, 0, 0, 0);
        // A width of 0 with weight 1 lets the message take all the space right of the spinner.
        spinnerRow.addView(mMessageView, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        content.addView(spinnerRow);

        LinearLayout horizontal = new LinearLayout(context);
        horizontal.setOrientation(LinearLayout.VERTICAL);
        mBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        horizontal.addView(mBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout numbers = new LinearLayout(context);
        numbers.setOrientation(LinearLayout.HORIZONTAL);
        mPercentView = new TextView(context);
        // The percentage takes the spare width, which pushes the count to the end of the row.
        numbers.addView(mPercentView, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        mNumberView = new TextView(context);
        numbers.addView(mNumberView);
        horizontal.addView(numbers);
        mHorizontalPanel = horizontal;
        content.addView(horizontal);

        setView(content);
        // Starts in spinner style, then fills the texts with 0% and 0/100 from the defaults.
        setProgressStyle(STYLE_SPINNER);
        updateProgressViews();
    }

    /**
     * STYLE_SPINNER or STYLE_HORIZONTAL; takes effect at once, also on a shown dialog.
     */
    public void setProgressStyle(int style) {
        // Any value other than STYLE_HORIZONTAL gives the spinner style.
        final boolean horizontal = (style == STYLE_HORIZONTAL);
        mSpinner.setVisibility(horizontal ? View.GONE : View.VISIBLE);
        mHorizontalPanel.setVisibility(horizontal ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMessage(CharSequence message) {
        // The message goes to this dialog's own text view, beside the spinner, not to the alert's
        // message area.
        mMessageView.setText(message);
    }

    /**
     * The value is not checked; a max of 0 or below makes the percentage 0.
     */
    public void setMax(int max) {
        mMax = max;
        updateProgressViews();
    }

    public int getMax() {
        return mMax;
    }

    public void setProgress(int value) {
        // The value is stored as given, so the count text shows it raw, such as 150/100.
        mProgress = value;
        updateProgressViews();
    }

    public int getProgress() {
        return mProgress;
    }

    private void updateProgressViews() {
        mBar.setMax(mMax);
        mBar.setProgress(mProgress);
        // 30 of 120 gives 0.25, shown as 25%; a max of 0 shows 0% instead of dividing by zero.
        final double percent = (mMax > 0) ? (double) mProgress / mMax : 0;
        mPercentView.setText(mPercentFormat.format(percent));
        mNumberView.setText(mProgress + "/" + mMax);
    }
}
