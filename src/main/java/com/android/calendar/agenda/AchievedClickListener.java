package com.android.calendar.agenda;

import android.view.View;

/**
 * The row's done mark: toggles the event's done status.
 */
class AchievedClickListener implements View.OnClickListener {
    final MarkAchievedView host;

    AchievedClickListener(MarkAchievedView host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.notifyMarkAchieved();
    }
}
