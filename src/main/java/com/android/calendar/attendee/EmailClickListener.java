/*
 * On a click, starts a send-to intent in the given context with a mailto Uri built from the stored
 * address.
 */
package com.android.calendar.attendee;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.calendar.CalendarUtils;

/**
 * Opens a mail app on a new message to the address.
 */
class EmailClickListener implements View.OnClickListener {
    final String email;
    final Context context;

    EmailClickListener(String email, Context context) {
        this.email = email;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Uri.fromParts encodes the address as the scheme-specific part.
        CalendarUtils.startActivitySafely(context, new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", email, null)));
    }
}
