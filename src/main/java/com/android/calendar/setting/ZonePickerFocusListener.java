package com.android.calendar.setting;

import android.view.View;

/**
 * Click handler for the search field: opens search unless the field already has focus.
 */
class ZonePickerFocusListener implements android.view.View.OnClickListener {

    final ZonePickerActivity activity;

    ZonePickerFocusListener(ZonePickerActivity zonepickeractivity) {
        super();
        activity = zonepickeractivity;
    }

    public void onClick(View view) {
        // Just eat the click if the edit text is already focused
        if (!view.isFocused()) {
            activity.showSearch();
        }
    }
}
