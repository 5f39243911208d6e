/*
 * Keeps a static map from Julian day to HolidayEntry. The map is filled lazily by HolidayXmlParser
 * on the first getHolidayInfo call, or on the first call after reset. The parser calls
 * addHolidayOn for each day it reads, and that call turns the date into a key through the shared
 * holidayTime. For that reason init and refresh both create holidayTime before calling parse.
 * refresh parses again only when a listener is set, and notifies it if a newer maxYear appears.
 * With no listener it just empties the map, so the next lookup reloads it.
 */
package com.android.calendar.holiday;

import android.content.Context;
import android.util.SparseArray;

import com.android.calendar.CalendarUtils;
import com.android.calendar.dateparse.CalendarLog;
import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Caches holiday information by Julian day.
 */
public class HolidayCache {
    private static ZonedTime holidayTime;
    private static int loadedYear;
    private static SparseArray holidaysByDay = new SparseArray();
    private static boolean loaded = false;
    static SparseArray holidayNames = new SparseArray();
    private static OnHolidaysUpdatedListener listener;
    static String country;

    public static void reset() {
        loaded = false;
        holidaysByDay.clear();
    }

    private static void init(Context context) {
        holidayTime = new ZonedTime(TimeZone.getDefault().getID());
        // isDst 0 keeps ZonedTime.normalize and toMillis on Time's own path instead of the
        // Calendar branch taken for a negative isDst.
        holidayTime.isDst = 0;

        HolidayXmlParser parser = new HolidayXmlParser(context);
        parser.parse();
        // refresh compares later parses against this highest year to decide whether to notify.
        loadedYear = parser.maxYear;
        loaded = true;

        // getLabel looks up an entry's whole flags value here, so only the values 1 and 2 have
        // labels.
        holidayNames.append(HolidayEntry.FLAG_WORKING, context
                .getString(R.string.working_label));
        holidayNames.append(HolidayEntry.FLAG_HOLIDAY, context
                .getString(R.string.holiday_label));
    }

    private static void addHoliday(String name, int flags, int day, int month,
            int year) {
        holidayTime.monthDay = day;
        // Time months are zero-based, and addHolidayOn passes Calendar.MONTH + 1, so the two
        // shifts cancel: January is 0, becomes 1, then 0 again.
        holidayTime.month = month - 1;
        holidayTime.year = year;
        holidayTime.normalize(true);

        // gmtoff is set by normalize, so the key is the local day, matching the lookup done in
        // HolidayItem.bindTime.
        int julianDay = ZonedTime.toJulianDay(holidayTime.toMillis(true),
                holidayTime.gmtoff);
        // SparseArray.append falls back to put for a key it already holds, so a later entry for
        // the same day replaces the earlier one.
        holidaysByDay.append(julianDay, new HolidayEntry(name, flags));
    }

    static void addHolidayOn(String name, int flags, Calendar cal) {
        addHoliday(name, flags, cal.get(Calendar.DATE),
                cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
    }

    public static boolean hasFlag(Context context, int julianDay, int flag) {
        HolidayEntry info = getHolidayInfo(context, julianDay);
        return info != null && ((info.flags & flag) != 0);
    }

    public static HolidayEntry getHolidayInfo(Context context, int julianDay) {
        if (!loaded) {
            init(context);
        }
        return (HolidayEntry) holidaysByDay.get(julianDay);
    }

    public static HolidayEntry getHolidayInfoIfEnabled(Context context,
            int julianDay) {
        // When holidays are hidden, this returns null without loading anything.
        return CalendarUtils.showHolidays(context) ? getHolidayInfo(context,
                julianDay) : null;
    }

    public static void setListener(OnHolidaysUpdatedListener l) {
        listener = l;
    }

    public static void clearListener() {
        listener = null;
    }

    public static void refresh(Context context) {
        // With nobody to notify, the cache is only dropped, and the next getHolidayInfo re-parses
        // it.
        if (listener == null) {
            loaded = false;
            holidaysByDay.clear();
            return;
        }

        TimeZone tz = TimeZone.getDefault();
        holidayTime = new ZonedTime(tz.getID());
        holidayTime.isDst = 0;

        HolidayXmlParser holidayXml = new HolidayXmlParser(context);
        // With no source chosen for the locale there is nothing to parse, and the cached days are
        // kept unchanged.
        if (holidayXml.parser == null)
            return;
        // The map is not cleared first, so the new days are written over the existing entries.
        holidayXml.parse();
        // The map has already been updated at this point; the listener hears only of a higher
        // maxYear.
        if (loadedYear < holidayXml.maxYear) {
            loadedYear = holidayXml.maxYear;
            CalendarLog.info("CAL_holidays",
                    "new Holidays info has updated for year " + loadedYear);
            listener.onHolidaysUpdated();
        }
    }
}
