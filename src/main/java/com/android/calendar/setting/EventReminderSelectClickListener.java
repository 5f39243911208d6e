/*
 * Saves the activity's result and then finishes it when the view is clicked.
 */
package com.android.calendar.setting;

import android.view.View;

class EventReminderSelectClickListener implements View.OnClickListener {
    final EventReminderSelectActivity activity;

    EventReminderSelectClickListener(EventReminderSelectActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.saveResult();
        activity.finish();
    }
}
