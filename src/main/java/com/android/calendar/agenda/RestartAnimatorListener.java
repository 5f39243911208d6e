package com.android.calendar.agenda;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When the shadow under the row's image has grown, shrinks it away again.
 */
class RestartAnimatorListener extends AnimatorListenerAdapter {
    final MarkAchievedView host;
    final Animator next;

    RestartAnimatorListener(MarkAchievedView host, Animator next) {
        this.host = host;
        this.next = next;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        next.start();
    }
}
