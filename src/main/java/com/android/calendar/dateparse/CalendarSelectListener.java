/*
 * Turns each year value into its label as plain decimal text from String.valueOf, with no grouping
 * separators or locale digits.
 */
package com.android.calendar.dateparse;

import android.content.Context;

import com.android.calendar.widget.LabelFormatter;

/** The date dialog's year wheel labels. */
final class CalendarSelectListener implements LabelFormatter {
    final Context context;

    CalendarSelectListener(Context context) {
        this.context = context;
    }

    @Override
    public String formatValue(int year) {
        return String.valueOf(year);
    }
}
