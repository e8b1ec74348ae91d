/*
 * Formats dates for display: a relative day label ("Later Today", "Tomorrow", or a short
 * weekday-month-day form), an optional clock-time suffix, and the current instant in UTC at minute
 * precision. reformatDate works only with the formatters the caller passes in, so it takes no
 * class lock; the other helpers use the shared static formatters.
 */
package com.torsalia.common.util;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ZDateUtils extends DateUtils {

    /**
     * Shared static formatters: SimpleDateFormat keeps mutable state, so the helpers that use them
     * are synchronized.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("EEE, MMM d");
    private static final DateFormat DATE_FORMAT_ISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
    private static final DateFormat DATE_FORMAT_TIME = new SimpleDateFormat("h:mm aa");

    /**
     * Returns null when `in` cannot parse the string, because the ParseException is swallowed;
     * callers must handle null rather than an exception.
     */
    public static String reformatDate(String date, DateFormat in, DateFormat out) {
        String result = null;
        try {
            result = out.format(in.parse(date));
        } catch (ParseException e) {
            // do nothing
        }
        return result;
    }

    public static synchronized String getNowIso() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // The time zone is set on every call because the formatter is shared, so the literal 'Z'
        // suffix always matches a UTC clock reading.
        DATE_FORMAT_ISO.setTimeZone(tz);
        return DATE_FORMAT_ISO.format(new Date());
    }

    public static synchronized String getRelativeDateString(Date date) {
        if (date == null) {
            return null;
        }
        if (isToday(date.getTime())) {
            return "Later Today";
        } else if (isToday(date.getTime() - DAY_IN_MILLIS)) {
            return "Tomorrow";
        } else {
            return DATE_FORMAT.format(date);
        }
    }

    public static synchronized String getRelativeDateTimeString(Date date) {
        if (date == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Calls another synchronized static method of this class; Java monitors are reentrant, so
        // this does not deadlock. Example result: "Tomorrow at 3:05 PM".
        sb.append(getRelativeDateString(date));
        sb.append(" at ");
        sb.append(DATE_FORMAT_TIME.format(date));
        return sb.toString();
    }
}
