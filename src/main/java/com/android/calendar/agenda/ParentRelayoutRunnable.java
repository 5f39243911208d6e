package com.android.calendar.agenda;

import android.view.View;

/**
 * Lays the row's list out again, then runs the action that waited for the row's animation.
 */
class ParentRelayoutRunnable implements Runnable {
    final MarkAchievedView host;
    final Runnable listener;

    ParentRelayoutRunnable(MarkAchievedView host, Runnable listener) {
        this.host = host;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (host.getParent() instanceof View) {
            ((View) host.getParent()).requestLayout();
        }
        if (listener != null) {
            listener.run();
        }
    }
}
