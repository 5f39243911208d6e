package com.android.calendar.agenda;

import android.view.View;

/**
 * The row's share icon: opens the row's menu.
 */
class ToggleClickListener implements View.OnClickListener {
    final MarkAchievedView host;

    ToggleClickListener(MarkAchievedView host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.notifyShare();
    }
}
