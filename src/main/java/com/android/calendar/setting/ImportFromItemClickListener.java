/*
 * Toggles the account at the bound row position when the row itself is tapped, the same action as
 * its check box.
 */
package com.android.calendar.setting;

import android.view.View;

class ImportFromItemClickListener implements View.OnClickListener {
    final ImportFromAdapter adapter;
    final int position;

    ImportFromItemClickListener(ImportFromAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        adapter.activity.toggleAccount(position);
    }
}
