/*
 * Snapshots the 24-hour setting, the formatted current time zone and the value of
 * WeatherUtils.getTemperatureUnit at construction. Each checkForChanges call compares the live
 * values with these snapshots, updates the ones that differ and reports all differences to the
 * listener as one bitmask; callers decide when to poll.
 */
package com.android.calendar;

import android.content.Context;
import android.text.format.DateFormat;

import com.android.calendar.config.WeatherUtils;

public class SettingsWatcher {
    private Context context;
    private boolean is24Hour;
    private String lastTimezone;
    private int lastWeekStart;
    private SettingsChangeListener listener;

    public SettingsWatcher(Context context, SettingsChangeListener listener) {
        this.context = context;
        this.listener = listener;
        setIs24Hour(DateFormat.is24HourFormat(context));
        setLastTimezone(getCurrentTimezone(context));
        setLastWeekStart(WeatherUtils.getTemperatureUnit(context));
    }

    /**
     * Passes a null callback to CalendarUtils.getTimeZone and formats the zone so it can be
     * compared as a string.
     */
    private String getCurrentTimezone(Context context) {
        return TimeZoneFormatter.format(CalendarUtils.getTimeZone(context, (Runnable) null));
    }

    /**
     * Bits: 2 for the 24-hour setting, 4 for the time zone, 8 for the value stored in
     * lastWeekStart; if the time zone and the 24-hour setting both changed, doAction gets 6. The
     * listener is not called when nothing changed.
     */
    public void checkForChanges() {
        int changes = 0;
        if (DateFormat.is24HourFormat(this.context) != this.is24Hour) {
            setIs24Hour(DateFormat.is24HourFormat(this.context));
            // Plain assignment is enough because this is the first bit that can be set.
            changes = 2;
        }
        if (!getCurrentTimezone(this.context).equals(this.lastTimezone)) {
            setLastTimezone(getCurrentTimezone(this.context));
            changes |= 4;
        }
        int currentWeekStart = WeatherUtils.getTemperatureUnit(this.context);
        if (currentWeekStart != this.lastWeekStart) {
            setLastWeekStart(currentWeekStart);
            changes |= 8;
        }
        if (changes != 0) {
            this.listener.doAction(changes);
        }
    }

    public void setLastWeekStart(int num) {
        this.lastWeekStart = num;
    }

    public void setIs24Hour(boolean is24Hour) {
        this.is24Hour = is24Hour;
    }

    public void setLastTimezone(String tz) {
        this.lastTimezone = tz;
    }
}
