/*
 * Click listener that passes its stored activity to UserAgreementUtil.openExperiencePlan on every
 * click.
 */
package com.android.calendar.dateparse;

import android.app.Activity;
import android.view.View;

final class ActivityClickListener implements View.OnClickListener {
    final Activity activity;

    ActivityClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UserAgreementUtil.openExperiencePlan(activity);
    }
};
