/*
 * Formats dates for display. For the default language "ar" and exactly one of two flag
 * combinations, it builds the text from the device's short date pattern instead of DateUtils. The
 * month-and-year case reduces that pattern to "MM" and "yyyy" in the pattern's own order, joined
 * by the pattern's separator.
 */
package com.lge.gallery.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GalleryDateUtils {
    public static String formatDateTime(Context context, long millis,
            int flags) {
        // Flags must match the combination exactly, so any extra flag bit takes the DateUtils path
        // even in Arabic.
        if (flags == (DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL)) {
            String language = Locale.getDefault().getLanguage();
            if ("ar".equals(language)) {
                // The result is returned as is, even when getDateString yields null for a pattern
                // without month, day or year letters.
                String dateStr = getDateString(context, millis, language, false);
                return dateStr;
            }
        } else if (flags == (DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_ALL)) {
            String language = Locale.getDefault().getLanguage();
            if ("ar".equals(language)) {
                String retValue = getDateString(context, millis, language, true);
                return retValue;
            }
        }

        return DateUtils.formatDateTime(context, millis, flags);
    }

    private static String getDateString(Context context, long millis,
            String language, boolean hideDay) {

        String retValue = null;
        DateFormat df;
        df = android.text.format.DateFormat.getDateFormat(context);
        // The cast assumes that the platform's short date format is a SimpleDateFormat, since its
        // pattern text is needed.
        SimpleDateFormat simple = (SimpleDateFormat) df;

        String pattern = simple.toPattern();

        String dateSeperator = getDateSeperator(pattern);

        int month = pattern.indexOf('M');

        int day = pattern.indexOf('d');

        int year = pattern.indexOf('y');

        // All three letters must appear in the pattern; if any is missing, the method returns
        // null.
        if ((month >= 0) && (day >= 0) && (year >= 0)) {

            if (hideDay) {
                // For the pattern "dd/MM/yyyy", the separator is "/" and M (index 3) comes before
                // y (index 6), so the format becomes "MM/yyyy".
                retValue = getMonthYear(language, dateSeperator, month, year);

                DateFormat finalformat = new SimpleDateFormat(retValue);
                retValue = finalformat.format(new Date(millis));

            } else {
                retValue = android.text.format.DateFormat.getDateFormat(
                        context).format(millis);
            }
        } else {
            retValue = null;
        }
        return retValue;
    }

    private static String getDateSeperator(String pattern) {

        String dateSeperator = "";

        // The checks run in a fixed priority: "." wins over "-" and "-" over "/"; with none
        // present, the month and year are joined with no separator.
        if (pattern.contains(".")) {
            dateSeperator = ".";
        } else if (pattern.contains("-")) {
            dateSeperator = "-";
        } else if (pattern.contains("/")) {
            dateSeperator = "/";
        }
        return dateSeperator;
    }

    private static String getMonthYear(String language, String dateSeperator,
            int month, int year) {
        String template = "%s" + dateSeperator + "%s";
        String retValue = null;

        // The indices are the first positions of M and y in the source pattern, so the output
        // keeps that pattern's month-year order.
        if (month < year) {

            retValue = String.format(template, "MM", "yyyy");
        } else {
            retValue = String.format(template, "yyyy", "MM");
        }

        return retValue;
    }
}
