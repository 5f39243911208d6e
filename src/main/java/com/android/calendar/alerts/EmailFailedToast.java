package com.android.calendar.alerts;

import android.content.Context;
import android.widget.Toast;

import com.draberen.calendar.R;

/**
 * Runs on the UI thread. It shows a long toast (1) and then closes the activity.
 */
class EmailFailedToast implements Runnable {
    final QuickResponseThread thread;

    EmailFailedToast(QuickResponseThread thread) {
        this.thread = thread;
    }

    @Override // java.lang.Runnable
    public void run() {
        Context context = this.thread.activity;
        int i = R.string.quick_response_email_failed;
        Toast.makeText(context, i, Toast.LENGTH_LONG).show();
        this.thread.activity.finish();
    }
}
