/*
 * Debounces taps on the reminder row, then opens EventReminderSelectActivity with the current
 * reminderMinutes and a string resource id as the title, using request code 3 for the result. The
 * flags bring a running instance forward instead of stacking a new one.
 */
package com.android.calendar.event;

import android.content.Intent;
import android.view.View;

import com.android.calendar.CalendarUtils;
import com.android.calendar.setting.EventReminderSelectActivity;
import com.draberen.calendar.R;

class ReminderClickListener implements View.OnClickListener {
    final EditEventView eventFragment;

    ReminderClickListener(EditEventView editeventview) {
        this.eventFragment = editeventview;
    }

    public void onClick(View view) {
        if (!CalendarUtils.isFastDoubleClick(view)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("title",R.string.accessibility_reminder_time);
            intent.putExtra("reminder_minutes", this.eventFragment.reminderMinutes);
            // selected_position is 1 for an event that was all-day and 2 otherwise.
            if (this.eventFragment.wasAllDay) {
                intent.putExtra("selected_position", 1);
            } else {
                intent.putExtra("selected_position", 2);
            }
            intent.setClass(this.eventFragment.activity, EventReminderSelectActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.eventFragment.startActivityDelayed(intent, 3);
        }
    }
}
