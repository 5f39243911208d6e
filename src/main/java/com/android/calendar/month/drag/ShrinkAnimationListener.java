package com.android.calendar.month.drag;

import android.view.animation.Animation;

/**
 * When the pressed row has shrunk away for its drag, closes the gap it leaves in the list.
 */
class ShrinkAnimationListener implements Animation.AnimationListener {
    final DragController owner;

    ShrinkAnimationListener(DragController owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.pauseDrag();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
