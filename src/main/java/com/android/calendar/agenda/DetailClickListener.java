/*
 * A tap on the view it is set on calls notifyDelete on the host row with argument 0.
 */
package com.android.calendar.agenda;

import android.view.View;

/**
 * The row's delete icon.
 */
class DetailClickListener implements View.OnClickListener {
    final MarkAchievedView host;

    DetailClickListener(MarkAchievedView host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.notifyDelete(0);
    }
}
