/*
 * Delayed cleanup after a drag whose start task did not finish. It clears the dropping flag,
 * removes and forgets the dragged view if there is one, and clears the start task so that
 * startDrag can begin a new drag.
 */
package com.android.calendar.month.drag;

class DragResetRunnable implements Runnable {
    final DragSupportLayout dragLayout;

    DragResetRunnable(DragSupportLayout dragLayout) {
        this.dragLayout = dragLayout;
    }

    @Override
    public void run() {
        this.dragLayout.dropping = false;
        if (this.dragLayout.draggingView != null) {
            this.dragLayout.removeView(this.dragLayout.draggingView);
            this.dragLayout.draggingView = null;
        }
        this.dragLayout.dragStartRunnable = null;
        this.dragLayout.onDragOver();
    }
}
