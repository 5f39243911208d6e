/*
 * Runs deferred by DelayedTaskClickListener and opens the calendar selector of that listener's
 * edit-event view.
 */
package com.android.calendar.event;

class DelayedTaskRunnable implements Runnable {
    final DelayedTaskClickListener parent;

    DelayedTaskRunnable(DelayedTaskClickListener delayedtaskclicklistener) {
        this.parent = delayedtaskclicklistener;
    }

    @Override
    public void run() {
        this.parent.eventFragment.showCalendarSelector();
    }
}
