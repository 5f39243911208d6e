/*
 * Wraps the last part of a drop animation. At start it sets the layout's dropping flag and
 * notifies the DropTarget; at end it hands over to finishDrop; on cancel it only clears the flag.
 * The value stored as isWeekView is the success flag that playDropAnimation passes in.
 */
package com.android.calendar.month.drag;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.view.MotionEvent;

class DropAnimatorListener implements AnimatorListener {
    final DragSupportLayout dragLayout;
    final boolean isWeekView;
    final MotionEvent dropEvent;

    DropAnimatorListener(DragSupportLayout dragLayout, MotionEvent dropEvent, boolean isWeekView) {
        this.dragLayout = dragLayout;
        this.dropEvent = dropEvent;
        this.isWeekView = isWeekView;
    }

    @Override
    public void onAnimationCancel(Animator arg0) {
        // Android animators call onAnimationEnd after onAnimationCancel, so finishDrop still runs
        // from the end callback.
        this.dragLayout.dropping = false;
    }

    @Override
    public void onAnimationEnd(Animator arg0) {
        this.dragLayout.finishDrop(this.dropEvent, this.isWeekView);
    }

    @Override
    public void onAnimationRepeat(Animator arg0) {
    }

    @Override
    public void onAnimationStart(Animator arg0) {
        this.dragLayout.dropping = true;
        this.dragLayout.dropListener.onDropAnimationStart(this.dropEvent, this.isWeekView);
    }
}
