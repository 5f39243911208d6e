/*
 * When a dialog is cancelled, cancels it and finishes the fragment's activity, so backing out of
 * the dialog closes the whole screen.
 */
package com.android.calendar;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnCancelListener {
    final EventInfoFragment fragment;
    CancelDismissListener(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

	@Override
	public void onCancel(DialogInterface dialog) {
        dialog.cancel();
        fragment.mActivity.finish();
	}
}
