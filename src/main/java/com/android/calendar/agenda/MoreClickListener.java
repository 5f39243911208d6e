package com.android.calendar.agenda;

import android.view.View;

/**
 * The row's star icon: toggles the event's star.
 */
class MoreClickListener implements View.OnClickListener {
    final MarkAchievedView host;

    MoreClickListener(MarkAchievedView host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.notifyToggle();
    }
}
