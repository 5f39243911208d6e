/*
 * Agenda item that remembers which row of its owner's wrapped cursor it came from.
 */
package com.android.calendar.agenda;

public class EventItem extends AgendaItem {
    public int cursorPosition;
    final SortedEventCursor owner;

    public EventItem(SortedEventCursor owner) {
        this.owner = owner;
    }
}
