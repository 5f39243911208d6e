/*
 * Cancels the confirm dialog when its button is pressed, leaving import state untouched.
 */
package com.android.calendar.setting;

import android.content.DialogInterface;

class ImportFromDialogCancelListener implements DialogInterface.OnClickListener {
    final ImportFromActivity activity;

    ImportFromDialogCancelListener(ImportFromActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
