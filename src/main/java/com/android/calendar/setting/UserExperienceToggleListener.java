/*
 * Forwards every checked-state change of the switch to the activity's setUserExperienceEnabled,
 * passing the new state unchanged.
 */
package com.android.calendar.setting;

import android.widget.CompoundButton;

class UserExperienceToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final UserExperienceActivity activity;

    UserExperienceToggleListener(UserExperienceActivity userexperienceactivity) {
        super();
        activity = userexperienceactivity;
    }

    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        activity.setUserExperienceEnabled(flag);
    }
}
