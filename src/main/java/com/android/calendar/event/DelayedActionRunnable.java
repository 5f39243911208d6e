/*
 * Runs deferred by DelayedActionClickListener; reaches the edit-event view through that listener
 * and opens its reminder picker.
 */
package com.android.calendar.event;

class DelayedActionRunnable implements Runnable {
    final DelayedActionClickListener parent;

    DelayedActionRunnable(DelayedActionClickListener delayedactionclicklistener) {
        this.parent = delayedactionclicklistener;
    }

    @Override
    public void run() {
        this.parent.eventFragment.showReminderPicker();
    }
}
