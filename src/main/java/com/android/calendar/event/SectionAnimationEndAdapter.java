/*
 * Marks the edit-event view as no longer animating when an animation ends and restores
 * animationDuration to 250, whatever value was set for the finished animation.
 */
package com.android.calendar.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SectionAnimationEndAdapter extends AnimatorListenerAdapter {
    final EditEventView eventFragment;

    SectionAnimationEndAdapter(EditEventView editeventview) {
        this.eventFragment = editeventview;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.eventFragment.animating = false;
        this.eventFragment.animationDuration = 250;
    }
}
