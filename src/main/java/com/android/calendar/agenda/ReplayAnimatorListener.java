package com.android.calendar.agenda;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When the lift of the row's image ends, lowers it again.
 */
class ReplayAnimatorListener extends AnimatorListenerAdapter {
    final MarkAchievedView host;
    final Animator next;

    ReplayAnimatorListener(MarkAchievedView host, Animator next) {
        this.host = host;
        this.next = next;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        next.start();
    }
}
