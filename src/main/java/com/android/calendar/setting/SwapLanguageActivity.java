/*
 * Language picker that plugs a LanguageListAdapter, built from the base class's possibleValues and
 * selectedValue, into CalendarSubSettingActivity.
 */
package com.android.calendar.setting;

public class SwapLanguageActivity extends CalendarSubSettingActivity {

    @Override
    protected SubSettingAdapter createAdapter() {
        return new LanguageListAdapter(this, possibleValues, selectedValue);
    }
}
