/*
 * Reloads the activity's calendars and then updates its sync view, in that order, on whatever
 * thread runs it.
 */
package com.android.calendar.setting;

class CalendarManagerRefreshTask implements Runnable {

    final CalendarManagerActivity activity;

    CalendarManagerRefreshTask(CalendarManagerActivity calendarmanageractivity) {
        super();
        activity = calendarmanageractivity;
    }

    public void run() {
        activity.reloadCalendars();
        activity.updateSyncView();
    }
}
