package com.android.calendar.alerts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.android.calendar.CalendarUtils;
import com.android.calendar.EventInfoActivity;
import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers for calendar reminders: scheduling the reminder broadcast with AlarmManager, formatting
 * an alert's time for display, building the values for a new alert row, and building the intent
 * that opens an event. Both scheduling entry points share scheduleAlarmInternal. They differ only
 * in the quiet flag, which changes the alarm type and whether the intent carries a per-alarm data
 * URI.
 */
public class AlertUtils {
    public static void scheduleAlarm(Context context, AlarmManager manager, long alarmTime) {
        scheduleAlarmInternal(context, manager, alarmTime, false);
    }

    static void scheduleQuietAlarm(Context context, AlarmManager manager, long alarmTime) {
        scheduleAlarmInternal(context, manager, alarmTime, true);
    }

    private static void scheduleAlarmInternal(Context context, AlarmManager manager, long alarmTime, boolean quiet) {
        // A null manager falls back to the system alarm service, so callers without one may pass
        // null.
        AlarmManager alarmManager = manager == null ? (AlarmManager) context.getSystemService("alarm") : manager;
        Intent intent = new Intent("android.intent.action.EVENT_REMINDER");
        intent.setClass(context, AlertReceiver.class);
        int alarmType = 0;
        // Quiet alarms carry no data URI, so they all match one pending intent and a new quiet
        // alarm replaces the previous one. Regular alarms append alarmTime to the alerts URI,
        // which gives each distinct time its own pending intent and alarm.
        if (quiet) {
            alarmType = 1;
        } else {
            Uri.Builder builder = CalendarContract.CalendarAlerts.CONTENT_URI.buildUpon();
            ContentUris.appendId(builder, alarmTime);
            intent.setData(builder.build());
        }
        intent.putExtra("alarmTime", alarmTime);
        // 134217728 is FLAG_UPDATE_CURRENT, so a matching pending intent takes the new alarmTime
        // extra; Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 134217728 | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(alarmType, alarmTime, pendingIntent);
    }

    /**
     * Formats one instant, with start equal to end, in the app's configured zone. For example,
     * with today at Julian day 100: an alert on day 100 shows just the time, day 101 adds the
     * tomorrow label, and day 99 or 102 gets bit 16 added to the flags.
     */
    static String formatAlertTime(Context context, long millis, boolean allDay, String tzId) {
        int flags;
        String localTimezone = CalendarUtils.getTimeZone(context, (Runnable) null);
        ZonedTime now = new ZonedTime(localTimezone);
        now.setToNow();
        // Both day numbers come from the same ZonedTime in the configured zone, so the today and
        // tomorrow checks follow that zone rather than the device's.
        int todayJulianDay = ZonedTime.toJulianDay(now.toMillis(false), now.gmtoff);
        now.set(millis);
        int alertJulianDay = ZonedTime.toJulianDay(now.toMillis(false), now.gmtoff);
        if (!allDay) {
            flags = 1;
            if (DateFormat.is24HourFormat(context)) {
                flags = 1 | 128;
            }
        } else {
            // All-day alerts use their own flag set and never get the 24-hour bit or a zone name.
            flags = 8193;
        }
        if (alertJulianDay < todayJulianDay || alertJulianDay > todayJulianDay + 1) {
            flags |= 16;
        }
        StringBuilder timeStr = new StringBuilder(CalendarUtils.buildDateRange(context, millis, millis, flags));
        // For timed alerts, when the configured zone differs from the device's zone, that zone's
        // display name is appended in its daylight or standard form, depending on whether millis
        // falls in daylight time.
        if (!allDay && !localTimezone.equals(ZonedTime.getCurrentTimezone())) {
            now.set(millis);
            boolean isDst = now.isDst != 0;
            timeStr.append(" ").append(TimeZone.getTimeZone(localTimezone).getDisplayName(isDst, 0, Locale.getDefault()));
        }
        if (alertJulianDay == todayJulianDay + 1) {
            timeStr.append(", ");
            timeStr.append(context.getString(R.string.tomorrow));
        }
        // The event zone id is appended after trimming; null, empty or all-whitespace ids add
        // nothing.
        if (tzId != null) {
            String eventTz = tzId.trim();
            if (!TextUtils.isEmpty(eventTz)) {
                timeStr.append(", ").append(eventTz);
            }
        }
        return timeStr.toString();
    }

    /**
     * receivedTime, notifyTime and state start at 0, and creationTime is the current wall-clock
     * time.
     */
    public static ContentValues buildAlertValues(long eventId, long eventStart, long eventEnd, long alarmTime, int minutes) {
        ContentValues values = new ContentValues();
        values.put("event_id", Long.valueOf(eventId));
        values.put("begin", Long.valueOf(eventStart));
        values.put("end", Long.valueOf(eventEnd));
        values.put("alarmTime", Long.valueOf(alarmTime));
        values.put("creationTime", Long.valueOf(System.currentTimeMillis()));
        values.put("receivedTime", 0);
        values.put("notifyTime", 0);
        values.put("state", (Integer) 0);
        values.put("minutes", Integer.valueOf(minutes));
        return values;
    }

    /**
     * Builds an explicit EventInfoActivity intent whose data is the events/<id> path under the
     * calendar content URI. The instance times go in the beginTime and endTime extras.
     */
    public static Intent buildEventIntent(Context context, long eventId, long eventStart, long eventEnd) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(268435456);
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        builder.appendEncodedPath("events/" + eventId);
        intent.setData(builder.build());
        intent.setClass(context, EventInfoActivity.class);
        intent.putExtra("beginTime", eventStart);
        intent.putExtra("endTime", eventEnd);
        return intent;
    }
}
