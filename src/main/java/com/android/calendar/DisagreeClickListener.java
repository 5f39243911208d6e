/*
 * Handles the negative button of the grant dialog: it stores the refusal in preferences and then
 * tells the listener.
 */
package com.android.calendar;

import android.content.Context;
import android.content.DialogInterface;

/** package */final class DisagreeClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final GrantListener listener;

    DisagreeClickListener(Context context, GrantListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Written before the callback, so isGranted already returns false when the listener runs.
        GrantDialogs.setGranted(context, false);
        listener.disagreeGrant();
    }
}
