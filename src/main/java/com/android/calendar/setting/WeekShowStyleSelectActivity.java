/*
 * Fills the sub-setting page from the launching intent: a title string resource, the current value
 * (-1 if absent) and the week display choices computed for the current time.
 */
package com.android.calendar.setting;

import android.content.Intent;

import com.android.calendar.CalendarUtils;

import java.util.Calendar;

public class WeekShowStyleSelectActivity extends CalendarSubSettingActivity {
    @Override
    public void readIntent(Intent intent) {
        this.title = getString(intent.getIntExtra("title", -1));
        this.selectedValue = intent.getIntExtra("current_value", -1);
        this.possibleValues = CalendarUtils.getWeekShowStyleValues(this,
                Calendar.getInstance().getTimeInMillis());
    }
}
