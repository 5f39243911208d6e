/*
 * Runs when the month agenda adapter's data changes. It unregisters the fragment's observer from
 * the adapter, then fades in over 100 ms either the agenda list or, when there are no rows, its
 * empty view.
 */
package com.android.calendar.month;

import android.database.DataSetObserver;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class AgendaChangeObserver extends DataSetObserver {
    final MonthByWeekFragment fragment;

    AgendaChangeObserver(MonthByWeekFragment monthByWeekFragment) {
        this.fragment = monthByWeekFragment;
    }

    @Override
    public void onChanged() {
        super.onChanged();

        MonthAgendaAdapter agendaAdapter = (MonthAgendaAdapter) this.fragment.mAgendaListView.getAdapter();

        if (agendaAdapter != null) {
            // Clears mIsRegistered so the fragment knows the observer is no longer attached and
            // must register it again to hear later changes.
            agendaAdapter.unregisterInnerObserver(this.fragment.mDataSetObserver);
            this.fragment.mIsRegistered = false;
        }

        Animation a = new AlphaAnimation(0.0f, 1.0f);
        a.setDuration(100);

        // Both views are set fully opaque. The alpha animation only changes how they are drawn
        // while it runs, so it needs them opaque underneath.
        this.fragment.mAgendaListView.setAlpha(1.0f);
        if (this.fragment.mAgendaListView.getEmptyView() != null) {
            this.fragment.mAgendaListView.getEmptyView().setAlpha(1.0f);
        }

        // A missing adapter is treated like an empty one.
        if (agendaAdapter == null
                || agendaAdapter.isEmpty()) {
            View emptyView = this.fragment.mAgendaListView.getEmptyView();
            if (emptyView != null) {
                emptyView.setAnimation(a);
            }
        } else {
            this.fragment.mAgendaListView.setAnimation(a);
        }
    }
}
