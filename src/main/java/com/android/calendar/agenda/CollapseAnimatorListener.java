package com.android.calendar.agenda;

import android.animation.Animator;

class CollapseAnimatorListener implements Animator.AnimatorListener {
final ListAnimator owner;

    CollapseAnimatorListener(ListAnimator owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Pending positions are cleared only after the reset and callback. This ends the inline
        // headers that BaseAgendaListView draws at them.
        owner.resetAfterAnimation();
        owner.setPendingPositions(null);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
  }
