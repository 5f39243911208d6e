package com.android.calendar.month.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends a change of the dragged row's height: after it has grown back (resumeDrag) the drag state
 * is normal again; either way the header over the gap is no longer drawn.
 */
class HeightAnimatorListener extends AnimatorListenerAdapter {
    final DragController owner;

    HeightAnimatorListener(DragController owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (owner.dragState == DragController.DRAG_STATE_CHANGE_HEIGHT) {
            owner.dragState = DragController.DRAG_STATE_NORMAL;
        }
        owner.animating = false;
        owner.listView.invalidate();
    }
}
