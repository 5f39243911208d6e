/*
 * Listens to the scale-back animation from DragController.animateShowView. It shows the dragged
 * item when the animation starts; when it ends, it clears animating and redraws the list so the
 * header overlay disappears.
 */
package com.android.calendar.month.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class DragAnimatorListener extends AnimatorListenerAdapter {

    final DragController owner;

    DragAnimatorListener(DragController owner0) {
        owner = owner0;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.animating = false;
        owner.listView.invalidate();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.dragView.setVisibility(View.VISIBLE);
    }
}
