/*
 * Puts the target view back at zero vertical translation when an animation ends, so it finishes in
 * its laid-out place. A cancelled animation also reaches onAnimationEnd, so the reset happens then
 * too; start and repeat do nothing.
 */
package com.android.calendar.event;

import android.animation.Animator;
import android.view.View;

class TranslationResetListener implements Animator.AnimatorListener {

    final EditEventView eventFragment;
    View target;

    public TranslationResetListener(EditEventView eEventView, View view) {
        this.eventFragment = eEventView;
        this.target = view;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.target.setTranslationY(0);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

}
