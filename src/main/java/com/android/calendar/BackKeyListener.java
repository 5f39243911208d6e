/*
 * Handles keys for the grant dialog: a Back press finishes the host context, which must be an
 * Activity or the cast throws.
 */
package com.android.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/** package */final class BackKeyListener implements DialogInterface.OnKeyListener {
    final Context context;

    BackKeyListener(Context context) {
        this.context = context;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((Activity) context).finish();
        }
        // Returning false leaves the key unconsumed, so the dialog's own key handling still runs.
        return false;
    }
}
