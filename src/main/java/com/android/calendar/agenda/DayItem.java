package com.android.calendar.agenda;

/**
 * The days an agenda adapter has loaded: their rows start at startPosition of the list, and
 * dayAdapter tells the day of each of them.
 */
public class DayItem {
    public final AgendaListAdapter dayAdapter;
    public final int startPosition;
    /** The first and the last day loaded, Julian days. */
    public final int firstDay;
    public final int lastDay;

    DayItem(AgendaListAdapter dayAdapter, int startPosition, int firstDay, int lastDay) {
        this.dayAdapter = dayAdapter;
        this.startPosition = startPosition;
        this.firstDay = firstDay;
        this.lastDay = lastDay;
    }
}
