package com.android.calendar.agenda;

class DelayedRunnable implements Runnable {
    final Runnable endAction;
    final AnimationEndListener listener;

    DelayedRunnable(AnimationEndListener paramAnimationEndListener,
            Runnable paramRunnable) {
        this.listener = paramAnimationEndListener;
        this.endAction = paramRunnable;
    }

    public void run() {
        BaseAgendaListView localBaseAgendaListView = (BaseAgendaListView) this.listener.host.view
                .getParent();
        // If the view was detached during the delay, nothing is shown and the end action is
        // dropped.
        if (localBaseAgendaListView == null)
            return;
        // The picture follows the row's place only for a highlighted row.
        localBaseAgendaListView.showOverlay(this.listener.host.view, this.endAction,
                this.listener.host.view.isHighlighted);
    }
}
