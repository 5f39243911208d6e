/*
 * Debounces taps on the location row, then opens EditLocationActivity with the view's
 * eventReminderText as the "location" extra, using request code 13 so the returned location is
 * matched to this launch.
 */
package com.android.calendar.event;

import android.content.Intent;
import android.view.View;

import com.android.calendar.CalendarUtils;

class LocationClickListener implements View.OnClickListener {
    final EditEventView eventFragment;

    LocationClickListener(EditEventView editeventview) {
        this.eventFragment = editeventview;
    }

    public void onClick(View view) {
        if (!CalendarUtils.isFastDoubleClick(view)) {
            Intent intent = new Intent(this.eventFragment.activity, EditLocationActivity.class);
            intent.putExtra("location", this.eventFragment.eventReminderText);
            this.eventFragment.startActivityDelayed(intent, 13);
        }
    }
}
