/*
 * Runnable that hands its stored time to the edit view's setTime, reaching the view through the
 * activity's edit fragment.
 */
package com.android.calendar.event;

class SetTimeRunnable implements Runnable {
    final EditEventActivity activity;
    final long time;

    SetTimeRunnable(final EditEventActivity activity, long time) {
        this.activity = activity;
        this.time = time;
    }

    @Override
    public void run() {
        activity.mEditFragment.mView.setTime(time);
    }
}
