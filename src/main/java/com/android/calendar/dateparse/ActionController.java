package com.android.calendar.dateparse;

/**
 * Holds back the refresh of a list while an action on one of its rows runs: markBusy when the
 * action starts (or its edit is confirmed), finishRefresh once its row has settled, which then
 * refreshes the list through onAction.
 */
public abstract class ActionController implements TransferChoiceListener {
    private boolean busy;

    protected abstract void onAction();

    public void markBusy() {
        busy = true;
    }

    /** Refreshes once after the action that markBusy announced; does nothing otherwise. */
    public void finishRefresh() {
        if (busy) {
            busy = false;
            onAction();
        }
    }

    @Override
    public void onEditConfirmed() {
        markBusy();
    }
}
