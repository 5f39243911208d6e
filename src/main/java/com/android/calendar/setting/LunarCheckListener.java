/*
 * Writes the switch's new state to the settings activity's preferences as preferences_show_lunar,
 * committing it at once on the calling thread.
 */
package com.android.calendar.setting;

import android.widget.CompoundButton;

class LunarCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CalendarSettingsActivity activity;

    LunarCheckListener(CalendarSettingsActivity calendarSettingsActivity) {
        this.activity = calendarSettingsActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.settings.edit().putBoolean("preferences_show_lunar", isChecked).commit();
    }
}
