/*
 * Robolectric tests of CalendarUtils and DateTimeUtils against the app's shared preferences: the
 * time zone in use, the first day of the week, week numbering, date-range formatting and the fast
 * double-click guard. Each test pins the default zone to America/New_York and restores it
 * afterwards, so results read in the system zone are fixed.
 */
package com.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = GeneralPreferences.getSharedPreferences(context);
    private TimeZone savedDefault;

    @Before
    public void setUp() {
        savedDefault = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void tearDown() {
        // Restores the zone even after a failed test, so later tests in the same JVM don't inherit
        // New York.
        TimeZone.setDefault(savedDefault);
    }

    @Test
    public void timeZoneInUseIsTheHomeZoneOnlyWhenEnabledAndChangesAreReported() {
        // No home zone is stored, so the default zone is the answer.
        assertEquals("America/New_York", CalendarUtils.getTimeZone(context, null));

        prefs.edit().putString(GeneralPreferences.KEY_HOME_TZ, "Asia/Tokyo").commit();
        // A stored home zone is ignored until KEY_HOME_TZ_ENABLED is true.
        assertEquals("America/New_York", CalendarUtils.getTimeZone(context, null));
        prefs.edit().putBoolean(GeneralPreferences.KEY_HOME_TZ_ENABLED, true).commit();
        assertEquals("Asia/Tokyo", CalendarUtils.getTimeZone(context, null));

        AtomicInteger runs = new AtomicInteger();
        Runnable callback = runs::incrementAndGet;
        // Passing a callback registers it. The preference change, once the main looper runs, fires
        // it exactly once, and the next call returns the new zone.
        CalendarUtils.getTimeZone(context, callback);
        prefs.edit().putString(GeneralPreferences.KEY_HOME_TZ, "Europe/Paris").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs.get());
        assertEquals("Europe/Paris", CalendarUtils.getTimeZone(context, callback));
    }

    @Test
    public void firstDayOfWeekIsTheStoredSettingElseTheLocales() {
        RuntimeEnvironment.setQualifiers("de-rDE");
        assertTrue(CalendarUtils.shouldStartWeekOnMonday(context));
        // getFirstDayOfWeek counts from Sunday as 0, while getWeekStartDay uses the Calendar
        // constants, where MONDAY is 2.
        assertEquals(1, CalendarUtils.getFirstDayOfWeek(context));
        assertEquals(Calendar.MONDAY, CalendarUtils.getWeekStartDay(context));

        RuntimeEnvironment.setQualifiers("en-rUS");
        assertFalse(CalendarUtils.shouldStartWeekOnMonday(context));
        assertEquals(0, CalendarUtils.getFirstDayOfWeek(context));

        // The settings screen stores a Calendar day.
        prefs.edit().putInt(GeneralPreferences.KEY_WEEK_START_DAY, Calendar.MONDAY).commit();
        // A stored setting wins over the en-US locale, which starts the week on Sunday.
        assertEquals(1, CalendarUtils.getFirstDayOfWeek(context));
        assertEquals(Calendar.MONDAY, CalendarUtils.getWeekStartDay(context));

        Calendar wednesday = Calendar.getInstance();
        wednesday.set(2024, Calendar.MARCH, 13);
        // Wednesday 13 March 2024 moves back to Monday 11 March.
        CalendarUtils.moveToFirstDayOfWeek(wednesday, Calendar.MONDAY);
        assertEquals(11, wednesday.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void aJanuaryDayInTheLastWeekOfTheYearBeforeHasThatYearsWeekNumber() {
        // Germany counts a week as the year's first only when it has four of its days.
        Locale saved = Locale.getDefault();
        // 1 January 2021 is a Friday. With Monday as the start and four days needed, Mon 28 Dec
        // 2020 to Sun 3 Jan 2021 holds only three days of 2021, so the day is in week 53 of 2020.
        Locale.setDefault(Locale.GERMANY);
        try {
            prefs.edit().putInt(GeneralPreferences.KEY_WEEK_START_DAY, Calendar.MONDAY).commit();
            Calendar newYearsDay = Calendar.getInstance();
            newYearsDay.set(2021, Calendar.JANUARY, 1, 12, 0);
            assertEquals("Week 53 of 2020",
                    CalendarUtils.getWeekShowStyleValues(context, newYearsDay.getTimeInMillis()).get(1));
        } finally {
            // Restores the locale even when the assertion fails.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void formatDateRangeInAnotherZoneLeavesTheSystemZoneTheDefault() {
        // The app's zone swaps end on the system default (TimeZone.setDefault(null)).
        TimeZone.setDefault(null);
        String system = TimeZone.getDefault().getID();
        long start = 1718438400000L; // 2024-06-15 08:00 UTC
        // An all-day range over three days, as a reminder shows it in UTC display.
        DateTimeUtils.formatDateRange(context, start, start + 3 * DateUtils.DAY_IN_MILLIS, "Asia/Kathmandu", true);
        assertEquals(system, TimeZone.getDefault().getID());
    }

    @Test
    public void buildDateRangeFormatsInTheAppsTimeZoneOrInUtcWhenAsked() {
        prefs.edit().putString(GeneralPreferences.KEY_HOME_TZ, "Asia/Tokyo")
                .putBoolean(GeneralPreferences.KEY_HOME_TZ_ENABLED, true).commit();
        int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR;

        // With Tokyo enabled as the home zone (UTC+9, no daylight saving), epoch 0 shows as 09:00.
        // FORMAT_UTC on the next line ignores the home zone and gives 00:00.
        assertEquals("09:00", CalendarUtils.buildDateRange(context, 0, 0, flags));
        assertEquals("00:00",
                CalendarUtils.buildDateRange(context, 0, 0, flags | DateUtils.FORMAT_UTC));
    }

    @Test
    public void fastClickGuardRefusesASecondClickWithinTheWindowOnly() {
        // Robolectric's clock starts anew each test; a minute on is past any earlier test's click.
        SystemClock.sleep(60 * 1000);
        // The first click is allowed and the one at once after it is refused.
        assertFalse(CalendarUtils.isFastDoubleClick(null));
        assertTrue(CalendarUtils.isFastDoubleClick(null));
        SystemClock.sleep(CalendarUtils.FAST_CLICK_WINDOW_MS - 1);
        // Still refused 1 ms before the window ends.
        assertTrue(CalendarUtils.isFastDoubleClick(null));
        SystemClock.sleep(1);
        // Allowed exactly one window after the first click, only 1 ms after a refused one. So the
        // window counts from the last allowed click, and refused clicks don't restart it.
        assertFalse(CalendarUtils.isFastDoubleClick(null));
    }
}
