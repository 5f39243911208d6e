/*
 * Handles the mail menu's send entry by starting the send-to intent through the span. Unlike the
 * add-contact entry, it leaves the mail dialog open.
 */
package com.android.calendar;

import android.content.Intent;
import android.view.View;

/** package */class MailSendClickListener implements View.OnClickListener {
    final ContactLinkSpan span;
    final Intent intent;

    MailSendClickListener(ContactLinkSpan span, Intent intent) {
        this.span = span;
        this.intent = intent;
    }

    public void onClick(View v) {
        span.launchIntent(intent);
    }
}
