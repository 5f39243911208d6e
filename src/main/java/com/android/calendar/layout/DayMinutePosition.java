/*
 * Tracks a point in a day view as a Julian day plus a minute within that day. After every
 * addMinutes the minute stays in [0, 1440). Moves and grid snapping go through normalize, which
 * carries whole days into day. writeStart and writeEnd turn the position into an event's day,
 * minute and millisecond time. They use UTC for UTC events and otherwise the default zone captured
 * at construction.
 */
package com.android.calendar.layout;

import com.android.calendar.CalendarEvent;
import com.android.calendar.time.ZonedTime;

public class DayMinutePosition {
    private String homeTimeZone;
    private ZonedTime zonedTime;
    public int day;
    public float minute;

    public DayMinutePosition() {
        zonedTime = new ZonedTime();
        homeTimeZone = zonedTime.timezone;
    }

    /**
     * No normalizing here, so minute may lie outside [0, 1440) until addMinutes is called.
     */
    public void setPosition(int day, float minute) {
        this.day = day;
        this.minute = minute;
    }

    public void normalize() {
        int minutesInDay = 1440;

        if (minute < 0) {
            int shiftDays;
            float remainder;
            // Example: -90 gives shiftDays 1 and remainder 1350, which is 22:30 on the previous
            // day; -1440 gives exactly one day back at minute 0.
            if ((-minute) % minutesInDay == 0) {
                shiftDays = (int) (-minute / minutesInDay);
                remainder = 0;
            } else {
                // Round up
                shiftDays = (int) (-minute / minutesInDay) + 1;
                remainder = minutesInDay - (-minute % minutesInDay);
            }
            day -= shiftDays;
            minute = remainder;
        } else if (minute >= minutesInDay) {
            // Example: 1500 moves one day forward and leaves minute 60.
            int shiftDays = (int) (minute / minutesInDay);
            float remainder = minute % minutesInDay;
            day += shiftDays;
            minute = remainder;
        }
    }

    public void addMinutes(float minutesToAdd) {
        minute += minutesToAdd;
        normalize();
    }

    public void snapToGrid(int gridMinutes) {
        float snapped = LayoutUtils.snapToGrid(minute, gridMinutes);
        // Example: minute 22 on a 15-minute grid snaps to 15, so addMinutes(-7) runs and normalize
        // still applies.
        addMinutes(snapped - minute);
    }

    public int getRoundedMinute() {
        return Math.round(minute);
    }

    public void writeStart(CalendarEvent event) {
        event.setStartDay(day);
        event.setStartMinute(getRoundedMinute());

        if ("UTC".equals(event.timeZone)) {
            zonedTime.timezone = "UTC";
        } else {
            zonedTime.timezone = homeTimeZone;
        }
        // The time is midnight of day in the chosen zone, plus the rounded minute as fixed 60,000
        // ms steps.
        zonedTime.setJulianDay(day);
        event.setStartMillis(zonedTime.toMillis(false) + 60000L * getRoundedMinute());
    }

    public void writeEnd(CalendarEvent event) {
        event.setEndDay(day);
        event.setEndMinute(getRoundedMinute());

        if ("UTC".equals(event.timeZone)) {
            zonedTime.timezone = "UTC";
        } else {
            zonedTime.timezone = homeTimeZone;
        }
        zonedTime.setJulianDay(day);
        event.setEndMillis(zonedTime.toMillis(false) + 60000L * getRoundedMinute());
    }

    public float minutesSince(DayMinutePosition old) {
        // Example: day 5 minute 30 against day 4 minute 1400 gives 1440 - 1370 = 70.
        return 1440 * (day - old.day) + (minute -  old.minute);
    }

    @Override
    public String toString() {
        return "day: " + day + ", minute: " + minute;
    }
}
