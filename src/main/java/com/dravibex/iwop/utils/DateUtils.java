/*
 * Time helpers built on fixed millisecond units, where a month is taken as 31 days and a year as
 * 12 such months, which is 372 days. getDayCount gives a local day number counted from the epoch.
 * Both getTimeFormatText overloads turn the time elapsed before now into a relative Chinese label
 * such as "3天前".
 */
package com.dravibex.iwop.utils;

import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    private static long minute = 60000;// 1 * 60 * 1000;

    private static long hour = 3600000;// 60 * 60 * 1000;

    private static long day = 86400000;// 24 * 60 * 60 * 1000;

    private static long month = 2678400000l;// 31 * 24 * 60 * 60 * 1000;

    private static long year = 32140800000l;// 12 * 31 * 24 * 60 * 60 * 1000l;

    public static long getDayCount(long timeStamp) {
        long dayCount = 0;
        // Adds the zone's raw offset, which leaves out daylight saving, before dividing by a day.
        // Example: at UTC+8, timestamp 0 plus 28,800,000 ms is still day 0, while 16:00 UTC on
        // that same day reaches exactly 86,400,000 and becomes day 1.
        dayCount = (timeStamp + TimeZone.getDefault().getRawOffset()) / DateUtils.day;
        return dayCount;
    }

    /**
     * 对照时间转换格式文本
     *
     * @param date
     * @return
     */
    public static String getTimeFormatText(Date date) {
        if (date == null)
            return null;

        // The checks run from years down to minutes, and the first unit the gap strictly exceeds
        // is used, rounded down, so 90 minutes gives "1个小时前". A gap of a minute or less, or a date
        // in the future, gives "刚刚".
        long diff = (new Date()).getTime() - date.getTime();
        long r = 0;
        if (diff > DateUtils.year) {
            r = (diff / DateUtils.year);
            return r + "年前";
        }

        if (diff > DateUtils.month) {
            r = (diff / DateUtils.month);
            return r + "个月前";
        }

        if (diff > DateUtils.day) {
            r = (diff / DateUtils.day);
            return r + "天前";
        }

        if (diff > DateUtils.hour) {
            r = (diff / DateUtils.hour);
            return r + "个小时前";
        }

        if (diff > DateUtils.minute) {
            r = (diff / DateUtils.minute);
            return r + "分钟前";
        }

        return "刚刚";
    }

    public static String getTimeFormatText(long time) {
        // Uses the same ladder as the Date overload but takes epoch milliseconds, so there is no
        // null case.
        long diff = (new Date()).getTime() - time;

        long r = 0;
        if (diff > DateUtils.year) {
            r = (diff / DateUtils.year);
            return r + "年前";
        }

        if (diff > DateUtils.month) {
            r = (diff / DateUtils.month);
            return r + "个月前";
        }

        if (diff > DateUtils.day) {
            r = (diff / DateUtils.day);
            return r + "天前";
        }

        if (diff > DateUtils.hour) {
            r = (diff / DateUtils.hour);
            return r + "个小时前";
        }

        if (diff > DateUtils.minute) {
            r = (diff / DateUtils.minute);
            return r + "分钟前";
        }

        return "刚刚";
    }
}
