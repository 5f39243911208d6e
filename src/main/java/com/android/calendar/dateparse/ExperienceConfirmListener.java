/*
 * Confirm button handler for the user-experience dialog: it stores the checkbox state as the plan
 * setting, then reports it and tells CalendarUtils the choice was confirmed.
 */
package com.android.calendar.dateparse;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.android.calendar.CalendarUtils;

final class ExperienceConfirmListener implements View.OnClickListener {
    final AlertDialog dialog;
    final CheckBox checkBox;
    final Activity activity;

    ExperienceConfirmListener(AlertDialog dialog, CheckBox checkBox, Activity activity) {
        this.dialog = dialog;
        this.checkBox = checkBox;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog dialog1 = dialog;
        // Acts only while the dialog is showing, so a second tap after dismissal reports nothing.
        // The setting is stored before reportUserAgreement, which reads it back.
        if (dialog1.isShowing()) {
            dialog1.dismiss();
            boolean isChecked = checkBox.isChecked();
            CalendarUtils.setUserExperienceEnabled(activity, isChecked);
            UserAgreementUtil.reportUserAgreement(activity);
            CalendarUtils.onUserExperienceConfirmed(activity);
        }
    }
}
