/*
 * Closes the sub-setting screen on any click by calling the activity's finishActivity; the clicked
 * view itself is not examined.
 */
package com.android.calendar.setting;

import android.view.View;

class SubSettingClickListener implements View.OnClickListener {
    final CalendarSubSettingActivity activity;

    SubSettingClickListener(CalendarSubSettingActivity calendarSubSettingActivity) {
        this.activity = calendarSubSettingActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finishActivity();
    }
}
