package com.android.calendar.agenda;

import com.android.calendar.account.CalendarInfo;
import com.android.calendar.dateparse.EditResultListener;
import com.android.calendar.event.BatchOperationHelper;

class StatusUpdateCallback implements EditResultListener{
final AgendaPresenter presenter;
private MarkAchievedView markView;
private CalendarInfo calendar;

  public StatusUpdateCallback(AgendaPresenter presenter, MarkAchievedView markView) {
      this.presenter = presenter;
      this.markView = markView;
  }

  public StatusUpdateCallback(AgendaPresenter presenter, MarkAchievedView markView, CalendarInfo calendar) {
      this(presenter, markView);
      this.calendar = calendar;
  }

  /**
   * busy is cleared before any UI work. With no calendar the mark always closes and refreshes.
   * With a calendar, only status 0 closes the mark with it, and a non-local calendar is then
   * shown, as the event moved there shows. Any other status just refreshes.
   */
  @Override
  public void onResult(int status) {
    presenter.busy=false;
      markView.setPendingPosition(status);
      if(calendar==null)
          markView.closeWithCallback(presenter.refreshTask);
      else if(status == 0) {
          markView.playPendingAnimation(calendar, presenter.refreshTask);
          if(!calendar.isLocal)
            BatchOperationHelper.showCalendar(presenter.context, calendar.id);
      }
      else
          presenter.refreshTask.run();
  }
}
