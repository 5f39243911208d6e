/*
 * Starts the removal animation for one agenda row when an item action arrives, then hands
 * completion on to a DefaultFormatter. onItemAction removes the row at the position given to the
 * constructor, not the position passed to the callback. It installs an AgendaDoneCallback on the
 * list's item animator before starting the animation, so the end of the animation reaches
 * callback.onDone.
 */
package com.android.calendar.dateparse;

import com.android.calendar.ItemActionCallback;
import com.android.calendar.agenda.BaseAgendaListView;

import java.util.Collections;
import java.util.List;

class AgendaActionListener implements ItemActionCallback {
    final EventMenuHandler outer;
    final BaseAgendaListView agendaView;
    final int position;
    final DefaultFormatter callback;

    AgendaActionListener(EventMenuHandler outer, BaseAgendaListView agendaView, int position, DefaultFormatter callback) {
        this.outer = outer;
        this.agendaView = agendaView;
        this.position = position;
        this.callback = callback;
    }

    @Override
    public void onItemAction(int action, int itemId, Object item, int position) {
        agendaView.getAdapter();
        List positions = Collections.singletonList(this.position);
        // The callback is installed before animateRemoval starts, so completion of this removal is
        // delivered to the new AgendaDoneCallback and not to a callback left from an earlier row.
        agendaView.getItemAnimator().setCallback(new AgendaDoneCallback(this));
        agendaView.getItemAnimator().animateRemoval(positions);
    }
}
