/*
 * Runnable that posts an EventUpdater to the fragment's mHandlerTime, so the event update runs on
 * that handler's thread.
 */
package com.android.calendar;

class TimeHandlerPoster implements Runnable {
    final EventInfoFragment fragment;
    TimeHandlerPoster(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

    @Override
    public void run() {
        fragment.mHandlerTime.post(new EventUpdater(this));
    }
}
