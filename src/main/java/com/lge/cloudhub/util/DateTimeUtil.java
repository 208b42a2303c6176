/*
 * Converts between epoch times and text. toTimestamp parses with a given pattern. Only when that
 * pattern throws a ParseException does it retry a fixed list of patterns in order, taking the
 * first that parses, and it returns seconds. The formatters take milliseconds, and the
 * four-argument toDateTimeString falls back to the device time zone and US locale when those
 * arguments are null. The difference helpers and getSeconds do plain integer arithmetic.
 */
package com.lge.cloudhub.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil
{
  public static TimeZone TIMEZONE_GMT = TimeZone.getTimeZone("GMT");
  public static TimeZone TIMEZONE_KR = TimeZone.getTimeZone("GMT+9");
  
  public static long currentTimeSeconds()
  {
    return System.currentTimeMillis() / 1000L;
  }
  
  public static String convertToDefaultDateTime(Context context, long time)
  {
    // Uses the user's date and time formats from system settings, joined by a space; time is in
    // milliseconds.
    DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
    dateFormat.setTimeZone(TimeZone.getDefault());
    DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    timeFormat.setTimeZone(TimeZone.getDefault());
    return dateFormat.format(Long.valueOf(time)) + " " + timeFormat.format(Long.valueOf(time));
  }
  
  public static long getDiffByDays(long time1, long time2)
  {
    // Both times are in milliseconds, and integer division truncates toward zero: a gap of
    // 90,000,000 ms is 90,000 s, which gives 1 day here and 25 hours in getDiffByHours.
    return (time1 - time2) / 1000L / 86400L;
  }
  
  public static long getDiffByHours(long time1, long time2)
  {
    return (time1 - time2) / 1000L / 3600L;
  }
  
  public static long getSeconds(String time)
  {
    // Accepts mm:ss or hh:mm:ss. For example, 01:30 gives 1*60+30 = 90, and 1:02:03 gives
    // 3600+120+3 = 3723. Any other piece count, or a piece that is not a number, gives -1.
    long l = -1L;
    try
    {
      List<String> times = StringUtil.split(time, ":");
      if (times.size() == 2) {
        l = Long.parseLong(times.get(0)) * 60L + Long.parseLong(times.get(1));
      }
      if (times.size() != 3) {
        return l;
      }
      l = Long.parseLong(times.get(0)) * 3600L + Long.parseLong(times.get(1)) * 60L + Long.parseLong(times.get(2));
      return l;
    }
    catch (Exception e) {}
    return -1L;
  }
  
  private static long timestamp(String format, String dateTime, TimeZone timeZone, Locale locale)
    throws Exception
  {
    if (StringUtil.empty(dateTime)) {
      // Thrown so that toTimestamp returns -1 at once instead of trying the fallback patterns.
      throw new NullPointerException("Invalid date");
    }
    TimeZone zone = timeZone;
    if (timeZone == null) {
      zone = TimeZone.getDefault();
    }
    Locale dateLocale = locale;
    if (locale == null) {
      dateLocale = Locale.US;
    }
    SimpleDateFormat dateFormat = new SimpleDateFormat(format, dateLocale);
    dateFormat.setTimeZone(zone);
    // parse reads from the start of the text and may ignore trailing characters, so a pattern can
    // match just a prefix of a longer value.
    Date date = dateFormat.parse(dateTime);
    if (date != null) {
      // Milliseconds are truncated to whole seconds.
      return date.getTime() / 1000L;
    }
    return -1L;
  }
  
  private static long timestamp(String dateTime, TimeZone timeZone, Locale locale)
  {
    // Order matters because the first pattern that parses wins. Fuller patterns therefore come
    // before shorter ones such as the bare yyyy-MM-dd at the end, which would otherwise match only
    // the date prefix of a longer value.
    String[] formats = new String[33];
    formats[0] = "EEE, d MMM yyyy HH:mm:ss Z";
    formats[1] = "EEE, dd MMM yyyy HH:mm:ss Z";
    formats[2] = "EEE, MMM d yyyy HH:mm:ss Z";
    formats[3] = "EEE, MMM d yyyy HH:mm:ss Z";
    formats[4] = "EEE, d MMM yyyy HH:mm:ssZ";
    formats[5] = "EEE, dd MMM yyyy HH:mm:ssZ";
    formats[6] = "EEE, MMM d yyyy HH:mm:ssZ";
    formats[7] = "EEE, MMM d yyyy HH:mm:ssZ";
    formats[8] = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    formats[9] = "yyyy-MM-dd'T'HH:mm:ssZ";
    formats[10] = "yyyy-MM-dd'T'HH:mm:ss";
    formats[11] = "yyyy-MM-dd'T'HH:mm";
    formats[12] = "yyyy-MM-dd'T'HHmmss.SSSZ";
    formats[13] = "yyyy-MM-dd'T'HHmmssZ";
    formats[14] = "yyyy-MM-dd'T'HHmmss";
    formats[15] = "yyyy-MM-dd'T'HHmm";
    formats[16] = "yyyyMMdd'T'HH:mm:ss.SSSZ";
    formats[17] = "yyyyMMdd'T'HH:mm:ssZ";
    formats[18] = "yyyyMMdd'T'HH:mm:ss";
    formats[19] = "yyyyMMdd'T'HH:mm";
    formats[20] = "yyyyMMdd'T'HHmmss.SSSZ";
    formats[21] = "yyyyMMdd'T'HHmmssZ";
    formats[22] = "yyyyMMdd'T'HHmmss";
    formats[23] = "yyyyMMdd'T'HHmm";
    formats[24] = "yyyy-MM-dd HH:mm:ss.SSSZ";
    formats[25] = "yyyy-MM-dd HH:mm:ssZZ";
    formats[26] = "yyyy-MM-dd HH:mm:ssZ";
    formats[27] = "yyyy-MM-dd HH:mm:ss";
    formats[28] = "yyyy.MM.dd HH:mm:ss.SSSZ";
    formats[29] = "yyyy.MM.dd HH:mm:ssZ";
    formats[30] = "yyyy.MM.dd HH:mm:ss";
    formats[31] = "yyyy.MM.dd HH:mm";
    formats[32] = "yyyy-MM-dd";
    int length = formats.length;
    int i = 0;
    while (i < length)
    {
      String format = formats[i];
      try
      {
        long timestamp = timestamp(format, dateTime, timeZone, locale);
        return timestamp;
      }
      catch (Exception e)
      {
        // A pattern that fails, or an empty date, moves on to the next pattern; the result is -1
        // once all of them fail.
        i += 1;
      }
    }
    return -1L;
  }
  
  public static long toTimestamp(String format, String dateTime)
  {
    return toTimestamp(format, dateTime, null, null);
  }
  
  public static long toTimestamp(String format, String dateTime, TimeZone timeZone, Locale locale)
  {
    try
    {
      long timestamp = timestamp(format, dateTime, timeZone, locale);
      return timestamp;
    }
    catch (ParseException e) {}catch (Exception e)
    {
      e.printStackTrace();
      return -1L;
    }
    return timestamp(dateTime, timeZone, locale);
  }
  
  public static String toDateTimeString(long time)
  {
    // The input is in milliseconds, and the output uses GMT with a numeric offset suffix.
    return toDateTimeString(time, "yyyy.MM.dd HH:mm:ssZ", TIMEZONE_GMT, Locale.US);
  }
  
  public static String toDateTimeString(long time, String format, TimeZone timeZone, Locale locale)
  {
    TimeZone zone = timeZone;
    if (timeZone == null) {
      zone = TimeZone.getDefault();
    }
    Locale dateLocale = locale;
    if (locale == null) {
      dateLocale = Locale.US;
    }
    SimpleDateFormat dateFormat = new SimpleDateFormat(format, dateLocale);
    dateFormat.setTimeZone(zone);
    return dateFormat.format(Long.valueOf(time));
  }
  
  public static String toDateTimeString(String format)
  {
    return toDateTimeString(System.currentTimeMillis(), format, TIMEZONE_GMT, Locale.US);
  }
}
