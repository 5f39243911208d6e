package com.android.calendar.agenda;

import com.android.calendar.CalendarUtils;

/**
 * Takes the agenda list's time zone again: run on resume, and when the home time zone changes.
 */
class StartupTask implements Runnable {
    final AgendaListView view;

    StartupTask(AgendaListView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.timezone = CalendarUtils.getTimeZone(view.context, this);
        view.time.switchTimezone(view.timezone);
    }
}
