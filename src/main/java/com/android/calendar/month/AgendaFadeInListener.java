/*
 * Handles the end of an agenda fade animation for MonthByWeekFragment: it sets the agenda list and
 * its empty view to fully transparent, then hooks the fragment's data-set observer onto the list's
 * adapter unless mIsRegistered is already set.
 */
package com.android.calendar.month;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ListAdapter;

class AgendaFadeInListener implements AnimationListener {
    final MonthByWeekFragment fragment;

    AgendaFadeInListener(MonthByWeekFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        this.fragment.mAgendaListView.setAlpha(0.0f);
        this.fragment.mAgendaListView.getEmptyView().setAlpha(0.0f);
        ListAdapter adapter = this.fragment.mAgendaListView.getAdapter();
        // The flag is set before registering, so later animation ends skip this; with a null
        // adapter the flag stays unset and a later end can try again. The adapter must be a
        // MonthAgendaAdapter for the cast.
        if (!this.fragment.mIsRegistered && adapter != null) {
            this.fragment.mIsRegistered = true;
            ((MonthAgendaAdapter) adapter).registerInnerObserver(this.fragment.mDataSetObserver);
        }
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }
}
