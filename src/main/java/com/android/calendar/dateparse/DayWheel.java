package com.android.calendar.dateparse;

import android.content.Context;

import com.android.calendar.widget.LabelFormatter;

/** The date dialog's day wheel labels, of days of the month. */
final class DayWheel implements LabelFormatter {
    final Context context;

    DayWheel(Context context) {
        this.context = context;
    }

    @Override
    public String formatValue(int day) {
        return String.valueOf(day);
    }
}
