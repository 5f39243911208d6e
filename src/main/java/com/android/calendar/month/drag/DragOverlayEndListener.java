/*
 * Listener for the second, shrinking phase of the drop overlay. When the phase starts, it makes
 * ShrinkStep the per-frame step; when it ends, it turns off the switcher overlay and removes all
 * three image layouts from the drag layout.
 */
package com.android.calendar.month.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class DragOverlayEndListener extends AnimatorListenerAdapter {
    final DragAnimationController controller;

    DragOverlayEndListener(DragAnimationController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.controller.currentStep = this.controller.shrinkStep;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.controller.overlayVisible = false;
        this.controller.dragLayout.removeView(this.controller.highlightLayout);
        this.controller.dragLayout.removeView(this.controller.normalLayout);
        this.controller.dragLayout.removeView(this.controller.dropLayout);
    }
}
