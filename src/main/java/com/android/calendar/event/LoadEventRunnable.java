/*
 * Deferred work for the edit-event view: when run, it reloads the event's calendar with
 * loadCalendarInfo and redraws the calendar-dependent views from that result.
 */
package com.android.calendar.event;

class LoadEventRunnable implements Runnable {
    final EditEventView eventFragment;

    LoadEventRunnable(EditEventView editeventview) {
        this.eventFragment = editeventview;
    }

    @Override
    public void run() {
        // Order matters: calendarInfo is assigned before updateCalendarViews runs.
        this.eventFragment.calendarInfo = this.eventFragment.loadCalendarInfo();
        this.eventFragment.updateCalendarViews();
    }
}
