/*
 * Click listener that finishes the weather settings activity, whatever view was clicked.
 */
package com.android.calendar.setting;

import android.view.View;

class WeatherSettingBackListener implements View.OnClickListener {
    final CalendarWeatherSettingActivity activity;

    WeatherSettingBackListener(CalendarWeatherSettingActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.finish();
    }
}
