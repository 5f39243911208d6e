/*
 * Finishes the given activity when run. EventInfoQueryHandler posts it with a 300 ms delay when a
 * query finds no rows.
 */
package com.android.calendar;

import android.app.Activity;

class FinishActivityRunnable implements Runnable {
    final EventInfoQueryHandler queryHandler;
    final Activity activity;

    FinishActivityRunnable(EventInfoQueryHandler queryHandler, Activity activity) {
        this.queryHandler = queryHandler;
        this.activity = activity;
    }

    public void run() {
        activity.finish();
    }
}
