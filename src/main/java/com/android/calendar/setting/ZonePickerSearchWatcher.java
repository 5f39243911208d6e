/*
 * Forwards each edit to onSearchTextChanged only when search is active and the activity is either
 * searching or already showing results; the before and after callbacks do nothing.
 */
package com.android.calendar.setting;

import android.text.Editable;

class ZonePickerSearchWatcher implements android.text.TextWatcher {

    final ZonePickerActivity activity;

    ZonePickerSearchWatcher(ZonePickerActivity zonepickeractivity) {
        super();
        activity = zonepickeractivity;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        // While searchActive is false, no edit is forwarded, even when searching or results are
        // reported.
        if ((activity.isSearching() || activity.isShowingSearchResults()) && activity.searchActive) {
            activity.onSearchTextChanged(charsequence);
        }
    }
}
