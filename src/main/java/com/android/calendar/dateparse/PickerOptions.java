package com.android.calendar.dateparse;

import android.app.Activity;

import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

/**
 * The end picker's check: an end before the start is refused with a message (null accepts it).
 * For an all-day event the days are compared, so the end may be the start's day.
 */
public class PickerOptions implements DateFormatter {
    private final long startMillis;
    private final Activity activity;
    private boolean allDay;

    public PickerOptions(long startMillis, Activity activity) {
        this.startMillis = startMillis;
        this.activity = activity;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    @Override
    public String format(long endMillis) {
        long start = startMillis;
        if (allDay) {
            ZonedTime day = new ZonedTime();
            day.set(startMillis);
            day.hour = 0;
            day.minute = 0;
            day.second = 0;
            start = day.normalize(true);
        }
        if (endMillis < start) {
            return activity.getString(R.string.endtime_unvalidate);
        }
        return null;
    }
}
