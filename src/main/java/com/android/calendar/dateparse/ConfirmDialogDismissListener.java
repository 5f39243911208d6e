/*
 * Reports a cancellation to a RepeatEditDialog's callback when the dialog closes without a choice
 * having been picked.
 */
package com.android.calendar.dateparse;

import android.content.DialogInterface;

class ConfirmDialogDismissListener implements DialogInterface.OnDismissListener {
    ConfirmDialogDismissListener(RepeatEditDialog dialog_) {
        dialog = dialog_;
    }

    @Override
    public void onDismiss(DialogInterface dialog_) {
        // shown is set by ChoiceClickListener just before dismissing, so a closed dialog reports
        // either a choice or a cancel, not both.
        if (!dialog.shown) {
            dialog.callback.onChoiceCancelled();
        }
    }

    final RepeatEditDialog dialog;
}
