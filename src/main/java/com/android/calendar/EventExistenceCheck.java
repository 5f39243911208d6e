/*
 * Runnable that has the fragment check whether its event still exists, so that the check can be
 * posted to a handler.
 */
package com.android.calendar;

class EventExistenceCheck implements Runnable {
    final EventInfoFragment fragment;
    EventExistenceCheck(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

    @Override
    public void run() {
        fragment.checkEventExist();
    }
}
