/*
 * On each frame, sets the fragment view's bottom to startOffset plus endOffset minus the animated
 * Integer value, then forces a layout of the root view.
 */
package com.android.calendar.setting;

import android.animation.ValueAnimator;
import android.view.View;

class ZonePickerPanelUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener {

    final ZonePickerActivity activity;
    final int startOffset;
    final int endOffset;

    ZonePickerPanelUpdateListener(ZonePickerActivity zonepickeractivity, int i, int j) {
        super();
        activity = zonepickeractivity;
        startOffset = i;
        endOffset = j;
    }

    public void onAnimationUpdate(ValueAnimator valueanimator) {
        if (activity.currentFragment != null) {
            View view = activity.currentFragment.getView();
            if (view != null) {
                // With startOffset 500, endOffset 200 and a value of 50, the bottom is 650; a
                // value equal to endOffset leaves it at startOffset.
                int i = startOffset + (endOffset - ((Integer) valueanimator.getAnimatedValue())
                        .intValue());
                view.setBottom(i);
                // Unlike the list listener, layout is forced only when the view exists.
                activity.rootView.forceLayout();
            }

        }
    }
}
