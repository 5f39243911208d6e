/*
 * Dialog button handler that dismisses the dialog held by the given activity, whatever button
 * index is passed.
 */
package com.draberen.common.accounts;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final AccountActivity dialog;
    DismissClickListener(AccountActivity dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        dialog.dialog.dismiss();
    }
}
