package com.android.calendar.month.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class DragOverlayStartListener extends AnimatorListenerAdapter {
    final DragAnimationController controller;

    DragOverlayStartListener(DragAnimationController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Setting overlayVisible turns on the extra switcher draw in dispatchDraw. Visibility 0 is
        // View.VISIBLE.
        this.controller.currentStep = this.controller.expandStep;
        this.controller.overlayVisible = true;
        this.controller.dragLayout.setViewsVisibility(0, this.controller.highlightLayout, this.controller.dropLayout, this.controller.normalLayout);
    }
}
