/*
 * Part of the stand-in for Android's calendar provider (content://com.android.calendar), which
 * Robolectric lacks: fills its Instances table. Recurrences (RRULE, RDATE, EXRULE, EXDATE) are
 * expanded with lib-recur, a yearly rule of the lunar calendar (X-CALENDAR=CHINESE_LUNAR) with the
 * lunar library; an exception event (originalInstanceTime) replaces the instance it names, and a
 * cancelled one only removes it.
 */
package standin.calendar;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.InstanceIterator;
import org.dmfs.rfc5545.RecurrenceSet;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recurrenceset.Difference;
import org.dmfs.rfc5545.recurrenceset.Merged;
import org.dmfs.rfc5545.recurrenceset.OfList;
import org.dmfs.rfc5545.recurrenceset.OfRule;
import org.dmfs.rfc5545.recurrenceset.OfRuleAndFirst;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

final class InstanceExpander {
    static final long DAY = 24L * 60 * 60 * 1000;
    private static final int EPOCH_JULIAN_DAY = 2440588;
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private InstanceExpander() {
    }

    /** Milliseconds at the UTC start of a Julian day. */
    static long dayStart(long julianDay) {
        return (julianDay - EPOCH_JULIAN_DAY) * DAY;
    }

    /** Replaces the Instances table with the instances that overlap [begin, end]. */
    static void expand(SQLiteDatabase db, long begin, long end) {
        db.beginTransaction();
        try (Cursor events = db.rawQuery("SELECT _id, dtstart, dtend, duration, allDay, eventTimezone,"
                + " rrule, rdate, exrule, exdate, originalInstanceTime, eventStatus, original_id,"
                + " calendar_id || ':' || original_sync_id, calendar_id || ':' || _sync_id"
                + " FROM Events WHERE deleted = 0 AND dtstart IS NOT NULL", null)) {
            // Every call empties the table and refills it for exactly [begin, end]. Android's
            // provider instead keeps the instances it has expanded for a wider range, and expands
            // again only when a query falls outside that range or the time zone changes.
            db.delete("Instances", null, null);
            Set<String> replaced = new HashSet<>();
            while (events.moveToNext()) {
                if (!events.isNull(10)) {
                    String time = ":" + events.getLong(10);
                    if (!events.isNull(12)) {
                        replaced.add("id:" + events.getLong(12) + time);
                    }
                    if (!events.isNull(13)) {
                        replaced.add("sync:" + events.getString(13) + time);
                    }
                }
            }
            events.moveToPosition(-1);
            while (events.moveToNext()) {
                if (events.isNull(10) || events.getInt(11) != 2) {
                    expandEvent(db, events, begin, end, replaced);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void expandEvent(SQLiteDatabase db, Cursor event, long begin, long end,
            Set<String> replaced) {
        long id = event.getLong(0);
        long start = event.getLong(1);
        boolean allDay = event.getInt(4) != 0;
        TimeZone zone = allDay || event.isNull(5) ? UTC : TimeZone.getTimeZone(event.getString(5));
        String rrule = event.getString(6);
        String rdate = event.getString(7);
        boolean recurring = rrule != null || rdate != null;
        long length = !recurring && !event.isNull(2) ? event.getLong(2) - start
                : !event.isNull(3) ? parseDuration(event.getString(3))
                : !event.isNull(2) ? event.getLong(2) - start : 0;
        if (!recurring) {
            if (start <= end && start + length >= begin) {
                insert(db, id, start, start + length, allDay);
            }
            return;
        }
        if (rrule != null && rrule.startsWith("X-CALENDAR=CHINESE_LUNAR;") && rrule.contains("FREQ=YEARLY")) {
            expandLunarYearly(db, id, start, length, allDay, zone, begin, end);
            return;
        }
        try {
            DateTime first = allDay ? new DateTime(UTC, start).toAllDay() : new DateTime(zone, start);
            RecurrenceSet set = rrule != null
                    ? new OfRuleAndFirst(new RecurrenceRule(rrule), first) : new OfList(first);
            if (rdate != null) {
                set = new Merged(set, dates(zone, rdate));
            }
            if (event.getString(8) != null) {
                set = new Difference(set, new OfRule(new RecurrenceRule(event.getString(8)), first));
            }
            if (event.getString(9) != null) {
                set = new Difference(set, dates(zone, event.getString(9)));
            }
            InstanceIterator instances = set.iterator();
            instances.fastForward(new DateTime(UTC, begin - length));
            while (instances.hasNext()) {
                long instance = instances.next().getTimestamp();
                if (instance > end) {
                    break;
                }
                if (!replaced.contains("id:" + id + ":" + instance)
                        && (event.isNull(14)
                                || !replaced.contains("sync:" + event.getString(14) + ":" + instance))) {
                    insert(db, id, instance, instance + length, allDay);
                }
            }
        } catch (Exception e) {
            // Android's provider, too, skips an event whose recurrence it can't read.
            Log.w("CalendarStandIn", "skipping event " + id + ": " + e);
        }
    }

    /** Each lunar year, on the lunar month and day of the first instance; a year without that day has none. */
    private static void expandLunarYearly(SQLiteDatabase db, long id, long start, long length,
            boolean allDay, TimeZone zone, long begin, long end) {
        Calendar first = Calendar.getInstance(zone);
        first.setTimeInMillis(start);
        Lunar lunar = Solar.fromYmd(first.get(Calendar.YEAR), first.get(Calendar.MONTH) + 1,
                first.get(Calendar.DAY_OF_MONTH)).getLunar();
        Calendar last = Calendar.getInstance(zone);
        last.setTimeInMillis(end);
        for (int year = lunar.getYear(); year <= last.get(Calendar.YEAR); year++) {
            Solar day;
            try {
                day = Lunar.fromYmd(year, lunar.getMonth(), lunar.getDay()).getSolar();
            } catch (RuntimeException e) {
                continue;
            }
            Calendar at = (Calendar) first.clone();
            at.set(day.getYear(), day.getMonth() - 1, day.getDay());
            long instance = at.getTimeInMillis();
            if (instance > end) {
                break;
            }
            if (instance + length >= begin) {
                insert(db, id, instance, instance + length, allDay);
            }
        }
    }

    /** An RDATE or EXDATE value: dates separated by commas, after an optional "TZID;". */
    private static RecurrenceSet dates(TimeZone zone, String value) {
        int semicolon = value.indexOf(';');
        if (semicolon >= 0) {
            zone = TimeZone.getTimeZone(value.substring(0, semicolon));
            value = value.substring(semicolon + 1);
        }
        return new OfList(zone, value);
    }

    /** An RFC 2445 duration such as "P3600S", "PT1H" or "P1D", in milliseconds. */
    static long parseDuration(String value) {
        long millis = 0;
        long number = 0;
        for (char c : value.toCharArray()) {
            if (Character.isDigit(c)) {
                number = number * 10 + (c - '0');
                continue;
            }
            long unit = c == 'W' ? 7 * DAY : c == 'D' ? DAY : c == 'H' ? 3600_000L
                    : c == 'M' ? 60_000L : c == 'S' ? 1000L : 0;
            millis += number * unit;
            number = 0;
        }
        return value.startsWith("-") ? -millis : millis;
    }

    /**
     * Days and minutes are counted in UTC for all-day events and in the device's time zone for
     * others; an instance ending at midnight ends at minute 1440 of the day before.
     */
    private static void insert(SQLiteDatabase db, long eventId, long begin, long end, boolean allDay) {
        // Non-all-day instances always use the device's time zone here. Android's provider uses
        // the instances time zone, which can be set to a home time zone apart from the device's
        // (CalendarContract.CalendarCache).
        TimeZone zone = allDay ? UTC : TimeZone.getDefault();
        long localBegin = begin + zone.getOffset(begin);
        long localEnd = end + zone.getOffset(end);
        long startDay = Math.floorDiv(localBegin, DAY) + EPOCH_JULIAN_DAY;
        long endDay = Math.floorDiv(localEnd, DAY) + EPOCH_JULIAN_DAY;
        long endMinute = Math.floorMod(localEnd, DAY) / 60_000L;
        if (endMinute == 0 && endDay > startDay) {
            endMinute = 24 * 60;
            endDay--;
        }
        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        values.put("begin", begin);
        values.put("end", end);
        values.put("startDay", startDay);
        values.put("endDay", endDay);
        values.put("startMinute", Math.floorMod(localBegin, DAY) / 60_000L);
        values.put("endMinute", endMinute);
        db.insert("Instances", null, values);
    }
}
