/*
 * Selects the calendar at the bound row position when the row is tapped, the same action as its
 * check box.
 */
package com.android.calendar.setting;

import android.view.View;

class ImportToItemClickListener implements View.OnClickListener {
    final ImportToAdapter adapter;
    final int position;

    ImportToItemClickListener(ImportToAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        adapter.activity.select(position);
    }
}
