package com.android.calendar.agenda;

/**
 * Redraws the adapter's rows, e.g. when a row's event has ended and it turns grey.
 */
class NotifyDataRunnable implements Runnable {
    final AgendaAdapter adapter;

    NotifyDataRunnable(AgendaAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
