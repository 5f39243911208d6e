/*
 * Handles the phone menu's call entry: it starts the call intent through the runnable's span, then
 * dismisses that span's phone dialog.
 */
package com.android.calendar;

import android.content.Intent;
import android.view.View;

/** package */class CallClickListener implements View.OnClickListener {
    final Intent intent;
    final PhoneDialogRunnable phoneRunnable;

    CallClickListener(PhoneDialogRunnable phoneRunnable, Intent intent) {
        this.phoneRunnable = phoneRunnable;
        this.intent = intent;
    }

    public void onClick(View v) {
        phoneRunnable.span.launchIntent(intent);
        phoneRunnable.span.phoneDialog.dismiss();;
    }
}
