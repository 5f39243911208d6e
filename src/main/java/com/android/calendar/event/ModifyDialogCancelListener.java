package com.android.calendar.event;

import android.app.Activity;
import android.content.DialogInterface;

/** Leaving the "which events change" question unanswered leaves the edit screen. */
class ModifyDialogCancelListener implements DialogInterface.OnCancelListener {
    final EditEventFragment fragment;

    ModifyDialogCancelListener(EditEventFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
