/*
 * Confirm button handler: any click on the confirmation dialog calls the editor's finishEdit,
 * which applies the stored resultCode.
 */
package com.android.calendar.dateparse;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final EventEditorBase owner;

    PositiveClickListener(EventEditorBase owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.finishEdit();
    }
}
