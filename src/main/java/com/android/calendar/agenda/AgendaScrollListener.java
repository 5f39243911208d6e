/*
 * Collapses every visible mark in the list when a scroll turns into a fling. Scroll positions and
 * the other scroll states are ignored. collapseMarksOnScroll itself skips the collapse when it is
 * reached from a touch-up.
 */
package com.android.calendar.agenda;

import android.widget.AbsListView;

class AgendaScrollListener
        implements AbsListView.OnScrollListener {

    final BaseAgendaListView list;

    AgendaScrollListener(BaseAgendaListView listView) {
        this.list = listView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //nothing
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING) {
            list.collapseMarksOnScroll();
        }
    }
}
