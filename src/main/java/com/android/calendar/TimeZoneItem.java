package com.android.calendar;

import java.util.TimeZone;

/** A time zone TimeZoneFormatter offers: its id, shown as "(GMT+08:00) China Standard Time". */
public class TimeZoneItem {
    public final String timeZoneId;
    private final String label;

    TimeZoneItem(String timeZoneId, long millis) {
        this.timeZoneId = timeZoneId;
        TimeZone zone = TimeZone.getTimeZone(timeZoneId);
        label = "(" + CalendarUtils.formatGmtOffset(zone, millis) + ") "
                + zone.getDisplayName(zone.inDaylightTime(new java.util.Date(millis)), TimeZone.LONG);
    }

    @Override
    public String toString() {
        return label;
    }
}
