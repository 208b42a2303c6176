/*
 * Sorts a timestamp into a relative date bucket (today, yesterday, this week, last week, two to
 * four weeks ago, this month, last month, older) and returns the string resource id that labels
 * that bucket. A lazily created singleton keeps a table of inclusive millisecond ranges, one row
 * per bucket, built by refreshCompareTime from the device's local calendar. The day, week, month
 * and older steps fill the table in that order, because the older range is derived from last
 * month's start. convert rebuilds the table whenever the clock hour has changed since the last
 * build, then tests the buckets in a fixed order, because several ranges overlap.
 */
package com.lge.gallery.util;

import android.util.Log;

import com.lge.gallery.R;

import java.util.Date;
import java.util.GregorianCalendar;

public class DateToIndexConverter {
    
    private static final String TAG = "DateToIndexConverter";
    /**
     * Created on the first getInstance call, so the first range table is built at that moment.
     */
    private static DateToIndexConverter sInstance=null;

    /**
     * Starts true and is not reassigned in this class; with it true, weeks run Sunday to Saturday,
     * otherwise gapToLastWeek shifts the week to start on Monday.
     */
    private boolean isDateSortBySunDayFirst = true;
    
    /**
     * One row per ECompareDate, indexed by getIndex(); column 0 holds the first millisecond of the
     * range and column 1 the last, both inclusive.
     */
    private long[][] mCompareDate;
    private final static int COMPARE_DATE_START_TIME = 0;
    private final static int COMPARE_DATE_END_TIME = 1;

    /**
     * Midnight at the start of the current day, as of the last refresh.
     */
    private Date mToday;
    private Date mFirstDayOfMonth;
    

    /**
     * The clock hour (minutes, seconds and milliseconds zeroed) at which mCompareDate was last
     * built; convert compares the current hour against it.
     */
    private Date mRefreshDate = null;
    
    /**
     * Each constant carries its row in mCompareDate and the string resource shown for it; the
     * indices 0 to 10 are distinct, so the 11 constants fill the 11 table rows.
     */
    public static enum ECompareDate {
        
        COMPARE_DATE_TYPE_NONE              (10,R.string.sp_unknown_NORMAL), 
        COMPARE_DATE_TYPE_TODAY             (9, R.string.txt_today), 
        COMPARE_DATE_TYPE_YESTERDAY         (8, R.string.txt_yesterday), 
        COMPARE_DATE_TYPE_THIS_WEEK         (7, R.string.sp_this_week_NORMAL), 
        COMPARE_DATE_TYPE_LAST_WEEK         (6, R.string.sp_lastweek_NORMAL), 
        COMPARE_DATE_TYPE_2WEEKSAGO         (5, R.string.txt_2_week_ago), 
        COMPARE_DATE_TYPE_3WEEKSAGO         (4, R.string.txt_3_week_ago), 
        COMPARE_DATE_TYPE_4WEEKSAGO         (3, R.string.txt_4_week_ago), 
        COMPARE_DATE_TYPE_THIS_MONTH        (2, R.string.ThisMonth), 
        COMPARE_DATE_TYPE_LAST_MONTH        (1, R.string.txt_last_month), 
        COMPARE_DATE_TYPE_OLDER             (0, R.string.sp_older_NORMAL), ;

        /**
         * Row in mCompareDate; this is not the enum ordinal, which runs in the reverse order.
         */
        private int mIndex = 0;
        private int mResId = 0;
        
        
        ECompareDate(int aIndex,  int aResId) {
            mIndex=aIndex;
            mResId=aResId;
        }

        /**
         * Sizes mCompareDate, so adding a constant also needs a distinct index below this count.
         */
        public static int getTotalCount() {
            return ECompareDate.values().length;
        }
        
        /**
         * Maps a row index back to its label; any index that matches no constant, for example -1
         * or 11, yields the NONE label.
         */
        public static int getResIdByIndex(int idx) {
            return idx==COMPARE_DATE_TYPE_TODAY.getIndex()?COMPARE_DATE_TYPE_TODAY.getResId():
                idx==COMPARE_DATE_TYPE_YESTERDAY.getIndex()?COMPARE_DATE_TYPE_YESTERDAY.getResId():
                idx==COMPARE_DATE_TYPE_THIS_WEEK.getIndex()?COMPARE_DATE_TYPE_THIS_WEEK.getResId():
                idx==COMPARE_DATE_TYPE_LAST_WEEK.getIndex()?COMPARE_DATE_TYPE_LAST_WEEK.getResId():
                idx==COMPARE_DATE_TYPE_2WEEKSAGO.getIndex()?COMPARE_DATE_TYPE_2WEEKSAGO.getResId():
                idx==COMPARE_DATE_TYPE_3WEEKSAGO.getIndex()?COMPARE_DATE_TYPE_3WEEKSAGO.getResId():
                idx==COMPARE_DATE_TYPE_4WEEKSAGO.getIndex()?COMPARE_DATE_TYPE_4WEEKSAGO.getResId():
                idx==COMPARE_DATE_TYPE_LAST_MONTH.getIndex()?COMPARE_DATE_TYPE_LAST_MONTH.getResId():
                idx==COMPARE_DATE_TYPE_OLDER.getIndex()?COMPARE_DATE_TYPE_OLDER.getResId():
                idx==COMPARE_DATE_TYPE_THIS_MONTH.getIndex()?COMPARE_DATE_TYPE_THIS_MONTH.getResId():
                COMPARE_DATE_TYPE_NONE.getResId();
        }
        
        public int getIndex() {
            return mIndex;
        }
        
        public int getResId() {
            return mResId;
        }
        
    }




    /**
     * The table has to exist before convert runs, and the refresh hour is recorded so that the
     * next change of hour triggers a rebuild.
     */
    private DateToIndexConverter() {
        refreshCompareTime();
        mRefreshDate = getRefreshDate(null);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized DateToIndexConverter getInstance() {
        if ( sInstance == null ) {
            sInstance = new DateToIndexConverter();
        }
        
        return sInstance;
    }

    public Date getToday() {
        return mToday;
    }

    public Date getFirstDayOfMonth() {
        return mFirstDayOfMonth;
    }

    
    public int convert(long aDateTime) {
        // Both sides are truncated to the hour, so the table is rebuilt at most once per clock
        // hour: built at 10:15 and stored as 10:00, a call at 10:59 reuses it, while a call at
        // 11:00 rebuilds it.
        if (getRefreshDate(null).compareTo(getRefreshDate(mRefreshDate)) != 0) {
            refreshCompareTime();
            mRefreshDate = getRefreshDate(null);
        }
        // The order matters because the ranges overlap: today also lies inside this week and this
        // month, so it must match first. The older range is disjoint from the others, so it can be
        // tested early. The result is a string resource id, not a row index.
        return withinTheRangeOf(ECompareDate.COMPARE_DATE_TYPE_TODAY, aDateTime)?
                                    ECompareDate.COMPARE_DATE_TYPE_TODAY.getResId():
               withinTheRangeOf(ECompareDate.COMPARE_DATE_TYPE_YESTERDAY, aDateTime)?
                                    ECompareDate.COMPARE_DATE_TYPE_YESTERDAY.getResId():
               withinTheRangeOf(ECompareDate.COMPARE_DATE_TYPE_THIS_WEEK, aDateTime)?
                                    ECompareDate.COMPARE_DATE_TYPE_THIS_WEEK.getResId():
               withinTheRangeOf(ECompareDate.COMPARE_DATE_TYPE_OLDER, aDateTime)?
                                    ECompareDate.COMPARE_DATE_TYPE_OLDER.getResId():
               convertFromLastWeekToLastMonth(aDateTime);
    }

    /**
     * Tests the remaining week buckets before the month buckets, so a date two weeks back that is
     * still in the current month is labelled 2 weeks ago rather than this month.
     */
    private int convertFromLastWeekToLastMonth(long aDateTime) {
        int ret = -1;
        if(withinTheRangeOf(ECompareDate.COMPARE_DATE_TYPE_LAST_WEEK, aDateTime))
            ret = ECompareDate.COMPARE_DATE_TYPE_LAST_WEEK.getResId();
        else if(withinTheRangeOf(ECompareDate.COMPARE_DATE_TYPE_2WEEKSAGO, aDateTime))
            ret = ECompareDate.COMPARE_DATE_TYPE_2WEEKSAGO.getResId();
        else if(withinTheRangeOf(ECompareDate.COMPARE_DATE_TYPE_3WEEKSAGO, aDateTime))
            ret = ECompareDate.COMPARE_DATE_TYPE_3WEEKSAGO.getResId();
        else if(withinTheRangeOf(ECompareDate.COMPARE_DATE_TYPE_4WEEKSAGO, aDateTime))
            ret = ECompareDate.COMPARE_DATE_TYPE_4WEEKSAGO.getResId();
        else if(withinTheRangeOf(ECompareDate.COMPARE_DATE_TYPE_THIS_MONTH, aDateTime))
            ret = ECompareDate.COMPARE_DATE_TYPE_THIS_MONTH.getResId();
        else if(withinTheRangeOf(ECompareDate.COMPARE_DATE_TYPE_LAST_MONTH, aDateTime))
            ret = ECompareDate.COMPARE_DATE_TYPE_LAST_MONTH.getResId();
        else {
            // Reached when no range covers the time, for example a timestamp before 1970 (older
            // starts at 0) or a date after both this week and this month; the time is logged and
            // the today label is returned.
            Log.e(TAG, "convert --> "+new Date(aDateTime).toLocaleString());
            ret = ECompareDate.COMPARE_DATE_TYPE_TODAY.getResId();
        }
        return ret;
    }

    private boolean withinTheRangeOf(ECompareDate aRange, long aDateTime) {
        // Both bounds are inclusive, so a time of exactly 23:59:59.999 still counts as that day.
        return (aDateTime>=mCompareDate[aRange.getIndex()][COMPARE_DATE_START_TIME] && 
                aDateTime<=mCompareDate[aRange.getIndex()][COMPARE_DATE_END_TIME]);
    }

    public void refreshCompareTime() {
        Log.d(TAG, "refreshCompareTime --> call");
        // A fresh array per refresh; the NONE row is never written and stays at 0 to 0.
        mCompareDate = new long[ECompareDate.getTotalCount()][2];
        
        // get today's date
        GregorianCalendar cal = new GregorianCalendar();
        Date currentDate = cal.getTime();
        Date tempDate = new Date(currentDate.getTime());

        // The calendar is shared between the steps and mutated by each one; month must run before
        // older, which reads last month's start.
        refreshCompareTimeDay(cal, currentDate, tempDate);
        refreshCompareTimeWeek(cal, currentDate, tempDate);
        refreshCompareTimeMonth(cal, currentDate, tempDate);
        refreshCompareTimeOlder(cal, currentDate, tempDate);

        printCompareDate();
    }
    
    /**
     * Today and yesterday are full local days from 00:00:00.000 to 23:59:59.999.
     */
    public void refreshCompareTimeDay(GregorianCalendar cal, Date currentDate,
            Date tempDate) {
        // get for Today (00:00~23:59)
        mToday = updateToStartTime(tempDate);
        // Today's midnight serves as today's range start.
        long startTime = mToday.getTime();
        mFirstDayOfMonth = new Date(startTime);
        mFirstDayOfMonth.setDate(1);        // reset to the 1st day of the month.
        mFirstDayOfMonth.setMonth(1);       // month index 1 is February
        long endTime = updateToEndTime(tempDate).getTime();
        mCompareDate[ECompareDate.COMPARE_DATE_TYPE_TODAY.getIndex()][COMPARE_DATE_START_TIME] = startTime;
        mCompareDate[ECompareDate.COMPARE_DATE_TYPE_TODAY.getIndex()][COMPARE_DATE_END_TIME]   = endTime;

        // get for Yesterday (00:00~23:59)
        cal.setTime(currentDate);
        // Calendar arithmetic rolls across month and year boundaries, so on March 1 yesterday
        // resolves to the last day of February.
        cal.add(GregorianCalendar.DATE, -1);
        Date date = cal.getTime();
        startTime = updateToStartTime(date).getTime();
        endTime   = updateToEndTime(date).getTime();
        mCompareDate[ECompareDate.COMPARE_DATE_TYPE_YESTERDAY.getIndex()][COMPARE_DATE_START_TIME] = startTime;
        mCompareDate[ECompareDate.COMPARE_DATE_TYPE_YESTERDAY.getIndex()][COMPARE_DATE_END_TIME]   = endTime;
    }

    public void refreshCompareTimeWeek(GregorianCalendar cal, Date currentDate,
            Date tempDate) {
        // get for this week, mon~sun or sun~sat (isDateSortBySunDayFirst)
        cal.setTime(currentDate);
        // With Sunday-first weeks on a Wednesday the 24th, gapToLastWeek gives -4, so +1 moves
        // back 3 days to Sunday the 21st.
        cal.add(GregorianCalendar.DATE, gapToLastWeek(cal)+1);
        long startTime = updateToStartTime(cal.getTime()).getTime();
        // Six more days reach Saturday the 27th, the week's last day.
        cal.add(GregorianCalendar.DATE, 6);
        long endTime = updateToEndTime(cal.getTime()).getTime();
        mCompareDate[ECompareDate.COMPARE_DATE_TYPE_THIS_WEEK.getIndex()][COMPARE_DATE_START_TIME] = startTime;
        mCompareDate[ECompareDate.COMPARE_DATE_TYPE_THIS_WEEK.getIndex()][COMPARE_DATE_END_TIME]   = endTime;
        
        // get for last week, mon~sun or sun~sat (isDateSortBySunDayFirst)
        cal.setTime(currentDate);
        // For the same Wednesday the 24th, moving back 4 days reaches Saturday the 20th, the end
        // of last week; six days before that, Sunday the 14th, is its start.
        cal.add(GregorianCalendar.DATE, gapToLastWeek(cal));
        endTime = updateToEndTime(cal.getTime()).getTime();
        cal.add(GregorianCalendar.DATE, -6);
        startTime = updateToStartTime(cal.getTime()).getTime();
        mCompareDate[ECompareDate.COMPARE_DATE_TYPE_LAST_WEEK.getIndex()][COMPARE_DATE_START_TIME] = startTime;
        mCompareDate[ECompareDate.COMPARE_DATE_TYPE_LAST_WEEK.getIndex()][COMPARE_DATE_END_TIME]   = endTime;

        // get for 2 weeks ago, mon~sun or sun~sat (isDateSortBySunDayFirst)
        cal.add(GregorianCalendar.DATE, -1);
        // Each older week is chained from the previous week's start: one day back gives its end
        // (Saturday the 13th), six more give its start (Sunday the 7th). The 3- and 4-week blocks
        // repeat this pattern.
        endTime = updateToEndTime(cal.getTime()).getTime();
        cal.add(GregorianCalendar.DATE, -6);
        startTime = updateToStartTime(cal.getTime()).getTime();
        mCompareDate[ECompareDate.COMPARE_DATE_TYPE_2WEEKSAGO.getIndex()][COMPARE_DATE_START_TIME] = startTime;
        mCompareDate[ECompareDate.COMPARE_DATE_TYPE_2WEEKSAGO.getIndex()][COMPARE_DATE_END_TIME]   = endTime;
        
        // get for 3 weeks ago, mon~sun or sun~sat (isDateSortBySunDayFirst)
        cal.add(GregorianCalendar.DATE, -1);
        endTime = updateToEndTime(cal.getTime()).getTime();
        cal.add(GregorianCalendar.DATE, -6);
        startTime = updateToStartTime(cal.getTime()).getTime();
        mCompareDate[ECompareDate.COMPARE_DATE_TYPE_3WEEKSAGO.getIndex()][COMPARE_DATE_START_TIME] = startTime;
        mCompareDate[ECompareDate.COMPARE_DATE_TYPE_3WEEKSAGO.getIndex()][COMPARE_DATE_END_TIME]   = endTime;

        // get for 4 weeks ago, mon~sun or sun~sat (isDateSortBySunDayFirst)
        cal.add(GregorianCalendar.DATE, -1);
        endTime = updateToEndTime(cal.getTime()).getTime();
        cal.add(GregorianCalendar.DATE, -6);
        startTime = updateToStartTime(cal.getTime()).getTime();
        mCompareDate[ECompareDate.COMPARE_DATE_TYPE_4WEEKSAGO.getIndex()][COMPARE_DATE_START_TIME] = startTime;
        mCompareDate[ECompareDate.COMPARE_DATE_TYPE_4WEEKSAGO.getIndex()][COMPARE_DATE_END_TIME]   = endTime;
    }
    
    public void refreshCompareTimeMonth(GregorianCalendar cal, Date currentDate,
            Date tempDate) {
        // get for this month, parameter: current Date, current Month
        
        cal.setTime(currentDate);
        // The first day is 1 and the last is 28 to 31 depending on the month, so the range always
        // covers the whole calendar month.
        cal.set(GregorianCalendar.DAY_OF_MONTH, cal.getActualMinimum(GregorianCalendar.DAY_OF_MONTH));
        long startTime = updateToStartTime(cal.getTime()).getTime();
        cal.set(GregorianCalendar.DAY_OF_MONTH, cal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
        long endTime   = updateToEndTime(cal.getTime()).getTime();
        mCompareDate[ECompareDate.COMPARE_DATE_TYPE_THIS_MONTH.getIndex()][COMPARE_DATE_START_TIME] = startTime;
        mCompareDate[ECompareDate.COMPARE_DATE_TYPE_THIS_MONTH.getIndex()][COMPARE_DATE_END_TIME]   = endTime;

        // get for last month, parameter: current Date, current Month
        cal.setTime(currentDate);
        // Subtracting a month from a day that the shorter month lacks, such as March 31, clamps to
        // that month's last day; setting the day to 1 afterwards makes the clamp harmless.
        cal.add(GregorianCalendar.MONTH, -1);
        cal.set(GregorianCalendar.DAY_OF_MONTH, cal.getActualMinimum(GregorianCalendar.DAY_OF_MONTH));
        startTime = updateToStartTime(cal.getTime()).getTime();
        cal.set(GregorianCalendar.DAY_OF_MONTH, cal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
        endTime   = updateToEndTime(cal.getTime()).getTime();
        mCompareDate[ECompareDate.COMPARE_DATE_TYPE_LAST_MONTH.getIndex()][COMPARE_DATE_START_TIME] = startTime;
        mCompareDate[ECompareDate.COMPARE_DATE_TYPE_LAST_MONTH.getIndex()][COMPARE_DATE_END_TIME]   = endTime;
    }

    public void refreshCompareTimeOlder(GregorianCalendar cal, Date currentDate,
            Date tempDate) {
        // get for Older: everything before last month
        mCompareDate[ECompareDate.COMPARE_DATE_TYPE_OLDER.getIndex()][COMPARE_DATE_START_TIME] = 0;
        // Older covers every non-negative time up to one millisecond before last month's first
        // midnight, so it touches the last-month range with no gap.
        mCompareDate[ECompareDate.COMPARE_DATE_TYPE_OLDER.getIndex()][COMPARE_DATE_END_TIME]   = mCompareDate[ECompareDate.COMPARE_DATE_TYPE_LAST_MONTH.getIndex()][0]-1;
    }
    
    
    /**
     * Works on a clone so that the caller's Date is left unchanged; 14:37:12.345 becomes
     * 00:00:00.000 on the same local day.
     */
    private static Date updateToStartTime(Date aDate) {
        Date retDate = (Date)aDate.clone();
        
        retDate.setHours(0);
        retDate.setMinutes(0);
        retDate.setSeconds(0);
        long msec = retDate.getTime();
        // setSeconds leaves milliseconds intact, so the remainder modulo 1000 is cut off here.
        retDate.setTime(msec-(msec%1000));
        return retDate;
    }

    private static Date updateToEndTime(Date aDate) {
        Date retDate = (Date)aDate.clone();
        
        retDate.setHours(23);
        retDate.setMinutes(59);
        retDate.setSeconds(59);
        long msec = retDate.getTime();
        // Cutting the milliseconds and then adding 999 gives 23:59:59.999, the last instant of the
        // day.
        retDate.setTime(msec-(msec%1000)+999);
        return retDate;
    }

    /*
     * calculate how many days back the last day of the previous week is
     * (returned as a negative offset)
     */
    private int gapToLastWeek(GregorianCalendar aCalendar) {
        int gap = 0;
        switch(aCalendar.get(GregorianCalendar.DAY_OF_WEEK)) {
        case GregorianCalendar.SUNDAY   :    gap = 1;break;
        case GregorianCalendar.MONDAY   :    gap = 2;break;
        case GregorianCalendar.TUESDAY  :    gap = 3;break;
        case GregorianCalendar.WEDNESDAY:    gap = 4;break;
        case GregorianCalendar.THURSDAY :    gap = 5;break;
        case GregorianCalendar.FRIDAY   :    gap = 6;break;
        case GregorianCalendar.SATURDAY :    gap = 7;break;
        default         :	             gap = 0;
        }
        // Sunday-first: Sunday gives -1 and Saturday gives -7, each landing on the previous
        // Saturday. Monday-first subtracts one day less, so Tuesday gives -2, landing on the
        // previous Sunday.
        return  isDateSortBySunDayFirst?gap*-1:(gap-1)*-1;
    }




    /**
     * Debug logging of every row, including the NONE row, which stays at the epoch.
     */
    public void printCompareDate() {
        for(ECompareDate cd : ECompareDate.values()) {
            int index = cd.getIndex();
            long startTime = mCompareDate[index][COMPARE_DATE_START_TIME];
            long endTime = mCompareDate[index][COMPARE_DATE_END_TIME];
            Log.d(TAG, "printCompareDate --> "+String.format("index:%2d (%s)~(%s) %s",
                    index, new Date(startTime).toString(), new Date(endTime).toString(), cd.name()));
        }
    }
    
    /**
     * A null argument means now. The result keeps the date and hour and zeroes the minutes,
     * seconds and milliseconds, so that two times within the same clock hour compare equal.
     */
    private static Date getRefreshDate(Date aDate) {
        if (aDate == null) {
            GregorianCalendar cal = new GregorianCalendar();
            aDate = cal.getTime();
         }
        Date retDate = (Date)aDate.clone();
        retDate.setMinutes(0);
        retDate.setSeconds(0);
        long msec = retDate.getTime();
        retDate.setTime(msec-(msec%1000));
        return retDate;
    }
    
}
