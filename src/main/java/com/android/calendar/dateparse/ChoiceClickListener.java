/*
 * Handles a tap on one choice of a RepeatEditDialog, closing the dialog and reporting the choice's
 * index to its callback.
 */
package com.android.calendar.dateparse;

import android.view.View;

class ChoiceClickListener implements View.OnClickListener {
    final RepeatEditDialog dialog;
    private int which;

    public ChoiceClickListener(RepeatEditDialog dialog, int which) {
        this.dialog = dialog;
        this.which = which;
    }

    @Override
    public void onClick(View view) {
        // Set before dismiss so that ConfirmDialogDismissListener does not also report a
        // cancellation.
        dialog.shown = true;
        dialog.dismiss();
        dialog.callback.onChoiceSelected(which);
    }
}
