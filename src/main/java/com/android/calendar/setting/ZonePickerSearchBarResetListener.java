/*
 * When the search bar's closing animation ends, puts the root view back at top margin 0, requests
 * layout so the change appears, and restores the normal search bar background; nothing happens at
 * the start.
 */
package com.android.calendar.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.FrameLayout;

import com.draberen.calendar.R;

class ZonePickerSearchBarResetListener extends AnimatorListenerAdapter {

    final ZonePickerActivity activity;

    ZonePickerSearchBarResetListener(ZonePickerActivity zonepickeractivity) {
        super();
        activity = zonepickeractivity;
    }

    public void onAnimationEnd(Animator animator) {
        // The root view's layout params must be FrameLayout params or this cast fails.
        FrameLayout.LayoutParams layoutparams = (android.widget.FrameLayout.LayoutParams) activity.rootView
                .getLayoutParams();
        layoutparams.topMargin = 0;
        activity.rootView.requestLayout();
        activity.searchBar.setBackgroundResource(R.drawable.searchbar);
    }

    public void onAnimationStart(Animator animator) {
    }
}
