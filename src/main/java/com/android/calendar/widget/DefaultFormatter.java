package com.android.calendar.widget;

import java.util.Locale;

/** A wheel's plain label: the value as a number. */
class DefaultFormatter implements LabelFormatter {
    @Override
    public String formatValue(int value) {
        return String.format(Locale.getDefault(), "%d", value);
    }
}
