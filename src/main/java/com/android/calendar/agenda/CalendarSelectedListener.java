package com.android.calendar.agenda;

import android.content.Intent;
import android.widget.AdapterView;

import com.android.calendar.account.CalendarInfo;
import com.android.calendar.widget.OnCalendarSelectedListener;

/**
 * Moves the long-pressed event to the chosen calendar, using the same edit path as a status
 * change.
 */
class CalendarSelectedListener implements OnCalendarSelectedListener{
  
  final AgendaPresenter presenter;
  final AdapterView view;
  final int position;
  final MarkAchievedView markView;

  CalendarSelectedListener(AgendaPresenter presenter, AdapterView view, int position, MarkAchievedView source) {
    this.presenter = presenter;
    this.view=view;
    this.position=position;
    this.markView = source;
  }
  
  @Override
  public void onCalendarSelected(CalendarInfo calendar) {
      // busy is checked before it is set, like the presenter's own handlers. The else
      // branch clears it again when the row can't be read.
      if(presenter.busy)
          return;
      presenter.busy=true;
      int pos = presenter.translatePosition(view, position);

      ExtraValueCursor cursor = presenter.cursor;
      Integer anchorPosition = pos;
      // A closed cursor or an unreachable row stops here without locking touch.
      if(anchorPosition!=null && !cursor.isClosed() && cursor.moveToPosition(pos)) {
          cursor.getLong(cursor.getColumnIndexOrThrow("event_id"));
          presenter.actionController.markBusy();

          //create an intent and prefill it with data
          Intent intent = new Intent();
          intent.putExtra("calendar_id", calendar.id);
          presenter.listView = (BaseAgendaListView)view;
          presenter.listView.lockTouch();
          presenter.statusHandler.loadWithIntent(intent, pos, cursor, new StatusUpdateCallback(presenter, markView, calendar),
                  presenter.actionController);
      }
      else
          presenter.busy=false;
      }
}
