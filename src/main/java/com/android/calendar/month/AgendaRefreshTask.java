/*
 * Reloads the agenda for the fragment's selected day when the ActionController triggers it.
 */
package com.android.calendar.month;

import com.android.calendar.dateparse.ActionController;

class AgendaRefreshTask extends ActionController {
    final MonthByWeekFragment fragment;

    AgendaRefreshTask(MonthByWeekFragment monthByWeekFragment) {
        this.fragment = monthByWeekFragment;
    }

    @Override
    protected void onAction() {
        this.fragment.onUpdateAgenda(this.fragment.mSelectedDay);
    }
}
