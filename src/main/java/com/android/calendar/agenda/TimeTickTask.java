package com.android.calendar.agenda;

/**
 * Runs every five minutes while the agenda list is resumed: rows whose time has passed are drawn
 * again, greyed.
 */
class TimeTickTask implements Runnable {
    final AgendaListView view;

    TimeTickTask(AgendaListView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.hasPastItems()) {
            view.getHeaderDrawable();
        }
        view.scheduleTimeUpdate();
    }
}
