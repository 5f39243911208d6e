/*
 * Dismisses the settings activity's mCopyDialog on click, so that field must be set before any
 * click arrives.
 */
package com.android.calendar.setting;

import android.view.View;

class CopyDialogDismissListener implements android.view.View.OnClickListener {

    final CalendarSettingsActivity activity;

    CopyDialogDismissListener(CalendarSettingsActivity calendarsettingsactivity) {
        super();
        activity = calendarsettingsactivity;
    }

    public void onClick(View view) {
        activity.mCopyDialog.dismiss();
    }
}
