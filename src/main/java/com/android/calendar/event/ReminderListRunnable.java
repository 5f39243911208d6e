/*
 * Runnable that, when run, passes its stored list to the edit view's setAttendees, reaching the
 * view through the activity's edit fragment.
 */
package com.android.calendar.event;

import java.util.ArrayList;

class ReminderListRunnable implements Runnable {

    final EditEventActivity activity;
    final ArrayList list;

    ReminderListRunnable(final EditEventActivity activity, final ArrayList list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void run() {
        activity.mEditFragment.mView.setAttendees(list);
    }
}
