/*
 * Asks the activity to show its import confirmation when the action view is clicked.
 */
package com.android.calendar.setting;

import android.view.View;

class ImportFromActionClickListener implements View.OnClickListener {
    final ImportFromActivity activity;

    ImportFromActionClickListener(ImportFromActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.showConfirm();
    }
}
