package com.android.calendar.agenda;

import android.widget.AdapterView;

/**
 * Hears what is done to a row (a MarkAchievedView) of an agenda list; position is the row's
 * position in view. AgendaPresenter turns these into event edits.
 */
public interface OnItemActionListener {
    /** The row's done mark was toggled to status (1 done, 0 not done). */
    void onStatusChanged(AdapterView view, MarkAchievedView source, int position, int status);

    /** Opens the row's event through CalendarController. */
    void onDelete(AdapterView view, MarkAchievedView source, int position);

    /** The row's delete mark: its event is deleted (for a series, as much as the user says). */
    void onMenuClick(AdapterView view, MarkAchievedView source, int position);

    /** The row's share mark: its event is sent to an app the user picks. */
    void onShare(AdapterView view, MarkAchievedView source, int position);

    /** The row itself was tapped. */
    void onEventClick(AdapterView view, MarkAchievedView source, int position);

    /**
     * The row's calendar is to change: a picker of calendars opens beside the row, whose top is at
     * bottom in the window; id is the calendar the event is in.
     */
    void onLongPress(AdapterView view, MarkAchievedView source, int position, int bottom, long id);

    /** The row's star was toggled to marked (1 starred, 0 not). */
    void onStarChanged(AdapterView view, MarkAchievedView source, int position, int marked);

    /** The row's list lets go of the listener: open dialogs close. */
    void release();
}
