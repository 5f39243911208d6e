package com.android.calendar.alerts;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.android.calendar.GeneralPreferences;
import com.android.calendar.provider.QueryUris;
import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TimeZone;

/**
 * Does the work of AlertReceiver's broadcasts on its own thread (AlertHandler): puts the coming
 * day's reminders of the calendar's events into CalendarAlerts, fires the ones whose time has
 * come, posts a notification for each fired alert not yet dismissed, opens the alert screen when
 * reminders pop up, and sets the alarms of the ones still to come.
 */
public class AlertService extends Service {
    static final String CHANNEL_ID = "reminders";
    /** Reminders whose time falls within this span are stored and get alarms; a quiet alarm looks again then. */
    private static final long WINDOW = 24 * 3600_000L;
    /** The longest a reminder comes before its event: a week. */
    private static final long MAX_REMINDER = 7 * 24 * 3600_000L;

    private Looper looper;
    private AlertHandler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("AlertService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        handler = new AlertHandler(this, looper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Message msg = handler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent;
            handler.sendMessage(msg);
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        looper.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * One broadcast: a reminder alarm (with data; a quiet one has none and makes no sound),
     * boot or a change of the calendar.
     */
    void processMessage(Message msg) {
        Intent intent = (Intent) msg.obj;
        boolean silent = !"android.intent.action.EVENT_REMINDER".equals(intent.getAction())
                || intent.getData() == null;
        long now = System.currentTimeMillis();
        addComingAlerts(now);
        int fired = fireDueAlerts(now);
        AlertPreferences prefs = new AlertPreferences(this, GeneralPreferences.getSharedPreferences(this), silent);
        postNotifications(prefs);
        if (fired > 0 && !silent && prefs.isPopupEnabled()) {
            Intent popup = new Intent(this, AlertActivity.class);
            popup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(popup);
        }
        scheduleAlarms(now);
    }

    /**
     * A CalendarAlerts row for each reminder (pop-up or default) of the events' instances whose
     * time is before now + WINDOW, unless it has one already; passed ones only for instances
     * still to begin.
     */
    private void addComingAlerts(long now) {
        ContentResolver resolver = getContentResolver();
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, now);
        ContentUris.appendId(builder, now + WINDOW + MAX_REMINDER);
        Cursor instances = resolver.query(builder.build(),
                new String[] {"event_id", "begin", "end", "allDay"}, null, null, null);
        if (instances == null) {
            return;
        }
        HashSet<String> stored = storedAlerts(resolver, now - MAX_REMINDER);
        String localZone = TimeZone.getDefault().getID();
        try {
            while (instances.moveToNext()) {
                long eventId = instances.getLong(0);
                long begin = instances.getLong(1);
                long end = instances.getLong(2);
                // An all-day event begins at UTC midnight; its reminders count from local midnight.
                long start = instances.getInt(3) != 0 ? localMidnight(begin, localZone) : begin;
                Cursor reminders = resolver.query(CalendarContract.Reminders.CONTENT_URI,
                        new String[] {"minutes"}, "event_id=? AND (method=? OR method=?)",
                        new String[] {String.valueOf(eventId), String.valueOf(CalendarContract.Reminders.METHOD_DEFAULT),
                                String.valueOf(CalendarContract.Reminders.METHOD_ALERT)}, null);
                if (reminders == null) {
                    continue;
                }
                try {
                    while (reminders.moveToNext()) {
                        int minutes = reminders.getInt(0);
                        long alarmTime = start - minutes * 60_000L;
                        if (alarmTime >= now + WINDOW || (alarmTime < now && start < now)
                                || !stored.add(eventId + "/" + begin + "/" + alarmTime)) {
                            continue;
                        }
                        resolver.insert(CalendarContract.CalendarAlerts.CONTENT_URI,
                                AlertUtils.buildAlertValues(eventId, begin, end, alarmTime, minutes));
                    }
                } finally {
                    reminders.close();
                }
            }
        } finally {
            instances.close();
        }
    }

    /** The event, begin and alarm time of the alerts from since on, whatever their state. */
    private static HashSet<String> storedAlerts(ContentResolver resolver, long since) {
        HashSet<String> keys = new HashSet<>();
        Cursor cursor = resolver.query(CalendarContract.CalendarAlerts.CONTENT_URI,
                new String[] {"event_id", "begin", "alarmTime"}, "alarmTime>=?",
                new String[] {String.valueOf(since)}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    keys.add(cursor.getLong(0) + "/" + cursor.getLong(1) + "/" + cursor.getLong(2));
                }
            } finally {
                cursor.close();
            }
        }
        return keys;
    }

    private static long localMidnight(long utcMidnight, String zone) {
        ZonedTime time = new ZonedTime("UTC");
        time.set(utcMidnight);
        time.timezone = zone;
        return time.normalize(true);
    }

    /** Scheduled alerts whose time has come become fired; returns how many. */
    private int fireDueAlerts(long now) {
        ContentValues values = new ContentValues();
        values.put("state", CalendarContract.CalendarAlerts.STATE_FIRED);
        values.put("receivedTime", now);
        values.put("notifyTime", now);
        return getContentResolver().update(CalendarContract.CalendarAlerts.CONTENT_URI, values,
                "state=? AND alarmTime<=?",
                new String[] {String.valueOf(CalendarContract.CalendarAlerts.STATE_SCHEDULED), String.valueOf(now)});
    }

    /** A notification for each fired alert, which opens the alert screen; the others go. */
    private void postNotifications(AlertPreferences prefs) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.reminders_label), NotificationManager.IMPORTANCE_HIGH));
        }
        AlertNotifier notifier = new SystemAlertNotifier(manager);
        ArrayList<AlertNotificationInfo> infos = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        Cursor cursor = getContentResolver().query(AlertActivity.alertsUri(), AlertActivity.PROJECTION,
                "state=?", new String[] {String.valueOf(CalendarContract.CalendarAlerts.STATE_FIRED)},
                AlertActivity.SORT_ORDER);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getInt(AlertActivity.INDEX_ID));
                    infos.add(buildNotification(cursor, prefs));
                }
            } finally {
                cursor.close();
            }
        }
        notifier.cancelAll();
        for (int i = 0; i < infos.size(); i++) {
            notifier.notify(ids.get(i), infos.get(i));
        }
    }

    private AlertNotificationInfo buildNotification(Cursor cursor, AlertPreferences prefs) {
        String title = cursor.getString(AlertActivity.INDEX_TITLE);
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.no_title_label);
        }
        long begin = cursor.getLong(AlertActivity.INDEX_BEGIN);
        boolean allDay = cursor.getInt(AlertActivity.INDEX_ALL_DAY) != 0;
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, AlertActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.stat_notify_calendar)
                .setContentTitle(title)
                .setContentText(AlertUtils.formatAlertTime(this, begin, allDay,
                        cursor.getString(AlertActivity.INDEX_TIMEZONE)))
                .setWhen(cursor.getLong(AlertActivity.INDEX_ALARM_TIME))
                .setCategory(Notification.CATEGORY_EVENT)
                .setContentIntent(open);
        String ringtone = prefs.getRingtone();
        if (!TextUtils.isEmpty(ringtone)) {
            builder.setSound(Uri.parse(ringtone));
        }
        return new AlertNotificationInfo(builder.build(), cursor.getInt(AlertActivity.INDEX_ID),
                cursor.getLong(AlertActivity.INDEX_EVENT_ID), begin, cursor.getLong(AlertActivity.INDEX_END),
                !TextUtils.isEmpty(cursor.getString(AlertActivity.INDEX_RRULE)));
    }

    /** An alarm at each time a scheduled alert waits for, and a quiet one to look again after WINDOW. */
    private void scheduleAlarms(long now) {
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Cursor cursor = getContentResolver().query(CalendarContract.CalendarAlerts.CONTENT_URI,
                new String[] {"alarmTime"}, "state=? AND alarmTime>?",
                new String[] {String.valueOf(CalendarContract.CalendarAlerts.STATE_SCHEDULED), String.valueOf(now)},
                null);
        if (cursor != null) {
            try {
                HashSet<Long> times = new HashSet<>();
                while (cursor.moveToNext()) {
                    if (times.add(cursor.getLong(0))) {
                        AlertUtils.scheduleAlarm(this, manager, cursor.getLong(0));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        AlertUtils.scheduleQuietAlarm(this, manager, now + WINDOW);
    }
}
