/*
 * Routes a click to the picker's onMenuAction using the clicked view's id, so each view's id
 * selects the action it triggers.
 */
package com.android.calendar.setting;

import android.view.View;

class SelectCalendarItemClickListener implements android.view.View.OnClickListener {

    final SelectCalendarActivity activity;

    SelectCalendarItemClickListener(SelectCalendarActivity selectcalendaractivity) {
        super();
        activity = selectcalendaractivity;
    }

    public void onClick(View view) {
        activity.onMenuAction(view.getId());
    }
}
