/*
 * Dismisses the activity's errorDialog when one of its buttons is pressed; the field is read at
 * click time, so it must hold the dialog being shown.
 */
package com.draberen.common.sync;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final ResetPasswordDialogActivity activity;

    DismissClickListener(ResetPasswordDialogActivity resetPasswordDialogActivity) {
        this.activity = resetPasswordDialogActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.errorDialog.dismiss();
    }
}
