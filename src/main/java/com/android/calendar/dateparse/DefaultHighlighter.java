package com.android.calendar.dateparse;

import android.content.Context;

import com.android.calendar.widget.LabelFormatter;

/** The date dialog's month wheel labels, of months 1 to 12. */
final class DefaultHighlighter implements LabelFormatter {
    final Context context;

    DefaultHighlighter(Context context) {
        this.context = context;
    }

    @Override
    public String formatValue(int month) {
        return CalendarDialogs.getMonthAbbrev(month);
    }
}
