/*
 * Handles the phone menu's message entry: it starts the smsto intent through the span, then
 * dismisses the span's phone dialog.
 */
package com.android.calendar;

import android.content.Intent;
import android.view.View;

/** package */class MessageClickListener implements View.OnClickListener {
    final PhoneDialogRunnable phoneRunnable;
    final Intent intent;

    MessageClickListener(PhoneDialogRunnable phoneRunnable, Intent intent) {
        this.phoneRunnable = phoneRunnable;
        this.intent = intent;
    }

    public void onClick(View v) {
        phoneRunnable.span.launchIntent(intent);
        phoneRunnable.span.phoneDialog.dismiss();
    }
}
