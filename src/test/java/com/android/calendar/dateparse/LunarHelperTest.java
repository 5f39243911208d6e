/*
 * Checks LunarHelper's conversions between solar and lunar dates in both directions, starting from
 * calendar fields, epoch milliseconds and lunar dates, then checks LunarCalendar's label for a
 * solar-term day. Lunar results come back as arrays of year, month, day and a leap flag of 1 or 0.
 * ZonedTime months count from 0, which is why the compared strings add 1 to the month.
 */
package com.android.calendar.dateparse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import com.android.calendar.time.ZonedTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** Lunar dates both ways on known days, and the solar terms LunarCalendar labels. */
@RunWith(RobolectricTestRunner.class)
public class LunarHelperTest {

    @Test
    public void chineseNewYearAndLeapMonthBothWays() {
        // Chinese New Year 2024 fell on 10 February.
        assertArrayEquals(new int[] {2024, 1, 1, 0}, LunarHelper.solarToLunar(2024, 2, 10));
        // The day before New Year falls in the previous lunar year's twelfth month, on day 30, so
        // the year boundary is checked from both sides.
        assertArrayEquals(new int[] {2023, 12, 30, 0}, LunarHelper.solarToLunar(2024, 2, 9));
        ZonedTime newYear = LunarHelper.lunarToSolar(date(2024, 1, 1, false));
        assertEquals("2024-2-10", newYear.year + "-" + (newYear.month + 1) + "-" + newYear.monthDay);
        LunarDate fromMillis = LunarHelper.millisToLunarDate(1707523200000L); // 2024-02-10 00:00 UTC
        assertEquals(2024, fromMillis.year);
        assertEquals(1, fromMillis.day);
        assertEquals(2023, LunarHelper.fieldsToLunarDate(2024, 1, 9, 0, 0, 0,
                TimeZone.getTimeZone("UTC")).year);

        // 2023 had a leap second month, starting 22 March; 2024 has none.
        assertArrayEquals(new int[] {2023, 2, 1, 1}, LunarHelper.solarToLunar(2023, 3, 22));
        ZonedTime leap = LunarHelper.lunarToSolar(date(2023, 2, 1, true));
        assertEquals("2023-3-22", leap.year + "-" + (leap.month + 1) + "-" + leap.monthDay);
        // Asking for a leap month in a year that has none gives null rather than a date.
        assertNull(LunarHelper.lunarToSolar(date(2024, 2, 1, true)));
    }

    @Test
    public void lunarCalendarLabelsTheSolarTerm() {
        Time qingming = new Time("UTC");
        // Time.set takes the day of month, a month counted from 0 and then the year, so 3 here is
        // April.
        qingming.set(4, 3, 2024); // 4 April 2024
        LunarCalendar calendar = new LunarCalendar(RuntimeEnvironment.getApplication());
        // With the 0x08 bit added to 0x04 the label is the solar term's name; with 0x04 alone, the
        // same day gets a label starting with "Day ".
        assertEquals("Clear and Bright",
                calendar.getLabel(LunarHelper.solarToLunar(qingming), qingming, 0x04 | 0x08));
        assertTrue(calendar.getLabel(LunarHelper.solarToLunar(qingming), qingming, 0x04).startsWith("Day "));
    }

    private static LunarDate date(int year, int month, int day, boolean leap) {
        LunarDate date = new LunarDate();
        date.year = year;
        date.month = month;
        date.day = day;
        date.isLeapMonth = leap;
        return date;
    }
}
