package com.android.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.android.calendar.provider.QueryUris;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One event instance of the day view: its days and minutes, and where DayView draws it (left, top,
 * right, bottom, laid out by EventLayoutHelper in the column it shares with the events it overlaps).
 * The days are Julian days; getStartDay and getEndDay return them.
 */
public class CalendarEvent implements Cloneable {
    /** Instance columns, read through the app's BridgeProvider (the title's status prefix decoded). */
    private static final String[] PROJECTION = {"event_id", "title", "eventLocation", "begin", "end",
            "allDay", "startDay", "endDay", "startMinute", "endMinute", "calendar_color"};

    public long id;
    public String title;
    public String location;
    public int color;
    public boolean allDay;
    /** The zone the days and minutes count in: "UTC" for all-day events (DayMinutePosition). */
    public String timeZone;
    public float left;
    public float top;
    public float right;
    public float bottom;
    /** Set until EventLayoutHelper has placed the event. */
    public boolean dirty = true;
    /** The event is being dragged: the drag's copy shows in its place (EventDragLayer). */
    boolean hidden;
    int column;
    int columns = 1;

    private int startDay;
    private int endDay;
    private int startMinute;
    private int endMinute;
    private long startMillis;
    private long endMillis;

    /** The Julian day the event starts on. */
    public int getStartDay() {
        return startDay;
    }

    /** The Julian day the event ends on. */
    public int getEndDay() {
        return endDay;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setStartDay(int julianDay) {
        startDay = julianDay;
    }

    public void setEndDay(int julianDay) {
        endDay = julianDay;
    }

    public void setStartMinute(int minute) {
        startMinute = minute;
    }

    public void setEndMinute(int minute) {
        endMinute = minute;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public void setStartMillis(long millis) {
        startMillis = millis;
    }

    public void setEndMillis(long millis) {
        endMillis = millis;
    }

    /** The column of the event among those it overlaps, from 0. */
    public int getColumn() {
        return column;
    }

    /** How many columns the events it overlaps share. */
    public int getColumns() {
        return columns;
    }

    public boolean isHidden() {
        return hidden;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Fills events with the instances of numDays days from startDay (a Julian day) in the calendars
     * shown, all-day events first. Stops when a newer request (sequenceNumber past requestId) has
     * come, whose result replaces this one.
     */
    public static void loadEvents(Context context, ArrayList events, int startDay, int numDays,
            int requestId, AtomicInteger sequenceNumber) {
        events.clear();
        Uri.Builder builder = CalendarContract.Instances.CONTENT_BY_DAY_URI.buildUpon();
        ContentUris.appendId(builder, startDay);
        ContentUris.appendId(builder, startDay + numDays - 1);
        // Done events show only when the settings say so, as in the month view.
        boolean showDone = GeneralPreferences.getSharedPreferences(context)
                .getBoolean("preferences_show_done_event", false);
        Uri uri = QueryUris.buildQueryUri(builder.build(), Integer.valueOf(showDone ? -1 : 0), false, false, false);
        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, "visible=1", null,
                "allDay DESC, begin ASC, end DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext() && requestId == sequenceNumber.get()) {
                CalendarEvent event = new CalendarEvent();
                event.id = cursor.getLong(0);
                event.title = cursor.getString(1);
                event.location = cursor.getString(2);
                event.startMillis = cursor.getLong(3);
                event.endMillis = cursor.getLong(4);
                event.allDay = cursor.getInt(5) != 0;
                event.startDay = cursor.getInt(6);
                event.endDay = cursor.getInt(7);
                event.startMinute = cursor.getInt(8);
                event.endMinute = cursor.getInt(9);
                event.color = cursor.getInt(10);
                // The provider counts timed instances' days in the device's zone.
                event.timeZone = event.allDay ? "UTC" : TimeZone.getDefault().getID();
                events.add(event);
            }
        } finally {
            cursor.close();
        }
    }
}
