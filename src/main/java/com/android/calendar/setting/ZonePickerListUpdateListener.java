/*
 * On each animation frame, raises the fragment view's bottom edge from baseBottom by the
 * animator's current value and forces a layout of the root view.
 */
package com.android.calendar.setting;

import android.animation.ValueAnimator;
import android.view.View;

class ZonePickerListUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener {

    final ZonePickerActivity activity;
    final int baseBottom;

    ZonePickerListUpdateListener(ZonePickerActivity zonepickeractivity, int i) {
        super();
        activity = zonepickeractivity;
        baseBottom = i;
    }

    public void onAnimationUpdate(ValueAnimator valueanimator) {
        if (activity.currentFragment != null) {
            View view = activity.currentFragment.getView();
            if (view != null) {
                // The animator must produce Integer values; with baseBottom 800 and a value of
                // 120, the bottom becomes 680.
                view.setBottom(baseBottom-((Integer) valueanimator.getAnimatedValue()).intValue());
            }
            // forceLayout runs even when the fragment has no view yet.
            activity.rootView.forceLayout();
        }
    }
}
