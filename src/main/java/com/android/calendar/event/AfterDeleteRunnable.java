package com.android.calendar.event;

/**
 * Runs once the event has left its old calendar: the edited event is inserted in the new one, and
 * the screen closes.
 */
class AfterDeleteRunnable implements Runnable {
    final EditEventFragment fragment;

    AfterDeleteRunnable(EditEventFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.mModel.uri = null;
        fragment.mModel.id = -1;
        fragment.mModel.syncId = null;
        fragment.mHelper.saveEvent(fragment.mModel, null, BatchOperationHelper.MODIFY_ALL);
        fragment.mContext.finish();
    }
}
