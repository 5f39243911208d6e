/*
 * Writes the switch's new state to the "preferences_show_holidays" preference as soon as it
 * changes. commit writes synchronously on the calling thread, unlike apply.
 */
package com.android.calendar.setting;

import android.widget.CompoundButton;

class ShowHolidaysToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    final CalendarSettingsActivity activity;

    ShowHolidaysToggleListener(CalendarSettingsActivity calendarsettingsactivity) {
        super();
        activity = calendarsettingsactivity;
    }

    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        activity.settings.edit().putBoolean("preferences_show_holidays", flag).commit();
    }
}
