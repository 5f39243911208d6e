package com.android.calendar.alerts;

import android.app.NotificationManager;

/**
 * AlertNotifier backed by the system NotificationManager, with each call forwarded unchanged.
 * notify posts only the Notification held in the info object; its timing fields play no part.
 */
public class SystemAlertNotifier implements AlertNotifier {
    NotificationManager notificationManager;

    public SystemAlertNotifier(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    @Override // com.android.calendar.alerts.AlertNotifier
    public void cancel(int notificationId) {
        this.notificationManager.cancel(notificationId);
    }

    @Override // com.android.calendar.alerts.AlertNotifier
    public void cancelAll() {
        this.notificationManager.cancelAll();
    }

    @Override // com.android.calendar.alerts.AlertNotifier
    public void notify(int notificationId, AlertNotificationInfo notificationInfo) {
        // Posting again with the same id replaces that notification rather than adding a second
        // one.
        this.notificationManager.notify(notificationId, notificationInfo.notification);
    }
}
