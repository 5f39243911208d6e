package com.android.calendar.agenda;

/**
 * Moves a row's cover along its scroller, a frame at a time, and runs onEnd (once) when the
 * scroll is over.
 */
public class FlingRunnable implements Runnable {
    final MarkAchievedView view;
    Runnable onEnd;

    FlingRunnable(MarkAchievedView view, Runnable onEnd) {
        this.view = view;
        this.onEnd = onEnd;
    }

    @Override
    public void run() {
        if (view.scroller.computeScrollOffset()) {
            view.setOffset(view.scroller.getCurrX());
            view.invalidate();
            view.postOnAnimation(this);
        } else {
            finish();
        }
    }

    /** Puts the cover where the scroll ends and runs onEnd, if it has not run. */
    public void finish() {
        view.setOffset(view.scroller.getFinalX());
        Runnable end = onEnd;
        onEnd = null;
        if (end != null) {
            end.run();
        }
    }
}
