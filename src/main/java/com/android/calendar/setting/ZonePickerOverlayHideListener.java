/*
 * Sets the activity's mask view to GONE once the overlay animation ends, so it no longer takes
 * space or receives touches; the start and repeat callbacks do nothing.
 */
package com.android.calendar.setting;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class ZonePickerOverlayHideListener implements AnimationListener {

    final ZonePickerActivity activity;

    ZonePickerOverlayHideListener(ZonePickerActivity zonepickeractivity) {
        super();
        activity = zonepickeractivity;
    }

    public void onAnimationEnd(Animation animation) {
        activity.maskView.setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
