/*
 * Runnable that calls checkEventExist on the held edit fragment each time it runs.
 */
package com.android.calendar.event;

class EventExistRunnable implements Runnable {
    final EditEventFragment fragment;

    EventExistRunnable(final EditEventFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.checkEventExist();
    }
}
