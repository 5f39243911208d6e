package com.android.calendar.agenda;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on the row's color strip: its event is to move to another calendar. The listener opens a
 * picker of calendars beside the row, with the event's calendar chosen.
 */
class EditClickListener implements View.OnClickListener {
    final MarkAchievedView host;

    EditClickListener(MarkAchievedView host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        AdapterView parent = host.getParentAdapterView();
        int position = host.getPosition();
        if (host.listener == null || parent == null || position < 0
                || !(parent.getItemAtPosition(position) instanceof Cursor)) {
            return;
        }
        Cursor event = (Cursor) parent.getItemAtPosition(position);
        long calendarId = event.getLong(event.getColumnIndexOrThrow("calendar_id"));
        int[] location = new int[2];
        host.getLocationInWindow(location);
        host.listener.onLongPress(parent, host, position, location[1], calendarId);
    }
}
