/*
 * On the dialog's confirm button, opens location settings, saves weather display as on and clears
 * the activity's dialog reference.
 */
package com.android.calendar.setting;

import android.content.DialogInterface;

class WeatherSettingConfirmListener implements DialogInterface.OnClickListener {
    final CalendarWeatherSettingActivity activity;

    WeatherSettingConfirmListener(CalendarWeatherSettingActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.openLocationSettings();
        this.activity.saveShowWeathers(true);
        this.activity.locationDialog = null;
    }
}
