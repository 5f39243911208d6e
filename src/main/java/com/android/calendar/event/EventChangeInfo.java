/*
 * Serializable value holder for a changed event's start and end times, status, star status,
 * all-day flag and calendar id, read once from an Intent's extras and exposed only through
 * getters.
 */
package com.android.calendar.event;

import android.content.Intent;

import java.io.Serializable;

public class EventChangeInfo implements Serializable {
    private long startTime;
    private long endTime;
    private int status;
    private int starStatus;
    private boolean allDay;
    /**
     * -1 is also the value used when the intent lacks calendar_id; the no-argument constructor
     * leaves both times at 0, not -1.
     */
    private long calendarId = -1;

    public EventChangeInfo() {

    }

    /**
     * Missing extras fall back to -1 for the times and calendar id, 0 for both status values and
     * false for all-day.
     */
    public EventChangeInfo(Intent changeIntent) {
        startTime = changeIntent.getLongExtra("ChangeStartTime", -1);
        endTime = changeIntent.getLongExtra("ChangeEndTime", -1);
        status = changeIntent.getIntExtra("status", 0);
        starStatus = changeIntent.getIntExtra("star_status", 0);
        allDay = changeIntent.getBooleanExtra("ChangeAllDay", false);
        calendarId = changeIntent.getLongExtra("calendar_id", -1);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }

    public int getStarStatus() {
        return starStatus;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public long getCalendarId() {
        return calendarId;
    }
}
