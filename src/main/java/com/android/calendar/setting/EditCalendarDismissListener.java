/*
 * Clears the activity's deleteDialog reference when that dialog is dismissed, so the activity no
 * longer holds the closed dialog.
 */
package com.android.calendar.setting;

import android.content.DialogInterface;

class EditCalendarDismissListener implements DialogInterface.OnDismissListener {
    final EditCalendarAcitivity activity;

    EditCalendarDismissListener(EditCalendarAcitivity activity) {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog) {
        this.activity.deleteDialog = null;
    }
}
