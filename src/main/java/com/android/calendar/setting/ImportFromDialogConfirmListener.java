/*
 * Starts the import on a background thread when the confirm button is pressed, unless one is
 * already running.
 */
package com.android.calendar.setting;

import android.content.DialogInterface;

class ImportFromDialogConfirmListener implements DialogInterface.OnClickListener {
    final ImportFromActivity activity;

    ImportFromDialogConfirmListener(ImportFromActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // A second confirm is ignored until ImportFromHandler reports the import done.
        if (activity.importing) {
            return;
        }
        // Set before the thread starts rather than inside it, so no second confirm can start
        // another thread in between.
        activity.importing = true;
        activity.importThread = new ImportFromThread(this.activity);
        activity.importThread.start();
    }
}
