/*
 * Edit variant of EventEditorBase, where the changes come from an Intent that is stored before
 * loading starts. After the shared load and choice steps, applyChanges updates the loaded model
 * from the Intent and converts its recurrence rule to the model's timezone. It then saves directly
 * through BatchOperationHelper. If the calendar changed, it deletes the original event instead and
 * saves the edited model in the deletion's follow-up task.
 */
package com.android.calendar.dateparse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.calendar.AgendaEventLoader;
import com.android.calendar.account.CalendarInfo;
import com.android.calendar.agenda.ExtraValueCursor;
import com.android.calendar.event.BatchOperationHelper;
import com.android.calendar.recurrence.RecurrenceConverter;

public class EditEventHandler extends EventEditorBase {
    private Intent intent;

    public EditEventHandler(Context context) {
        this(context, null);
    }

    public EditEventHandler(Context context, TransferChoiceListener listener) {
        super(context, listener);
    }

    /**
     * Both load entry points store the Intent first, because applyChanges reads it only after the
     * event has loaded and a choice has been made.
     */
    public void loadWithIntent(Intent intent, int index, ExtraValueCursor cursor,
                               EditResultListener listener, TransferChoiceListener choiceListener) {
        this.intent = intent;
        loadPosition(index, cursor, listener);
    }

    public void loadEventWithIntent(boolean fromDialog, long eventId, Intent intent,
                                    long beginTime, long endTime, EditResultListener listener) {
        this.intent = intent;
        loadEvent(fromDialog, eventId, beginTime, endTime, listener);
    }

    @Override
    protected String getAction() {
        return "EDIT";
    }

    @Override
    protected void applyChanges(int choice) {
        // For choice 1, the model records its current sync id and id as the original ones and
        // drops its rrule before the Intent is applied.
        if (choice == 1) {
            model.originalSyncId = model.syncId;
            model.originalId = model.id;
            model.rrule = null;
        }

        model.updateFromIntent(intent);
        // Runs after updateFromIntent, so the rule is rewritten from originalModel's timezone to
        // the possibly changed model timezone, anchored at the possibly changed start.
        model.rrule = RecurrenceConverter.convertTimeZone(
                model.rrule,
                originalModel.timezone,
                model.timezone,
                model.start);
        BatchOperationHelper saver = new BatchOperationHelper(context);
        // A calendar change is done as a delete followed by a fresh save, not as an update. On
        // this path the context must be an Activity, because it is cast for AgendaEventLoader.
        if (originalModel != null && model != null && originalModel.calendarId != model.calendarId) {
            CalendarInfo calendarInfo = CalendarInfo.getCalendarById(context, model.calendarId, true);
            // If the target calendar is not found, no deletion and no save happen.
            if (calendarInfo != null) {
                model.calendarId = calendarInfo.id;
                model.calendarDisplayName = calendarInfo.getLabel(context);
                model.ownerAccount = calendarInfo.ownerAccount;
                model.organizer = calendarInfo.ownerAccount;
                AgendaEventLoader loader = new AgendaEventLoader(
                        context,
                        (Activity) context,
                        false);
                // EditCompletionTask holds the same saver and choice, and it saves the model once
                // the delete call runs it.
                loader.deleteEvent(model.start, model.end, originalModel,
                        choice, new EditCompletionTask(this, saver, choice));
            }
        } else {
            saver.saveEvent(model, originalModel, choice);
        }
    }
}
