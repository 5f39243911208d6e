package com.android.calendar.alerts;

import android.app.Notification;

/**
 * Pairs a Notification with event timing values for an AlertNotifier to post. The one-argument
 * constructor leaves every long field at zero.
 */
public class AlertNotificationInfo {
    long alarmTime;
    long beginTime;
    long endTime;
    Notification notification;

    public AlertNotificationInfo(Notification notification, int notificationId, long eventId, long eventStart, long eventEnd, boolean recurrent) {
        this.notification = notification;
        this.beginTime = eventStart;
        this.endTime = eventEnd;
        this.alarmTime = eventId;
    }

    public AlertNotificationInfo(Notification notification) {
        this.notification = notification;
    }
}
