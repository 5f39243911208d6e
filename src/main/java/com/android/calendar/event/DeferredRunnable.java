/*
 * Pairs a task with its edit-event view; run simply runs the wrapped task on the caller's thread.
 */
package com.android.calendar.event;

class DeferredRunnable implements Runnable {
    final EditEventView eventFragment;
    final Runnable task;

    DeferredRunnable(EditEventView editeventview, Runnable runnable) {
        this.eventFragment = editeventview;
        this.task = runnable;
    }

    @Override
    public void run() {
        this.task.run();
    }
}
