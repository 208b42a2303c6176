/*
 * Checks GalleryDateUtils.formatDateTime against two references. For Arabic, the reference is a
 * month-and-year text built from the field order and separator of the system date pattern. For US
 * English, it is the platform DateUtils output with the same flags. The default locale that each
 * test changes is restored after it.
 */
package com.lge.gallery.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.format.DateUtils;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GalleryDateUtilsTest {
    private static final long MILLIS = 1715000000000L; // 2024-05-06
    /**
     * Captured when the test instance is created, before either test changes the default.
     */
    private final Locale mSaved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mSaved);
    }

    @Test
    @Config(qualifiers = "ar")
    public void arabicMonthYearKeepsTheSystemOrder() {
        Locale.setDefault(new Locale("ar"));
        Context context = RuntimeEnvironment.getApplication();
        String pattern = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context))
                .toPattern();
        // The first of '.', '-' and '/' found in the pattern becomes the separator, otherwise
        // none. For example, dd/MM/yyyy has M before y, which gives MM/yyyy.
        String sep = pattern.contains(".") ? "." : pattern.contains("-") ? "-"
                : pattern.contains("/") ? "/" : "";
        String expected = pattern.indexOf('M') < pattern.indexOf('y') ? "MM" + sep + "yyyy"
                : "yyyy" + sep + "MM";
        // No month day and all parts abbreviated, so only the month and the year are expected.
        String text = GalleryDateUtils.formatDateTime(context, MILLIS, DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_ALL);
        assertEquals(new SimpleDateFormat(expected).format(new Date(MILLIS)), text);
    }

    @Test
    public void otherLanguagesUseThePlatformFormatter() {
        Locale.setDefault(Locale.US);
        Context context = RuntimeEnvironment.getApplication();
        int flags = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL;
        assertEquals(DateUtils.formatDateTime(context, MILLIS, flags),
                GalleryDateUtils.formatDateTime(context, MILLIS, flags));
    }
}
