package com.android.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * The time zones the edit screen offers for an event at a time: the event's zone, the device's and
 * the zones chosen lately (kept in the preferences, the latest first).
 */
public class TimeZoneFormatter extends ArrayAdapter<TimeZoneItem> {
    private static final String KEY_RECENT = "preferences_recent_timezones";
    private static final int MAX_RECENT = 3;

    private final SharedPreferences preferences;
    private String currentTimeZone;
    private long millis;

    public TimeZoneFormatter(Context context, String currentTimeZone, long millis) {
        super(context, android.R.layout.simple_list_item_single_choice);
        preferences = context.getSharedPreferences("com.android.calendar_preferences", 0);
        this.currentTimeZone = currentTimeZone;
        this.millis = millis;
        load();
    }

    /** The zone's offset and id, e.g. "GMT+08:00 Asia/Shanghai". */
    public static String format(String timeZoneId) {
        return CalendarUtils.formatGmtOffset(TimeZone.getTimeZone(timeZoneId), System.currentTimeMillis())
                + " " + timeZoneId;
    }

    private void load() {
        clear();
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(currentTimeZone);
        ids.add(TimeZone.getDefault().getID());
        for (String id : TextUtils.split(preferences.getString(KEY_RECENT, ""), ",")) {
            ids.add(id);
        }
        ArrayList<String> added = new ArrayList<String>();
        for (String id : ids) {
            if (!TextUtils.isEmpty(id) && !added.contains(id)) {
                added.add(id);
                add(new TimeZoneItem(id, millis));
            }
        }
    }

    /** The offsets shown are those at this time. */
    public void setTime(long millis) {
        this.millis = millis;
        load();
    }

    public void setCurrentTimeZone(String timeZoneId) {
        currentTimeZone = timeZoneId;
    }

    /** The position of the zone, -1 when it isn't offered. */
    public int getIndexOfTimeZone(String timeZoneId) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).timeZoneId.equals(timeZoneId)) {
                return i;
            }
        }
        return -1;
    }

    /** Puts the zone first among the recent ones. */
    public void saveRecentTimeZone(String timeZoneId) {
        ArrayList<String> recent = new ArrayList<String>();
        recent.add(timeZoneId);
        for (String id : TextUtils.split(preferences.getString(KEY_RECENT, ""), ",")) {
            if (recent.size() < MAX_RECENT && !recent.contains(id)) {
                recent.add(id);
            }
        }
        preferences.edit().putString(KEY_RECENT, TextUtils.join(",", recent)).apply();
    }
}
