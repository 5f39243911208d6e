/*
 * When the unit selector animation ends, clears the animating flag. If the switch changed while
 * the animation ran, it animates again toward the switch's current state.
 */
package com.android.calendar.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class WeatherSettingAnimatorListener extends AnimatorListenerAdapter {
    final CalendarWeatherSettingActivity activity;

    WeatherSettingAnimatorListener(CalendarWeatherSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.activity.animating = false;
        // A difference between lastShowState and the checked state starts a new animation toward
        // the checked state.
        if (this.activity.lastShowState != this.activity.showWeathersSwitch.isChecked()) {
            this.activity.animateUnitSelector(this.activity.showWeathersSwitch.isChecked());
        }
    }
}
