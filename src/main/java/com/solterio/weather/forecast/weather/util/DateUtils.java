/*
 * Turns an epoch instant into text showing a place's local wall clock. Every method adds the
 * offset to the instant and formats in UTC, so the device's own zone never shifts the result. The
 * current-time variants only supply System.currentTimeMillis() and, for the localized one, the
 * device's offset.
 */
package com.solterio.weather.forecast.weather.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats moments as the wall clock of a place: offset is the place's offset from UTC in
 * milliseconds, added to the instant and formatted in UTC.
 */
public class DateUtils {

    public static String formatDate(long timeMillis, int offset, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Example: 12:00 UTC with offset 3600000 formats as 13:00, since UTC formatting applies no
        // further shift.
        return format.format(new Date(timeMillis + offset));
    }

    public static String formatCurrentTime(int offset, String pattern) {
        return formatDate(System.currentTimeMillis(), offset, pattern);
    }

    /**
     * The date in the medium style of the context's locale, e.g. "Jan 5, 2024".
     */
    public static String formatDateLocalized(long timeMillis, int offset, Context context) {
        // Takes the locale from the context's configuration, unlike formatDate, which uses
        // Locale.getDefault().
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, context.getResources().getConfiguration().locale);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeMillis + offset));
    }

    /**
     * Today's date on the device's clock, in the same style as formatDateLocalized.
     */
    public static String formatCurrentDateLocalized(Context context) {
        long now = System.currentTimeMillis();
        // getOffset(now) includes any daylight saving in force at that instant.
        return formatDateLocalized(now, TimeZone.getDefault().getOffset(now), context);
    }
}
