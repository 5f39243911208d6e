/*
 * Passes the clicked view's id to the activity's handleMenuItem, which chooses the action from
 * that id.
 */
package com.android.calendar.setting;

import android.view.View;

class UserExperienceClickListener implements android.view.View.OnClickListener {
    final UserExperienceActivity activity;

    UserExperienceClickListener(UserExperienceActivity userexperienceactivity) {
        super();
        activity = userexperienceactivity;
    }

    public void onClick(View view) {
        activity.handleMenuItem(view.getId());
    }
}
