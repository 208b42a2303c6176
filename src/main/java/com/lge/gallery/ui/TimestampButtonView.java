/*
 * Text-only tab button for one date format (year, month or day), drawn on the GL canvas with an
 * underline when selected. The constructor builds the label textures and fixes the button's width
 * and height, which getWidth and getHeight report instead of the laid-out size. render draws the
 * underline, the hover frame and the centred label.
 */
package com.lge.gallery.ui;

import android.app.Activity;
import android.content.res.Resources;

import com.lge.gallery.R;
import com.lge.gallery.util.TimestampConstants;

public class TimestampButtonView extends ButtonView {

    private int mHeight;
    private int mWidth;
    private int mTabPadding;
    /**
     * Fixed at construction; nothing in this class changes it afterwards.
     */
    private boolean mIsSelected;
    private TimestampConstants.DateFormat mDateFormat;
    private Activity mActivity;
    private int mLineHeight;
    private int mTabColor;
    private StringTexture mSelectedString;
    private StringTexture mNormalString;

    public TimestampButtonView(Activity activity, boolean isSelected,
            TimestampConstants.DateFormat dateFormat, int maxWidth) {
        super(activity, R.drawable.empty, R.drawable.empty);
        mDateFormat = dateFormat;
        mActivity = activity;
        mIsSelected = isSelected;
        Resources r = activity.getResources();
        mTabPadding = r.getDimensionPixelSize(R.dimen.timestamp_view_tab_padding);
        int textpadding = r.getDimensionPixelSize(R.dimen.timestamp_view_change_button_text_padding);
        int maxButtonWidth = r
                .getDimensionPixelSize(R.dimen.timestamp_view_tab_max_width);
        // Text may be as wide as the larger of the tab maximum and the caller's maxWidth, minus
        // padding on both sides.
        int width = Math.max(maxButtonWidth, maxWidth) - textpadding * 2;
        int font = r.getDimensionPixelSize(R.dimen.timestamp_view_change_button_text_font_size);
        int minButtonWidth = r
                .getDimensionPixelSize(R.dimen.timestamp_view_tab_min_width);
        String string = getString();
        mHeight = r.getDimensionPixelSize(R.dimen.timestamp_label_height);
        mLineHeight = r.getDimensionPixelSize(
                R.dimen.timestamp_view_tab_height);
        mTabColor = r.getColor(R.color.timestamp_view_change_button_select);

        mSelectedString = StringTexture.newInstance(string, font,
                r.getColor(R.color.timestamp_view_change_button_select),
                width, true, true);
        // A selected button reuses the selected texture for its normal state; otherwise a second
        // texture is built in the normal colour.
        mNormalString = isSelected ? mSelectedString
                : StringTexture.newInstance(string, font,
                        r.getColor(R.color.timestamp_view_change_button_normal),
                        width, false, true);
        // Width is the label plus both paddings but no less than the minimum tab width; e.g. label
        // 80, padding 12 and minimum 120 give max(120, 104) = 120.
        mWidth = Math.max(minButtonWidth, mSelectedString.getWidth() + textpadding * 2);
    }

    /**
     * Any format other than YEAR or MONTH falls through to the day label.
     */
    private String getString() {
        return mDateFormat == TimestampConstants.DateFormat.YEAR ? mActivity.getResources().getString(
                R.string.sp_year_SHORT)
                : mDateFormat == TimestampConstants.DateFormat.MONTH ? mActivity.getResources().getString(
                        R.string.month_view) : mActivity.getResources()
                        .getString(R.string.day_view);
    }

    protected StringTexture getCurrentStringTexture() {
        return mIsSelected ? mSelectedString : mNormalString;
    }

    @Override
    protected void render(GLCanvas canvas) {
        int width = mWidth;
        int height = mHeight;
        int tabLineHeight = mLineHeight;
        int tabPadding = mTabPadding;
        if (mIsSelected) {
            // The underline sits one line height above the bottom edge and is inset by the tab
            // padding on each side.
            canvas.fillRect(tabPadding, height - tabLineHeight * 2,
                    width - tabPadding * 2, tabLineHeight, mTabColor);
        }

        if (mHoverFocus) {
            int padding = mHoverFramePadding;
            // The hover frame extends past the button by mHoverFramePadding on every side.
            mHoverFrame.draw(canvas, 0 - padding,
                    0 - padding, width + padding * 2, height + padding * 2);
        }

        StringTexture string = getCurrentStringTexture();
        if (string != null) {
            int x = (width - string.getWidth()) / 2;
            int y = (height - string.getHeight()) / 2;
            string.draw(canvas, x, y);
        }
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    /**
     * Clears hover focus so the frame is not drawn on the next render.
     */
    public void pause() {
        mHoverFocus = false;
    }
}
