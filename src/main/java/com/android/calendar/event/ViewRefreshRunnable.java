/*
 * Runnable that calls refreshDates on the edit view held by the activity's edit fragment.
 */
package com.android.calendar.event;

class ViewRefreshRunnable implements Runnable {

    final EditEventActivity activity;

    ViewRefreshRunnable(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mEditFragment.mView.refreshDates();

    }
}
