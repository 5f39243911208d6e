/*
 * Opens the calendar editor from the footer row with a fixed key_color extra and request code 1,
 * so its result returns to the import-to activity's onActivityResult.
 */
package com.android.calendar.setting;

import android.content.Intent;
import android.view.View;

class ImportToAddCalendarClickListener implements View.OnClickListener {
    final ImportToAdapter adapter;
    final ImportToActivity activity;

    ImportToAddCalendarClickListener(ImportToAdapter adapter, ImportToActivity activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, EditCalendarAcitivity.class);
        intent.putExtra("key_color", -16776961);
        adapter.activity.startActivityForResult(intent, 1);
    }
}
