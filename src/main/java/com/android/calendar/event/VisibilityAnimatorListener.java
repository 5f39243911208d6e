/*
 * Finishes the animation of the edit-event view's time zone row, choosing by the showing flag
 * given at construction; only the end callback acts.
 */
package com.android.calendar.event;

import android.animation.Animator;
import android.view.View;

class VisibilityAnimatorListener implements Animator.AnimatorListener {
    final EditEventView eventFragment;
    final boolean showing;

    VisibilityAnimatorListener(EditEventView editeventview, boolean flag) {
        this.eventFragment = editeventview;
        this.showing = flag;
    }

    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // When showing is true, the all-day row takes repeatBackground and the time zone row is
        // removed from layout; when false, the time zone row becomes visible again.
        if (this.showing) {
            this.eventFragment.allDayRow.setBackgroundResource(eventFragment.repeatBackground);
            this.eventFragment.timeZoneRow.setVisibility(View.GONE);
        } else {
            this.eventFragment.timeZoneRow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }
}
