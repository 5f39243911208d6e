/*
 * Applies a counted result: the activity's import view is enabled only when the count is non-zero,
 * so a count of zero disables it.
 */
package com.android.calendar.setting;

class EventCountUpdateTask implements Runnable {

    final EventCountQueryTask queryTask;
    final int eventCount;

    EventCountUpdateTask(EventCountQueryTask eventcountquerytask, int i) {
        super();
        queryTask = eventcountquerytask;
        eventCount = i;
    }

    public void run() {
        if (eventCount == 0) {
            queryTask.activity.importView.setEnabled(false);
        } else {
            queryTask.activity.importView.setEnabled(true);
        }
    }
}
