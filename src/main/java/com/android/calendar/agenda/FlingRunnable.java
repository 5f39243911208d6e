package com.android.calendar.agenda;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * Moves a row's cover along its scroller, a frame at a time, and runs onEnd (once) when the
 * scroll is over.
 */
public class FlingRunnable implements Runnable {
    final MarkAchievedView view;
    Runnable onEnd;

    FlingRunnable(MarkAchievedView view, Runnable onEnd) {
        this.view = view;
        this.onEnd = onEnd;
    }

    @Override
    public void run() {
        if (view.scroller.computeScrollOffset()) {
            view.setOffset(view.scroller.getCurrX());
            view.invalidate();
            view.postOnAnimation(this);
        } else {
            finish();
        }
    }

    /**
     * Puts the cover where the scroll ends and runs onEnd, if it has not run. A star change that
     * was saved (pendingCheck 0) first flips the row's image; onEnd then runs under a picture of
     * the row (AnimationEndListener).
     */
    public void finish() {
        view.setOffset(view.scroller.getFinalX());
        AnimatorSet flip = view.expandAnimator;
        view.expandAnimator = null;
        if (flip != null && onEnd != null && view.pendingCheck == 0) {
            flip.addListener(new AnimationEndListener(this));
            flip.start();
            return;
        }
        if (flip != null) {
            // Not saved: the shadow and the line the flip would have used go again.
            view.shadowView.setVisibility(View.GONE);
            view.centerLineView.setVisibility(View.GONE);
        }
        Runnable end = onEnd;
        onEnd = null;
        if (end != null) {
            end.run();
        }
    }
}
