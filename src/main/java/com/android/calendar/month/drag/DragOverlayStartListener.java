/*
 * Listener for the first, expanding phase of the drop overlay: when that phase starts, it makes
 * ExpandStep the per-frame step and shows the highlight, drop and normal image layouts.
 */
package com.android.calendar.month.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class DragOverlayStartListener extends AnimatorListenerAdapter {
    final DragAnimationController controller;

    DragOverlayStartListener(DragAnimationController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Setting overlayVisible turns on the extra switcher draw in dispatchDraw.
        this.controller.currentStep = this.controller.expandStep;
        this.controller.overlayVisible = true;
        // These layouts come from the latest prepareDrop, so that call must come before this
        // animator starts.
        this.controller.dragLayout.setViewsVisibility(View.VISIBLE, this.controller.highlightLayout, this.controller.dropLayout, this.controller.normalLayout);
    }
}
