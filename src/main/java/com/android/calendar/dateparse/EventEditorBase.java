/*
 * Shared flow for editing an event: load it, ask which occurrences a change covers, optionally
 * confirm, then apply. loadEvent starts a load through EventDataLoader with an EventLoadTask as
 * its completion. That task fills model and originalModel, then either shows a RepeatEditDialog or
 * calls onChoiceSelected directly. The chosen value waits in resultCode until finishEdit reports
 * 0, notifies the transfer listener and passes the value to the subclass's applyChanges.
 * Cancelling reports 1 instead.
 */
package com.android.calendar.dateparse;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

import com.android.calendar.CalendarEventModel;
import com.android.calendar.CalendarUtils;

public abstract class EventEditorBase implements ChoiceCallback {
    protected CalendarEventModel originalModel;
    protected CalendarEventModel model;
    protected EventDataLoader dataLoader;
    private EditResultListener resultListener;
    protected RepeatEditDialog dialog;
    protected long eventId;
    protected long beginTime;
    protected long endTime;
    private boolean needConfirm;
    /**
     * Choice waiting to be applied. onChoiceSelected sets it, and EventLoadTask sets it to 3 for a
     * non-recurring event loaded from a dialog.
     */
    int resultCode;
    /**
     * Created once per editor and reused by every confirmation dialog; the positive button runs
     * finishEdit and cancel runs onChoiceCancelled.
     */
    DialogInterface.OnClickListener positiveListener = new PositiveClickListener(this);
    DialogInterface.OnCancelListener cancelListener = new CancelClickListener(this);
    protected Context context;
    private TransferChoiceListener handler;

    public EventEditorBase(Context context, TransferChoiceListener listener) {
        this.context = context;
        this.handler = listener;
        dataLoader = new EventDataLoader(this.context);
    }

    public void loadPosition(int index, Cursor cursor, EditResultListener listener) {
        loadFromCursor(false, index, cursor, listener);
    }

    /**
     * Reads event_id, begin and end from the row at index; getColumnIndexOrThrow throws
     * IllegalArgumentException if any of those columns is missing.
     */
    public void loadFromCursor(boolean fromDialog, int index, Cursor cursor,
                               EditResultListener listener) {
        cursor.moveToPosition(index);
        long eventId = cursor.getLong(cursor.getColumnIndexOrThrow("event_id"));
        long beginTime = cursor.getLong(cursor.getColumnIndexOrThrow("begin"));
        long endTime = cursor.getLong(cursor.getColumnIndexOrThrow("end"));
        loadTimes(eventId, beginTime, endTime, listener);
    }

    public void loadTimes(long eventId, long beginTime,
                          long endTime, EditResultListener listener) {
        loadEvent(false, eventId, beginTime, endTime, listener);
    }

    public void loadEvent(boolean fromDialog, long eventId, long beginTime,
                          long endTime, EditResultListener listener) {
        this.eventId = eventId;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.resultListener = listener;
        // When fromDialog is true, onChoiceSelected shows a confirmation dialog before anything is
        // applied.
        this.needConfirm = fromDialog;
        dataLoader.load(eventId, beginTime, endTime, new EventLoadTask(this, fromDialog));
    }

    protected abstract String getAction();

    protected void onDataLoaded() {
    }

    protected abstract void applyChanges(int choice);

    @Override
    public void onChoiceSelected(int choice) {
        // Stored first, because both the confirm dialog's positive button and finishEdit read
        // resultCode later.
        resultCode = choice;
        if (needConfirm) {
            CalendarUtils.showConfirmDialog(context, cancelListener, positiveListener);
        } else {
            finishEdit();
        }
        // Cleared even when no RepeatEditDialog was set, so a later dismissDialog call finds
        // nothing to cancel.
        dialog = null;
    }

    /**
     * The result listener hears 0 and the transfer listener is notified before applyChanges runs,
     * so both fire even if applying throws.
     */
    final void finishEdit() {
        notifyResult(0);
        if (handler != null) {
            handler.onEditConfirmed();
        }
        applyChanges(resultCode);
    }

    @Override
    public void onChoiceCancelled() {
        notifyResult(1);
    }

    private void notifyResult(int resultCode) {
        if (resultListener != null) {
            resultListener.onResult(resultCode);
        }
    }

    /**
     * Acts only on a dialog that is still showing: the listener gets 1 first, then the dialog is
     * dismissed and the reference dropped.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            onChoiceCancelled();
            dialog.dismiss();
            dialog = null;
        }
    }
}
