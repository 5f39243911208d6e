/*
 * Closes the import-from screen without importing when the cancel view is clicked.
 */
package com.android.calendar.setting;

import android.view.View;

class ImportFromCancelClickListener implements View.OnClickListener {
    final ImportFromActivity activity;

    ImportFromCancelClickListener(ImportFromActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
