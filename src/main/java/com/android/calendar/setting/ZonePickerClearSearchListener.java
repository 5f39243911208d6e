/*
 * Clears the search field on click; setting empty text also fires the field's text watchers, such
 * as ZonePickerSearchWatcher if it is attached.
 */
package com.android.calendar.setting;

import android.view.View;

class ZonePickerClearSearchListener implements android.view.View.OnClickListener {

    final ZonePickerActivity activity;

    ZonePickerClearSearchListener(ZonePickerActivity zonepickeractivity) {
        super();
        activity = zonepickeractivity;
    }

    public void onClick(View view) {
        activity.searchEditText.setText("");
    }
}
