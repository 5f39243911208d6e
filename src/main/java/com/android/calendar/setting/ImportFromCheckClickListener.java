/*
 * Toggles the account at the bound row position through the activity when its check box is tapped,
 * the same action as tapping the row.
 */
package com.android.calendar.setting;

import android.view.View;

class ImportFromCheckClickListener implements View.OnClickListener {
    final ImportFromAdapter adapter;
    final int position;

    ImportFromCheckClickListener(ImportFromAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        adapter.activity.toggleAccount(position);
    }
}
