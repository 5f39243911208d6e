package com.android.calendar.agenda;

/**
 * Runs once the cover of a tapped row has slid closed: the row counts as clicked.
 */
class ItemClickRunnable implements Runnable {
    final MarkAchievedView host;

    ItemClickRunnable(MarkAchievedView host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.notifyMarkDone();
    }
}
