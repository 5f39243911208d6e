/*
 * Reacts to the weather switch. Turning it on saves the setting and slides the unit selector in
 * when location is enabled, and otherwise only opens the location dialog. Turning it off slides
 * the selector out and saves false, unless the location dialog is showing, in which case the
 * dialog is dismissed and dropped and nothing is saved.
 */
package com.android.calendar.setting;

import android.widget.CompoundButton;

import com.android.calendar.CalendarUtils;

class WeatherCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CalendarWeatherSettingActivity activity;

    WeatherCheckListener(CalendarWeatherSettingActivity calendarWeatherSettingActivity) {
        this.activity = calendarWeatherSettingActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (CalendarUtils.isLocationEnabled(this.activity)) {
                this.activity.saveShowWeathers(true);
                this.activity.animateUnitSelector(true);
            } else {
                this.activity.showLocationDialog();
            }
        } else if (this.activity.locationDialog == null || !this.activity.locationDialog.isShowing()) {
            this.activity.animateUnitSelector(false);
            this.activity.saveShowWeathers(false);
        } else {
            this.activity.locationDialog.dismiss();
            this.activity.locationDialog = null;
        }
    }
}
