/*
 * Turns each fraction from DragController.animateHeight into a pixel height. For example, 0.5 with
 * a dragHeight of 120 sets 60 px, and the cast truncates toward zero.
 */
package com.android.calendar.month.drag;

import android.animation.ValueAnimator;

class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final DragController owner;

    HeightUpdateListener(DragController owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int heightLeft = (int) ((Float) animation.getAnimatedValue() * owner.dragHeight);
        owner.setViewHeight(heightLeft);
    }
}
