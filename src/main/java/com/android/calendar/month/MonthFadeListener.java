/*
 * When a fade ends or is cancelled, clears the owner's isAnimating flag and snaps it to the target
 * state. showingMonth takes the showing value given at construction, and fadeFraction becomes 1
 * when showing and 0 otherwise. Because cancel is handled like end, an interrupted fade still
 * leaves the owner at its target rather than midway.
 */
package com.android.calendar.month;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class MonthFadeListener extends AnimatorListenerAdapter {
    final ColorListAdapter owner;
    final boolean showing;

    MonthFadeListener(ColorListAdapter owner, boolean showing) {
        super();
        this.owner = owner;
        this.showing = showing;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.owner.isAnimating = false;
        this.owner.showingMonth = this.showing;
        if (this.showing) {
            this.owner.fadeFraction = 1.0f;
        } else {
            this.owner.fadeFraction = 0.0f;
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        this.owner.isAnimating = false;
        this.owner.showingMonth = this.showing;
        if (this.showing) {
            this.owner.fadeFraction = 1.0f;
        } else {
            this.owner.fadeFraction = 0.0f;
        }
    }
}
