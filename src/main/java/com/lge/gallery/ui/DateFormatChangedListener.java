/*
 * Callback interface for date format changes, with a prepare call and a change call, each given
 * whether a button or a pinch caused it.
 */
package com.lge.gallery.ui;

import com.lge.gallery.util.TimestampConstants;

public interface DateFormatChangedListener {
    public static int CHANGE_BY_BUTTON = 0;
    public static int CHANGE_BY_PINCH = 1;
    public void onDateFormatChanged(TimestampConstants.DateFormat format, int changeBy);
    public void onDateFormatChangePrepared(TimestampConstants.DateFormat format, int changeBy);
    public void invalidate();
}
