/*
 * Click handler for one calendar row built by BubbleListBuilder. It moves the selected background
 * from the host's previously selected name view to this row's name view, then reports the row's
 * calendar to the host's listener.
 */
package com.android.calendar.widget;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calendar.account.CalendarInfo;
import com.draberen.calendar.R;

class PickerItemClickListener implements View.OnClickListener {
    final BubbleListBuilder host;
    final RelativeLayout layout;
    final CalendarInfo calendar;

    PickerItemClickListener(BubbleListBuilder l, RelativeLayout l2, CalendarInfo c) {
        this.host = l;
        this.layout = l2;
        this.calendar = c;
    }

    @Override
    public void onClick(View v) {
        // The host's selectedName holds the one highlighted view; it is null before the first
        // click, so nothing is restored then.
        if (this.host.selectedName != null) {
            this.host.selectedName.setBackgroundResource(R.drawable.calendar_bubble);
        }
        this.host.selectedName = (TextView) this.layout.findViewById(R.id.calendar_name);
        this.host.selectedName.setBackgroundResource(R.drawable.account_selected_bg);
        this.host.listener.onCalendarChosen(this.calendar);
    }
}
