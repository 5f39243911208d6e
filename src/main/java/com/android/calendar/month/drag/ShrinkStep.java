/*
 * Per-frame step for the shrink phase, as animatorValue falls from 1.1 back to 1.0. It scales and
 * places the normal and highlight images and leaves the drop image as the expand phase left it.
 */
package com.android.calendar.month.drag;

class ShrinkStep implements Dismissible {
    final DragAnimationController controller;

    ShrinkStep(DragAnimationController controller) {
        this.controller = controller;
    }

    @Override
    public void dismiss() {
        this.controller.scaleLayouts(this.controller.normalLayout, this.controller.highlightLayout);
        this.controller.moveLayoutsTo(this.controller.smallRect, this.controller.normalLayout, this.controller.highlightLayout);
        // (value - 1.0) x 10 fades the normal image from 1 at 1.1 to 0 at 1.0.
        this.controller.normalLayout.setAlpha((this.controller.dragLayout.animatorValue - 1.0f) * 10.0f);
    }
}
