/*
 * Runnable posted by TimeHandlerPoster that reaches the fragment through it and has the fragment
 * update its event.
 */
package com.android.calendar;

class EventUpdater implements Runnable {
    final TimeHandlerPoster parent;
	EventUpdater(TimeHandlerPoster timeHandlerPoster) {
	    parent = timeHandlerPoster; 
	}

	@Override
    public void run() {
        parent.fragment.updateEvent();
    }
}
