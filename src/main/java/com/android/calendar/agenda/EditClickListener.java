package com.android.calendar.agenda;

import android.view.View;

/**
 * A tap on the row's color strip opens the event, like a tap on the row.
 */
class EditClickListener implements View.OnClickListener {
    final MarkAchievedView host;

    EditClickListener(MarkAchievedView host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.notifyMarkDone();
    }
}
