/*
 * Holds an ordered list of SmallItem entries and builds a date caption from their timestamps.
 * generateCaption finds the earliest and latest non-zero dateInMs and picks one of three forms: a
 * single date, a month-day range with the year, or a range of years. For the month-day range,
 * getMonthDayType reads the field order and padding from the given DateFormat's localized pattern.
 * getMonthDayRange then fills a string resource to match.
 */
package com.lge.gallery.data;

import android.content.Context;

import com.lge.gallery.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

class Cluster {
    private static final String TAG = "Cluster";

    /**
     * Items stay in insertion order, and getItems returns this list itself rather than a copy.
     */
    private ArrayList<SmallItem> mItems = new ArrayList<SmallItem>();

    public Cluster() {
    }

    public void addItem(SmallItem item) {
        mItems.add(item);
    }

    public int size() {
        return mItems.size();
    }

    /**
     * Returns null for an empty cluster.
     */
    public SmallItem getLastItem() {
        int n = mItems.size();
        return n == 0 ? null : mItems.get(n - 1);
    }

    public ArrayList<SmallItem> getItems() {
        return mItems;
    }

    /**
     * A pattern that contains "MM" is treated as the long, zero-padded form.
     */
    private static final String CHECK_DATE_SHORT = "MM";

    private static final String MMDDYY_FORMAT = "MMddyy";
    private static final String MONTH = "MM";
    private static final String DAY = "dd";
    private static final String MONTH_SHORT = "M";
    private static final String DAY_SHORT = "d";
    /**
     * These are the type codes returned by getMonthDayType. Even values put the month first, and
     * the SHORT variants use unpadded numbers.
     */
    private static final int MONTH_DAY = 2;
    private static final int MONTH_DAY_SHORT = 0;
    private static final int DAY_MONTH = 3;
    private static final int DAY_MONTH_SHORT = 1;

    /**
     * df must be a SimpleDateFormat because it is cast. The method compares the first 'M' and the
     * first 'd' in the localized pattern: "dd/MM/yyyy" has d at 0 and M at 3 and contains "MM", so
     * it gives DAY_MONTH, while "M/d/yy" gives MONTH_DAY_SHORT. A pattern lacking either letter
     * falls back to MONTH_DAY_SHORT.
     */
    private int getMonthDayType(DateFormat df) {
        int type = MONTH_DAY_SHORT;

        String myMDFormat = ((SimpleDateFormat) df).toLocalizedPattern();
        int monthIndex = myMDFormat.indexOf('M');
        int dayIndex = myMDFormat.indexOf('d');
        boolean isLongFormat = myMDFormat.contains(CHECK_DATE_SHORT);

        if (monthIndex >= 0 && dayIndex >= 0) {
            if (isLongFormat) {
                if (monthIndex < dayIndex) {
                    type = MONTH_DAY;
                } else {
                    type = DAY_MONTH;
                }
            } else {
                if (monthIndex < dayIndex) {
                    type = MONTH_DAY_SHORT;
                } else {
                    type = DAY_MONTH_SHORT;
                }
            }
        }

        return type;
    }

    private String getMonthDayRange(Context context, DateFormat df, long minDateInMs, long maxDateInMs) {
        String startDate;
        String endDate;
        String month;
        String day;
        int monthDayType = getMonthDayType(df);

        // Every branch fills the same resource template. Day-first types pass the day and then the
        // month, and month-first types pass the month and then the day.
        switch (monthDayType) {
            case DAY_MONTH_SHORT:
                // The short forms go through parseInt and %d, so the numbers stay unpadded, for
                // example 5 rather than 05.
                month = String.format("%d", Integer.parseInt(
                            android.text.format.DateFormat.format(MONTH_SHORT, minDateInMs).toString()));
                day = String.format("%d", Integer.parseInt(
                            android.text.format.DateFormat.format(DAY_SHORT, minDateInMs).toString()));
                startDate = String.format(context.getString(
                            R.string.sp_time_clustering_month_day_NORMAL), day, month);

                month = String.format("%d", Integer.parseInt(
                            android.text.format.DateFormat.format(MONTH_SHORT, maxDateInMs).toString()));
                day = String.format("%d", Integer.parseInt(
                            android.text.format.DateFormat.format(DAY_SHORT, maxDateInMs).toString()));
                endDate = String.format(context.getString(
                            R.string.sp_time_clustering_month_day_NORMAL), day, month);
                break;
            case DAY_MONTH:
                // The long forms pad each number to two digits with %02d.
                month = String.format("%02d", Integer.parseInt(
                            android.text.format.DateFormat.format(MONTH, minDateInMs).toString()));
                day = String.format("%02d", Integer.parseInt(
                            android.text.format.DateFormat.format(DAY, minDateInMs).toString()));
                startDate = String.format(context.getString(
                            R.string.sp_time_clustering_month_day_NORMAL), day, month);

                month = String.format("%02d", Integer.parseInt(
                            android.text.format.DateFormat.format(MONTH, maxDateInMs).toString()));
                day = String.format("%02d", Integer.parseInt(
                            android.text.format.DateFormat.format(DAY, maxDateInMs).toString()));
                endDate = String.format(context.getString(
                            R.string.sp_time_clustering_month_day_NORMAL), day, month);
                break;
            case MONTH_DAY:
                month = String.format("%02d", Integer.parseInt(
                            android.text.format.DateFormat.format(MONTH, minDateInMs).toString()));
                day = String.format("%02d", Integer.parseInt(
                            android.text.format.DateFormat.format(DAY, minDateInMs).toString()));
                startDate = String.format(context.getString(
                            R.string.sp_time_clustering_month_day_NORMAL), month, day);

                month = String.format("%02d", Integer.parseInt(
                            android.text.format.DateFormat.format(MONTH, maxDateInMs).toString()));
                day = String.format("%02d", Integer.parseInt(
                            android.text.format.DateFormat.format(DAY, maxDateInMs).toString()));
                endDate = String.format(context.getString(
                            R.string.sp_time_clustering_month_day_NORMAL), month, day);
                break;
            case MONTH_DAY_SHORT:
            default:
                month = String.format("%d", Integer.parseInt(
                            android.text.format.DateFormat.format(MONTH_SHORT, minDateInMs).toString()));
                day = String.format("%d", Integer.parseInt(
                            android.text.format.DateFormat.format(DAY_SHORT, minDateInMs).toString()));
                startDate = String.format(context.getString(
                            R.string.sp_time_clustering_month_day_NORMAL), month, day);

                month = String.format("%d", Integer.parseInt(
                            android.text.format.DateFormat.format(MONTH_SHORT, maxDateInMs).toString()));
                day = String.format("%d", Integer.parseInt(
                            android.text.format.DateFormat.format(DAY_SHORT, maxDateInMs).toString()));
                endDate = String.format(context.getString(
                            R.string.sp_time_clustering_month_day_NORMAL), month, day);
                break;
        }

        // The start and end are joined with an en dash (U+2013).
        String rangeDate = startDate + "\u2013" + endDate;

        return rangeDate;
    }

    public String generateCaption(
            Context context, DateFormat dateFormat, DateFormat dayOfWeekFormat) {
        String caption = "";
        int n = mItems.size();
        long maxDateInMs = 0;
        long minDateInMs = 0;
        String minDate = "";
        String maxDate = "";

        // The first non-zero timestamp seeds both min and max, so an empty cluster or one whose
        // dates are all zero leaves minDateInMs at 0.
        for (int i = 0; i < n; ++i) {
            long dateInMs = mItems.get(i).dateInMs;

            // For some items, dateInMs = 0
            if (dateInMs == 0) {
                continue;
            }

            if (0 == minDateInMs) {
                maxDateInMs = minDateInMs = dateInMs;
            }

            minDateInMs = (minDateInMs > dateInMs) ? dateInMs : minDateInMs;
            maxDateInMs = (maxDateInMs < dateInMs) ? dateInMs : maxDateInMs;
        }

        // With no usable date the caption stays empty.
        if (minDateInMs == 0) {
            return caption;
        }

        // Both ends are formatted as MMddyy so that the same-day and same-year checks become
        // string comparisons. Characters 4 and 5 hold the two-digit year.
        minDate = android.text.format.DateFormat.format(MMDDYY_FORMAT, minDateInMs).toString();
        maxDate = android.text.format.DateFormat.format(MMDDYY_FORMAT, maxDateInMs).toString();

        if (minDate.equals(maxDate)) {
            // When both ends fall on the same day, the caller's dateFormat renders the single
            // date.
            caption = dateFormat.format(minDateInMs);
        } else if (minDate.substring(4, 6).equals(maxDate.substring(4, 6))) {
            // When the two-digit years match, the caption is the month-day range from
            // getMonthDayRange, then ", " and the four-digit year of the earliest item.
            caption = getMonthDayRange(context, dateFormat, minDateInMs, maxDateInMs);
            String sMinDateInMs = String.format("%04d",
                    Integer.parseInt(android.text.format.DateFormat.format("yyyy", minDateInMs).toString()));
            caption += ", " + sMinDateInMs;
        } else {
            // When the years differ, the caption is just the two years, each padded to four digits
            // and joined by an en dash.
            String sMinDateInMs = String.format("%04d",
                    Integer.parseInt(android.text.format.DateFormat.format("yyyy", minDateInMs).toString()));
            String sMaxDateInMs = String.format("%04d",
                    Integer.parseInt(android.text.format.DateFormat.format("yyyy", maxDateInMs).toString()));
            caption = sMinDateInMs + "\u2013" + sMaxDateInMs;
        }

        return caption;
    }
}
