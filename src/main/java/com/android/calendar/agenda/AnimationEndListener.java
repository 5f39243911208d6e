package com.android.calendar.agenda;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Runs the fling's end action 330 ms after the animation ends, and at most once per action.
 */
class AnimationEndListener extends AnimatorListenerAdapter {
    final FlingRunnable host;

    AnimationEndListener(FlingRunnable paramFlingRunnable) {
        this.host = paramFlingRunnable;
    }

    public void onAnimationEnd(Animator paramAnimator) {
        Runnable localRunnable = this.host.onEnd;
        DelayedRunnable local1 = new DelayedRunnable(this, localRunnable);
        // Runs only on the first end callback; onEnd is cleared after posting, so a repeat posts
        // nothing.
        if (this.host.onEnd != null) {
            this.host.view.postDelayed(local1, 330L);
            this.host.onEnd = null;
        }
    }
}
