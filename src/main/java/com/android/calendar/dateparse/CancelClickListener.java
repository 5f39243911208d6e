/*
 * Sends a cancelled confirmation dialog to the editor's onChoiceCancelled, which reports result
 * code 1 to its listener.
 */
package com.android.calendar.dateparse;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnCancelListener {
    final EventEditorBase outer;

    CancelClickListener(EventEditorBase outer) {
        this.outer = outer;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.outer.onChoiceCancelled();
    }
}
