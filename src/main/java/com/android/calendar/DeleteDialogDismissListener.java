/*
 * Clears the fragment's delete-dialog-visible flag when that dialog is dismissed.
 */
package com.android.calendar;

import android.content.DialogInterface;

class DeleteDialogDismissListener implements DialogInterface.OnDismissListener {
    final EventInfoFragment fragment;
    DeleteDialogDismissListener(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dismissal while the fragment is paused leaves the flag set, so the fragment still
        // counts the dialog as shown.
        if (!fragment.mIsPaused) {
            fragment.mDeleteDialogVisible = false;
        }
    }
}
