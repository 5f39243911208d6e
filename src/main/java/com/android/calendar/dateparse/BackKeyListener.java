/*
 * Dialog key listener that calls the stored activity's onBackPressed for the back key and returns
 * true for every key. Because every event is consumed, the dialog's own key handling never runs.
 */
package com.android.calendar.dateparse;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {

    final Activity activity;

    BackKeyListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.onBackPressed();
        }
        return true;
    }
};
