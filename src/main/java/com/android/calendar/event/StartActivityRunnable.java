/*
 * Holds an intent and a request code so a launch can be deferred; when run, it starts the intent
 * for a result on the view's activity through CalendarUtils.startActivitySafely.
 */
package com.android.calendar.event;

import android.content.Intent;

import com.android.calendar.CalendarUtils;

class StartActivityRunnable implements Runnable {
    final EditEventView eventFragment;
    final Intent intent;
    final int requestCode;

    StartActivityRunnable(EditEventView editeventview, Intent intent1, int i) {
        this.eventFragment = editeventview;
        this.intent = intent1;
        this.requestCode = i;
    }

    public void run() {
        CalendarUtils.startActivitySafely(this.eventFragment.activity, this.intent, this.requestCode);
    }
}
