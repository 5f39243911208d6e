package com.android.calendar;

import com.android.calendar.time.ZonedTime;

/**
 * One event sent through CalendarController: its type, the calendar event it is about and the
 * time it points at. provider/EventInfo is another class.
 */
public class EventInfo {

    /** Set in extraLong when the event is an all-day event. */
    public static final long EXTRA_ALL_DAY = 16L;

    public long eventType;
    /** The view the event asks for (CalendarController.VIEW_*); -1 when it asks for none. */
    public int viewType = -1;
    public long id;
    public long calendarId = -1;
    public ZonedTime time;
    public ZonedTime startTime;
    public ZonedTime endTime;
    public int x;
    public int y;
    public String title;
    public long extraLong;
    public long flags;
    public long direction;
    public int errorCode;
    public boolean enabled;

    /**
     * Packs the attendee response (low bits) and the all-day mark into an extraLong.
     */
    public static long buildExtra(int response, boolean allDay) {
        return (allDay ? EXTRA_ALL_DAY : 0L) | response;
    }
}
