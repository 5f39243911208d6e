/*
 * Records the tapped calendar as the selection on the choose-calendar screen. It reads the
 * calendar id from the entry at the tapped position, stores the id and position on the activity,
 * and redraws the list so the adapter's new selected row shows.
 */
package com.android.calendar.setting;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.android.calendar.account.CalendarInfo;

class ChooseCalendarItemClickListener implements AdapterView.OnItemClickListener {
    final ChooseCalendarActivity activity;

    ChooseCalendarItemClickListener(ChooseCalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each entry must be a Pair whose second element is a CalendarInfo, or the casts throw
        // ClassCastException.
        Pair entry = (Pair) this.activity.entries.get(position);
        this.activity.selectedId = ((CalendarInfo) entry.second).id;
        this.activity.selectedIndex = position;
        this.activity.calendarAdapter.setSelectedPosition(position);
        this.activity.listView.invalidateViews();
    }
}
