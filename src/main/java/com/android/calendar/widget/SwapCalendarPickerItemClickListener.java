/*
 * Handles a picked row of SwapCalendarPickerPopup. Header rows are ignored and keep the popup
 * open. A calendar row closes the popup if it is showing, and re-picking the current calendar only
 * closes it.
 */
package com.android.calendar.widget;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.android.calendar.account.CalendarInfo;

class SwapCalendarPickerItemClickListener implements AdapterView.OnItemClickListener {
    final SwapCalendarPickerPopup picker;

    SwapCalendarPickerItemClickListener(SwapCalendarPickerPopup p) {
        this.picker = p;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Pair<String, CalendarInfo> p = (Pair) this.picker.entries.get(position);
        if (p.second != null) {
            // Equivalent to: a listener is set and the picked id differs from the popup's
            // calendarId.
            if (!(this.picker.calendarId == ((CalendarInfo) p.second).id || this.picker.listener == null)) {
                this.picker.listener.onCalendarSelected(p.second);
            }
            if (this.picker.popup.isShowing()) {
                this.picker.popup.dismiss();
            }
        }
    }
}
