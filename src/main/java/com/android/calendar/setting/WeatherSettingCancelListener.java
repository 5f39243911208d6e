/*
 * When the location dialog is cancelled, turns weather display off, both the saved value and the
 * switch, and drops the dialog reference.
 */
package com.android.calendar.setting;

import android.content.DialogInterface;

class WeatherSettingCancelListener implements DialogInterface.OnCancelListener {
    final CalendarWeatherSettingActivity activity;

    WeatherSettingCancelListener(CalendarWeatherSettingActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        this.activity.saveShowWeathers(false);
        // The listener is detached while the switch is unchecked, so this change made in code does
        // not fire checkedListener; it is then reattached.
        this.activity.showWeathersSwitch.setOnCheckedChangeListener(null);
        this.activity.showWeathersSwitch.setChecked(false);
        this.activity.showWeathersSwitch.setOnCheckedChangeListener(this.activity.checkedListener);
        this.activity.locationDialog = null;
    }
}
