/*
 * Handles a picked row of CalendarPickerPopup. Header rows, whose second is null, are ignored and
 * leave the popup open. A calendar row goes to the popup's listener if one is set, and then closes
 * the popup if it is showing.
 */
package com.android.calendar.widget;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.android.calendar.account.CalendarInfo;

class CalendarPickerItemClickListener implements AdapterView.OnItemClickListener {
    final CalendarPickerPopup picker;

    CalendarPickerItemClickListener(CalendarPickerPopup p) {
        this.picker = p;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Pair<String, CalendarInfo> p = (Pair) this.picker.entries.get(position);
        if (p.second != null) {
            if (this.picker.listener != null) {
                this.picker.listener.onCalendarSelected(p.second);
            }
            if (this.picker.popup.isShowing()) {
                this.picker.popup.dismiss();
            }
        }
    }
}
