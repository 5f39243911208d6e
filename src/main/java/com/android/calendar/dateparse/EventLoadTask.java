/*
 * Completion step of an event load: it copies the loaded and original models into the editor, then
 * decides how the edit choice is obtained. A non-recurring event gets choice 3 without a repeat
 * dialog. A recurring one gets a RepeatEditDialog, which reports back through the editor's
 * ChoiceCallback methods.
 */
package com.android.calendar.dateparse;

import android.text.TextUtils;

import com.android.calendar.CalendarUtils;

class EventLoadTask implements Runnable {
    final EventEditorBase owner;
    final boolean fromDialog;

    EventLoadTask(EventEditorBase owner, boolean fromDialog) {
        this.owner = owner;
        this.fromDialog = fromDialog;
    }

    @Override
    public void run() {
        owner.model = owner.dataLoader.getModel();
        owner.originalModel = owner.dataLoader.getOriginalModel();
        owner.onDataLoaded();

        if (fromDialog) {
            // For a non-recurring event opened from a dialog, the choice is fixed at 3 and only
            // the confirmation dialog is shown; its positive button applies 3 through finishEdit.
            if (TextUtils.isEmpty(owner.model.rrule)) {
                owner.resultCode = 3;
                CalendarUtils.showConfirmDialog(owner.context, owner.cancelListener, owner.positiveListener);
            } else {
                owner.dialog = new RepeatEditDialog(owner.context, TextUtils.isEmpty(owner.model.syncId),
                        owner.getAction(), owner);
                owner.dialog.show();
            }
        } else if (TextUtils.isEmpty(owner.model.rrule)) {
            // needConfirm equals fromDialog, which is false here, so this goes straight to
            // finishEdit and applies choice 3 with no dialog.
            owner.onChoiceSelected(3);
        } else if (owner.model.isFirstEventInSeries) {
            owner.dialog = new RepeatEditDialog(owner.context,
                    RepeatEditDialog.CHOICE_FOLLOWING,
                    owner.getAction(), owner);
            owner.dialog.show();
        } else {
            owner.dialog = new RepeatEditDialog(owner.context,
                    TextUtils.isEmpty(owner.model.syncId),
                    owner.getAction(), owner);
            owner.dialog.show();
        }
    }
}
