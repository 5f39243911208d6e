/*
 * Handles the phone menu's view-or-add contact entry: it closes the phone dialog, then starts the
 * runnable's contact intent.
 */
package com.android.calendar;

import android.app.Activity;
import android.view.View;

/** package */class ContactClickListener implements View.OnClickListener {
    final PhoneDialogRunnable phoneRunnable;

    ContactClickListener(PhoneDialogRunnable phoneRunnable) {
        this.phoneRunnable = phoneRunnable;
    }

    public void onClick(View v) {
        // Clears any pending transition with zero animations first; launchIntent afterwards
        // applies its own transition for Activity contexts.
        if (phoneRunnable.span.context instanceof Activity)
        {
            ((Activity)phoneRunnable.span.context).overridePendingTransition(0, 0);
        }
        phoneRunnable.span.phoneDialog.dismiss();
        phoneRunnable.span.launchIntent(phoneRunnable.intent);
    }
}
