/*
 * Follow-up step for moving an edited event to another calendar, handed to
 * AgendaEventLoader.deleteEvent by EditEventHandler.
 */
package com.android.calendar.dateparse;

import com.android.calendar.event.BatchOperationHelper;

class EditCompletionTask implements Runnable {
    final EditEventHandler owner;
    final BatchOperationHelper eventSaver;
    final int requestCode;

    EditCompletionTask(EditEventHandler owner, BatchOperationHelper eventSaver, int requestCode) {
        this.owner = owner;
        this.eventSaver = eventSaver;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        // Clears the model's uri and saves with a null original model, so this save does not point
        // at the event that was just deleted; requestCode carries the edit choice.
        owner.model.uri = null;
        eventSaver.saveEvent(owner.model, null, requestCode);
    }
}
