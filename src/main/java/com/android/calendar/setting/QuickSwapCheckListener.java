/*
 * Keeps quick_swap_calendar in the settings activity's preferences equal to the switch state,
 * committing the value each time the switch changes.
 */
package com.android.calendar.setting;

import android.widget.CompoundButton;

class QuickSwapCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CalendarSettingsActivity activity;

    QuickSwapCheckListener(CalendarSettingsActivity calendarSettingsActivity) {
        this.activity = calendarSettingsActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.settings.edit().putBoolean("quick_swap_calendar", isChecked).commit();
    }
}
