/*
 * Runs after the delay and asks the host view's parent list to show an overlay for that view,
 * passing along the end action.
 */
package com.android.calendar.agenda;

class DelayedRunnable implements Runnable {
    final Runnable endAction;
    final AnimationEndListener listener;

    DelayedRunnable(AnimationEndListener listener,
            Runnable endAction) {
        this.listener = listener;
        this.endAction = endAction;
    }

    public void run() {
        BaseAgendaListView listView = (BaseAgendaListView) this.listener.host.view
                .getParent();
        // A view already detached from its list gets no overlay, and the end action is not passed
        // on.
        if (listView == null)
            return;
        // The picture follows the row's place only for a highlighted row.
        listView.showOverlay(this.listener.host.view, this.endAction,
                this.listener.host.view.isHighlighted);
    }
}
