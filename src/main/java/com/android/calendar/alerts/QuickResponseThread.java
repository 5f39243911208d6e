package com.android.calendar.alerts;

import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Builds and starts an email intent for an event off the UI thread. When
 * AlertReceiver.createEmailIntent returns null, nothing happens and the activity stays open. On
 * success the activity finishes. If no app can handle the intent, EmailFailedToast is posted to
 * the list view, so the toast and finish run on the UI thread.
 */
class QuickResponseThread extends Thread {
    final QuickResponseActivity activity;
    long eventId;
    String eventTitle;

    QuickResponseThread(QuickResponseActivity quickResponseActivity, long eventId, String eventTitle) {
        this.activity = quickResponseActivity;
        this.eventId = eventId;
        this.eventTitle = eventTitle;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        Intent intent = AlertReceiver.createEmailIntent(this.activity, this.eventId, this.eventTitle);
        if (intent != null) {
            try {
                this.activity.startActivity(intent);
                this.activity.finish();
            } catch (ActivityNotFoundException exc) {
                this.activity.getListView().post(new EmailFailedToast(this));
            }
        }
    }
}
