package com.android.calendar.month;

import com.android.calendar.time.ZonedTime;

/**
 * Loads the agenda of a day of the month view on an AgendaLoadThread; a new load interrupts the
 * one before, so only the latest comes through.
 */
class AgendaLoader {
    final MonthByWeekFragment fragment;
    private AgendaLoadThread thread;

    AgendaLoader(MonthByWeekFragment fragment) {
        this.fragment = fragment;
    }

    void load(ZonedTime day, boolean dateChanged) {
        if (thread != null) {
            thread.interrupt();
        }
        thread = new AgendaLoadThread(fragment, day, dateChanged);
        thread.start();
    }

    /** Loads the selected day's agenda again. */
    void reload() {
        fragment.onUpdateAgenda(fragment.mSelectedDay);
    }
}
