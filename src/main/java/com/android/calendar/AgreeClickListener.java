/*
 * Handles the positive button of the grant dialog. It stores consent in preferences, tells the
 * listener, and then initialises the attendee manager.
 */
package com.android.calendar;

import android.content.Context;
import android.content.DialogInterface;

import com.android.calendar.attendee.AttendeeManager;

/** package */final class AgreeClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final GrantListener listener;

    AgreeClickListener(Context context, GrantListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        GrantDialogs.setGranted(context, true);
        listener.agreeGrant();

        // Runs only after the grant has been stored and the listener notified.
        AttendeeManager.getInstance(context).init();
    }
}
