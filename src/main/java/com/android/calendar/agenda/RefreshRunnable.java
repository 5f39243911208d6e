/*
 * Ends a status change by unlocking touch on the presenter's stored list, if there is one, and
 * then finishing the controller's refresh.
 */
package com.android.calendar.agenda;

class RefreshRunnable implements Runnable {

  final AgendaPresenter presenter;

  RefreshRunnable(AgendaPresenter presenter) {
    this.presenter = presenter;
  }
  @Override
  public void run() {
    if(presenter.listView!=null)
        presenter.listView.unlockTouch();
    presenter.actionController.finishRefresh();
  }
}
