/*
 * After the removal animation ends, detaches the owner view from container, makes the owner's
 * agendaView visible and clears isRemoving. The view is detached before the agenda is shown.
 */
package com.android.calendar.month;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

class MonthViewRemoveListener extends AnimatorListenerAdapter {
    final ViewGroup container;
    final ColorListAdapter owner;

    MonthViewRemoveListener(ColorListAdapter owner, ViewGroup container) {
        super();
        this.owner = owner;
        this.container = container;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.container.removeView(this.owner);
        this.owner.agendaView.setVisibility(View.VISIBLE);
        this.owner.isRemoving = false;
    }
}
