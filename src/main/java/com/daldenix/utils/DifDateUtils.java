/*
 * Formats millisecond timestamps with SimpleDateFormat in the default locale and time zone.
 */
package com.daldenix.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DifDateUtils {

    /** time 为毫秒时间戳 **/
    public static String unixTimestampToDate(long time, String pattern) {
        // A new formatter per call means no formatter is shared between threads; an invalid
        // pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** 当前时间，如 2020-01-01 08:00 **/
    public static String getTimeFormatted() {
        return unixTimestampToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
    }

    public static String formatTime(long millis) {
        return unixTimestampToDate(millis, "yyyy-MM-dd HH:mm:ss.SSS");
    }
}
