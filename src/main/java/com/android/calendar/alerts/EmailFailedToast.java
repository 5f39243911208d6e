package com.android.calendar.alerts;

import android.widget.Toast;

import com.draberen.calendar.R;

/**
 * Runs on the UI thread. It shows a long toast and then closes the activity.
 */
class EmailFailedToast implements Runnable {
    final QuickResponseThread thread;

    EmailFailedToast(QuickResponseThread thread) {
        this.thread = thread;
    }

    @Override // java.lang.Runnable
    public void run() {
        Toast.makeText(this.thread.activity, R.string.quick_response_email_failed, Toast.LENGTH_LONG).show();
        this.thread.activity.finish();
    }
}
