/*
 * Tests parse RRULE text into XCalendarProperty and print it back, build readable repeat texts,
 * and take a rule to a RecurrenceModel and back to a property. They also move UNTIL between time
 * zones. START, a Saturday at 08:00 UTC, is the event start throughout.
 */
package com.android.calendar.recurrence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.calendar.CalendarEventModel;
import com.android.calendar.event.EventModelHelper;
import com.android.calendar.time.XCalendarProperty;
import com.android.calendar.time.ZonedTime;
import com.android.recurrence.RecurrenceRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules parsed, printed, shown and moved across time zones. */
@RunWith(RobolectricTestRunner.class)
public class RecurrenceConverterTest {
    private static final long START = 1718438400000L; // 2024-06-15 08:00 UTC, a Saturday

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rulesAreParsedAndPrinted() {
        XCalendarProperty weekly = new XCalendarProperty();
        weekly.parseRule("FREQ=WEEKLY;UNTIL=20240630T155959Z;WKST=MO;BYDAY=MO,-1FR");
        assertEquals(RecurrenceRule.WEEKLY, weekly.freq);
        // byday holds the weekdays and bydayNum their ordinals: 0 for a plain MO and -1 for the
        // last Friday.
        assertArrayEquals(new int[] {RecurrenceRule.MO, RecurrenceRule.FR}, weekly.byday);
        assertArrayEquals(new int[] {0, -1}, weekly.bydayNum);
        assertEquals("FREQ=WEEKLY;UNTIL=20240630T155959Z;WKST=MO;BYDAY=MO,-1FR", weekly.toString());

        XCalendarProperty lunar = new XCalendarProperty();
        lunar.parseRule("X-CALENDAR=CHINESE_LUNAR;FREQ=YEARLY;BYSETPOS=1");
        // The X-CALENDAR part marks a non-Gregorian rule; it prints back unchanged and is not a
        // simple rule.
        assertTrue(lunar.isNonGregorian());
        assertEquals("X-CALENDAR=CHINESE_LUNAR;FREQ=YEARLY;BYSETPOS=1", lunar.toString());
        assertFalse(RecurrenceConverter.isSimpleRule(lunar));

        ZonedTime start = new ZonedTime("UTC");
        start.set(START);
        assertEquals("Every weekday", RecurrenceConverter.getRepeatString(context,
                "FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR", start, true));
        assertEquals("Every 2 days, 3 times", RecurrenceConverter.getRepeatString(context,
                "FREQ=DAILY;INTERVAL=2;COUNT=3", start, true));

        // The rule has no BYDAY, so after the round trip the first weekday comes from the Saturday
        // start, and UNTIL is kept as given.
        RecurrenceModel model = RecurrenceConverter.ruleToModel("FREQ=WEEKLY;UNTIL=20240630T235959Z", start);
        XCalendarProperty rebuilt = new XCalendarProperty();
        rebuilt.startTime = start;
        RecurrenceConverter.modelToProperty(model, rebuilt, context);
        assertEquals(RecurrenceRule.SA, rebuilt.byday[0]);
        assertEquals("20240630T235959Z", rebuilt.until);
    }

    @Test
    public void rulesMoveAcrossTimeZones() {
        // 09:00 in Shanghai (UTC+8) stays 09:00 in London (UTC+1 in summer): UNTIL moves 7 hours.
        assertEquals("FREQ=DAILY;UNTIL=20240630T080000Z", RecurrenceConverter.convertTimeZone(
                "FREQ=DAILY;UNTIL=20240630T010000Z", "Asia/Shanghai", "Europe/London", START));
        // 01:00Z is 09:00 in Shanghai and 08:00Z is 09:00 in London; a date-only UNTIL has no time
        // to move and stays as it is.
        assertEquals("FREQ=DAILY;UNTIL=20240630", RecurrenceConverter.convertTimeZone(
                "FREQ=DAILY;UNTIL=20240630", "Asia/Shanghai", "Europe/London", START));

        CalendarEventModel allDay = new CalendarEventModel();
        allDay.allDay = true;
        // An all-day event keeps only the date of UNTIL; for the timed Shanghai event a date-only
        // UNTIL becomes T155959Z, which is 23:59:59 at UTC+8.
        assertEquals("FREQ=DAILY;UNTIL=20240630",
                EventModelHelper.updateRecurrenceRule(allDay, "FREQ=DAILY;UNTIL=20240630T155959Z"));
        CalendarEventModel timed = new CalendarEventModel();
        timed.timezone = "Asia/Shanghai";
        assertEquals("FREQ=DAILY;UNTIL=20240630T155959Z",
                EventModelHelper.updateRecurrenceRule(timed, "FREQ=DAILY;UNTIL=20240630"));
    }
}
