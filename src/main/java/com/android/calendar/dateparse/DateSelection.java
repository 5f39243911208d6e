package com.android.calendar.dateparse;

import android.os.Handler;

import com.android.calendar.time.ZonedTime;

/** The date picker's time listener, starting from the day shown. */
final class DateSelection extends MillisProvider {
    DateSelection(ZonedTime time, Handler handler, int what) {
        super(time.toMillis(true), what, handler, time.timezone);
    }
}
