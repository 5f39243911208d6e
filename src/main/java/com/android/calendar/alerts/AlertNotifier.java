package com.android.calendar.alerts;

/**
 * Posts or cancels alert notifications by integer id, either one at a time or all at once.
 */
public interface AlertNotifier {
    void cancel(int i);

    void cancelAll();

    void notify(int i, AlertNotificationInfo alertNotificationInfo);
}
