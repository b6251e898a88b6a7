/*
 * Checks DateUtils.getTimeFormatText for times offset from now: a future time gives 刚刚 (just now),
 * past ones give minutes, hours or days ago.
 */
package com.dravibex.iwop.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The relative time that the notification lists show beside each group and message. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void relativeTimeText() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", DateUtils.getTimeFormatText(now + 60000));
        // The extra 1000 ms puts each offset past a whole unit, so rounding at a boundary cannot
        // change the text.
        assertEquals("5分钟前", DateUtils.getTimeFormatText(now - 5 * 60000 - 1000));
        assertEquals("2个小时前", DateUtils.getTimeFormatText(now - 2 * 3600000 - 1000));
        assertEquals("3天前", DateUtils.getTimeFormatText(now - 3 * 86400000L - 1000));
    }
}
