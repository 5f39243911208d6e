/*
 * Passes the clicked view's id to the activity's onMenuAction, so one listener can serve several
 * menu views.
 */
package com.android.calendar.setting;

import android.view.View;

class ExperiencePlanClickListener implements View.OnClickListener {
    final ExperiencePlanContentActivity activity;

    ExperiencePlanClickListener(ExperiencePlanContentActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.onMenuAction(v.getId());
    }
}
