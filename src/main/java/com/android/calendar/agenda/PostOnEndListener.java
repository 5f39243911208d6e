package com.android.calendar.agenda;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When the row's image has grown back, posts the relayout (which then runs the waiting action).
 * Cancelled, it runs the waiting action at once instead.
 */
class PostOnEndListener extends AnimatorListenerAdapter {
    final MarkAchievedView host;
    final Runnable relayout;
    final Runnable listener;
    private boolean cancelled;

    PostOnEndListener(MarkAchievedView host, Runnable relayout, Runnable listener) {
        this.host = host;
        this.relayout = relayout;
        this.listener = listener;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
        if (listener != null) {
            listener.run();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android ends a cancelled animator too; its action has run already.
        if (!cancelled) {
            host.post(relayout);
        }
    }
}
