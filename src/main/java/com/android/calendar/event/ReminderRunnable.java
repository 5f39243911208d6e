/*
 * Runnable that copies the reminder_minutes extra from its intent into the edit view and shows the
 * matching reminder label.
 */
package com.android.calendar.event;

import android.content.Intent;

class ReminderRunnable implements Runnable {
    final Intent intent;
    final EditEventActivity activity;

    ReminderRunnable(final EditEventActivity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        // apply the reminder minutes from the intent and update the reminder label
        activity.mEditFragment.mView.reminderMinutes = intent.getIntExtra("reminder_minutes", -1);
        // If the extra is missing, -1 is stored and, since -1 is not a whole hour, is labelled as
        // a minute count unless the all-day switch selects the all-day labels.
        activity.mEditFragment.mView.reminderView.setText(EventViewUtils.getReminderTextOrLabel(
                activity, activity.mEditFragment.mView.reminderMinutes, false,
                activity.mEditFragment.mView.allDaySwitch.isChecked()));
    }
}
