/*
 * When an animation ends, wraps the host's pending end action in a DelayedRunnable posted on the
 * host view after 330 ms, then clears it so later ends post nothing.
 */
package com.android.calendar.agenda;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationEndListener extends AnimatorListenerAdapter {
    final FlingRunnable host;

    AnimationEndListener(FlingRunnable host) {
        this.host = host;
    }

    public void onAnimationEnd(Animator animation) {
        Runnable endAction = this.host.onEnd;
        DelayedRunnable delayed = new DelayedRunnable(this, endAction);
        if (this.host.onEnd != null) {
            this.host.view.postDelayed(delayed, 330L);
            this.host.onEnd = null;
        }
    }
}
