package com.android.calendar.dateparse;

import com.android.calendar.agenda.BaseAgendaListView;
import com.android.calendar.agenda.MarkAchievedView;

/**
 * Ends a row action of the agenda list once its row has slid out: the row's marks close, the
 * list takes touches again and the controller refreshes it.
 */
public class MarkClickListener implements DefaultFormatter {
    final ActionController controller;
    final BaseAgendaListView listView;
    final MarkAchievedView markView;

    public MarkClickListener(ActionController controller, BaseAgendaListView listView, MarkAchievedView markView) {
        this.controller = controller;
        this.listView = listView;
        this.markView = markView;
    }

    @Override
    public void onDone() {
        markView.reset();
        listView.unlockTouch();
        controller.finishRefresh();
    }
}
