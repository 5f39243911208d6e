/*
 * Handles a tap on the mail menu's add-contact entry: it starts the stored intent through the
 * span, then closes the span's mail dialog.
 */
package com.android.calendar;

import android.content.Intent;
import android.view.View;

/** package */class AddMailContactClickListener implements View.OnClickListener {
    final ContactLinkSpan span;
    final Intent intent;

    AddMailContactClickListener(ContactLinkSpan span, Intent intent) {
        this.span = span;
        this.intent = intent;
    }

    public void onClick(View v) {
        span.launchIntent(intent);
        span.mailDialog.dismiss();
    }
}
