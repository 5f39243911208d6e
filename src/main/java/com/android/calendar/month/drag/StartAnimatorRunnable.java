/*
 * Starts a prepared animator when run. This lets DragController.animateShowView post the start
 * through the view's handler, with an optional 50 ms delay.
 */
package com.android.calendar.month.drag;

import android.animation.ObjectAnimator;

class StartAnimatorRunnable implements Runnable {

    final DragController owner;
    final ObjectAnimator animator;

    StartAnimatorRunnable(final DragController owner, final ObjectAnimator animator) {
        this.owner = owner;
        this.animator = animator;
    }

    @Override
    public void run() {
        animator.start();

    }

}
