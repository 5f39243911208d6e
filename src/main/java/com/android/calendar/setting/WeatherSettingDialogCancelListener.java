/*
 * Button handler that calls cancel on its dialog, which also runs any OnCancelListener set on that
 * dialog, such as WeatherSettingCancelListener.
 */
package com.android.calendar.setting;

import android.content.DialogInterface;

class WeatherSettingDialogCancelListener implements DialogInterface.OnClickListener {
    final CalendarWeatherSettingActivity activity;

    WeatherSettingDialogCancelListener(CalendarWeatherSettingActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
