/*
 * Per-frame step for the expand phase, as animatorValue rises from 1.0 to 1.1. It scales all three
 * images, keeps them at their offset rectangles, and cross-fades the normal image in and the drop
 * image out.
 */
package com.android.calendar.month.drag;

class ExpandStep implements Dismissible {
    final DragAnimationController controller;

    ExpandStep(DragAnimationController controller) {
        this.controller = controller;
    }

    @Override
    public void dismiss() {
        this.controller.scaleLayouts(this.controller.normalLayout, this.controller.highlightLayout, this.controller.dropLayout);
        this.controller.moveLayoutsTo(this.controller.smallRect, this.controller.normalLayout, this.controller.highlightLayout);
        this.controller.moveLayoutsTo(this.controller.largeRect, this.controller.dropLayout);
        // At 1.0 normal is transparent and the drop image opaque; at 1.05 both are 0.5; at 1.1 the
        // two are swapped.
        this.controller.normalLayout.setAlpha((this.controller.dragLayout.animatorValue - 1.0f) * 10.0f);
        this.controller.dropLayout.setAlpha((1.1f - this.controller.dragLayout.animatorValue) * 10.0f);
    }
}
