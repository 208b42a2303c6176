/*
 * Row of three tab buttons that switches the timestamp grid between day, month and year formats.
 * The constructor creates the buttons in day, month, year order, each limited to the width still
 * left after the earlier ones. It records their total plus a reserved title area as the minimum
 * width. Pressing a button calls the DateFormatChangedListener only when its format differs from
 * the one the view was built with, and hovering announces the format through the talkback helper.
 * onLayout places the buttons from the trailing edge inward, mirrors them for right-to-left
 * languages, and shifts them when the view is narrower than its minimum.
 */
package com.lge.gallery.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.MotionEvent;

import com.lge.gallery.R;
import com.lge.gallery.app.TalkBackHelper;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.sys.LanguageHelper;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.TimestampConstants;

public class TimestampChangeDateFormatView extends GLView {
    private static final String TAG = "TimestampChangeDateFormatView";

    private GalleryActivity mActivity;
    private int mButtonOffset;
    /**
     * Format current when the view was built; presses on this format are ignored.
     */
    private TimestampConstants.DateFormat mDateFormat;
    private int mButtonsWidth;
    /**
     * Total button width plus the reserved title width; below this, buttonLayout measures from
     * this width instead of the view width.
     */
    private int mMinimumWidth;
    private boolean mR2L;
    private DateFormatChangedListener mDateFormatChangedListener;
    private TimestampButtonView mGotoYearButton;
    private TimestampButtonView mGotoMonthButton;
    private TimestampButtonView mGotoDayButton;
    private TalkBackHelper mTalkBackHelper;

    public TimestampChangeDateFormatView(GalleryActivity activity,
            TimestampConstants.DateFormat dateFormat) {
        mActivity = activity;
        mDateFormat = dateFormat;
        mTalkBackHelper = activity.getTalkBackHelper();
        Resources r = activity.getResources();
        mButtonOffset = r.getDimensionPixelSize(R.dimen.timestamp_view_change_button_offset);
        mR2L = LanguageHelper
                .getLanguageDirection() == 2;
        // Space kept for the date title: its maximum width plus a label margin on each side.
        int reservedWidth = getReservedWidth(r);
        int maxWidth = TimestampConstants.getDisplayWidth(true)
                - reservedWidth;
        Activity act = mActivity.getActivity();
        mButtonsWidth = mButtonOffset;
        // Day gets maxWidth; month and year each get maxWidth minus the offset and the widths of
        // the buttons already made.
        mGotoDayButton = createButton(act, dateFormat,
                TimestampConstants.DateFormat.DAY,
                maxWidth);
        addComponent(mGotoDayButton);
        mButtonsWidth += mGotoDayButton.getWidth();
        mGotoMonthButton = createButton(act, dateFormat,
                TimestampConstants.DateFormat.MONTH,
                maxWidth - mButtonsWidth);
        addComponent(mGotoMonthButton);
        mButtonsWidth += mGotoMonthButton.getWidth();
        mGotoYearButton = createButton(act, dateFormat,
                TimestampConstants.DateFormat.YEAR,
                maxWidth - mButtonsWidth);
        addComponent(mGotoYearButton);
        mButtonsWidth += mGotoYearButton.getWidth();
        mMinimumWidth = mButtonsWidth + reservedWidth;

    }

    private int getReservedWidth(Resources r) {
        Config.Timestamp config = Config.Timestamp.get((Context) mActivity);
        AlbumLabelMaker.LabelSpec spec = config.labelSpec;
        return r.getDimensionPixelSize(R.dimen.timestamp_title_max_width)
                + spec.leftMargin * 2;
    }

    private TimestampButtonView createButton(Activity activity,
            TimestampConstants.DateFormat currdateFomrat,
            TimestampConstants.DateFormat dataFormat, int maxWidth) {
        TimestampButtonView buttonView = new TimestampButtonView(activity,
                currdateFomrat == dataFormat, dataFormat, maxWidth);
        // Each button gets its own listener bound to its format.
        buttonView.setListener(new buttonListener(dataFormat));
        return buttonView;
    }

    private void callDateFormatChangedListener(TimestampConstants.DateFormat dateFormat) {
        // Re-selecting the current format does nothing.
        if (mDateFormatChangedListener != null && mDateFormat != dateFormat) {
            mDateFormatChangedListener.onDateFormatChanged(dateFormat, 0);
        }
    }

    private void requestTalkback(TimestampConstants.DateFormat dateFormat) {
        String toString;
        if (dateFormat == TimestampConstants.DateFormat.YEAR) {
            toString = mActivity.getResources().getString(R.string.sp_talkback_view_by_year);
        } else if (dateFormat == TimestampConstants.DateFormat.MONTH) {
            toString = mActivity.getResources().getString(R.string.sp_talkback_view_by_month);
        } else {
            toString = mActivity.getResources().getString(R.string.sp_talkback_view_by_date);
        }
        mTalkBackHelper.requestTalkBack(toString, 1);
    }

    private class buttonListener implements ButtonView.Listener {
        /**
         * Shadows the outer mDateFormat: this is the button's own format, not the current one.
         */
        protected TimestampConstants.DateFormat mDateFormat;

        public buttonListener(TimestampConstants.DateFormat dateFormat) {
            mDateFormat = dateFormat;
        }

        @Override
        public boolean onButtonSelected(ButtonView v) {
            callDateFormatChangedListener(mDateFormat);
            return true;
        }

        @Override
        public void onButtonHovered(ButtonView v) {
            requestTalkback(mDateFormat);
        }
    }

    @Override
    protected boolean dispatchTouchEvent(MotionEvent event) {
        // A down event during a running gallery operation is consumed, so no button press can
        // start.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && GalleryUtils.isDoingOperation()) {
            Log.i(TAG, "isDoingOperation and skip down event");
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changeSize, int left, int top, int right,
            int bottom) {
        super.onLayout(changeSize, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();

        // rightX is the distance from the trailing edge; each call returns the button's width, so
        // the next button sits just past it.
        int rightX = mButtonOffset;
        rightX += buttonLayout(mGotoDayButton, rightX, 0, width, height, mR2L);
        rightX += buttonLayout(mGotoMonthButton, rightX, 0, width, height, mR2L);
        rightX += buttonLayout(mGotoYearButton, rightX, 0, width, height, mR2L);
    }

    private int buttonLayout(ButtonView button, int x, int y, int w, int h,
            boolean r2l) {
        if (button == null)
            return 0;
        int buttonWidth = button.getWidth();
        int buttonHeight = button.getHeight();
        // When the view is narrower than mMinimumWidth, positions are computed against
        // mMinimumWidth so the spacing is kept and part of the row falls outside the view.
        if (w < mMinimumWidth) {
            if (r2l)
                x = x - mMinimumWidth + w;
            else
                x = mMinimumWidth - x - buttonWidth;
        } else if (!r2l) {
            // Left-to-right example: width 1080, offset 16 and day width 120 put day at x = 1080 -
            // 16 - 120 = 944. Right-to-left with enough room keeps x as the distance from the left
            // edge.
            x = w - x - buttonWidth;
        }
        // Buttons are centred vertically in the bar.
        y += (h - buttonHeight) / 2;
        button.layout(x, y, x + buttonWidth, y + buttonHeight);
        return buttonWidth;
    }

    public void setDateFormatChangedListener(DateFormatChangedListener listener) {
        mDateFormatChangedListener = listener;
    }

    /**
     * Clears hover state on all three buttons.
     */
    public void pause() {
        mGotoDayButton.pause();
        mGotoMonthButton.pause();
        mGotoYearButton.pause();
    }
}
