/*
 * Always closes the zone search on click, unlike the conditional listener, which first checks for
 * shown results.
 */
package com.android.calendar.setting;

import android.view.View;

class ZonePickerCloseListener implements android.view.View.OnClickListener {

    final ZonePickerActivity activity;

    ZonePickerCloseListener(ZonePickerActivity zonepickeractivity) {
        super();
        activity = zonepickeractivity;
    }

    public void onClick(View view) {
        activity.closeSearch();
    }
}
