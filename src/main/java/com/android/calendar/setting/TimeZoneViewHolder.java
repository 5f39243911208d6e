/*
 * Caches a time zone row's name and GMT text views so recycled rows need no lookups.
 */
package com.android.calendar.setting;

import android.widget.TextView;

class TimeZoneViewHolder {

    final TimeZoneAdapter adapter;
    TextView nameView;
    TextView gmtView;

    TimeZoneViewHolder(TimeZoneAdapter timezoneadapter) {
        super();
        adapter = timezoneadapter;
    }
}
