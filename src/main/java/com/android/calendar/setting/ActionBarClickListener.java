/*
 * Forwards each click to the settings activity's onActionBarItemSelected with the clicked view's
 * id, so one listener can serve several action bar views.
 */
package com.android.calendar.setting;

import android.view.View;

class ActionBarClickListener implements View.OnClickListener {
    final CalendarSettingsActivity activity;

    ActionBarClickListener(CalendarSettingsActivity calendarSettingsActivity) {
        this.activity = calendarSettingsActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onActionBarItemSelected(v.getId());
    }
}
