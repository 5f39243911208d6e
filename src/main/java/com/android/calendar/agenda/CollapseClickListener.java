package com.android.calendar.agenda;

import android.view.View;

/**
 * A tap on the row's cover: the cover slides closed (when it was open) and the row then counts as
 * clicked (ItemClickRunnable).
 */
class CollapseClickListener implements View.OnClickListener {
    final MarkAchievedView host;

    CollapseClickListener(MarkAchievedView host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.slideOut();
    }
}
