/*
 * Selects the calendar at the bound row position through the activity when its check box is
 * tapped, the same action as tapping the row.
 */
package com.android.calendar.setting;

import android.view.View;

class ImportToCheckClickListener implements View.OnClickListener {
    final ImportToAdapter adapter;
    final int position;

    ImportToCheckClickListener(ImportToAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        adapter.activity.select(position);
    }
}
