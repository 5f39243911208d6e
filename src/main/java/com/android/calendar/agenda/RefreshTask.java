package com.android.calendar.agenda;

import com.android.calendar.CalendarUtils;

/**
 * Runs at midnight while the agenda list is resumed: the days load again (today has moved), and
 * it is set for the next midnight.
 */
class RefreshTask implements Runnable {
    final AgendaListView view;

    RefreshTask(AgendaListView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.loadEvents(true, false);
        CalendarUtils.setTimeChangesUpdater(view.handler, this, view.timezone);
    }
}
