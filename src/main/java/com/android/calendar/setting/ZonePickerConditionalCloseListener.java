/*
 * Closes the search only while search results are showing, so clicks at other times do nothing.
 */
package com.android.calendar.setting;

import android.view.View;

class ZonePickerConditionalCloseListener implements android.view.View.OnClickListener {

    final ZonePickerActivity activity;

    ZonePickerConditionalCloseListener(ZonePickerActivity zonepickeractivity) {
        super();
        activity = zonepickeractivity;
    }

    public void onClick(View view) {
        if (activity.isShowingSearchResults()) {
            activity.closeSearch();
        }
    }
}
