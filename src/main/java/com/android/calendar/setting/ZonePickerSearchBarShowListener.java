/*
 * Moves the root view while the search opens. At animation start the bottom margin is set to
 * -offset so the root extends downward. At the end that is undone and the top margin becomes
 * -offset, shifting the root up by offset pixels. The search bar then switches to its second
 * background, and the current text is searched again so results match anything typed during the
 * animation.
 */
package com.android.calendar.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.FrameLayout;

import com.draberen.calendar.R;

class ZonePickerSearchBarShowListener extends AnimatorListenerAdapter {

    final ZonePickerActivity activity;
    final int offset;

    ZonePickerSearchBarShowListener(ZonePickerActivity pickerActivity, int top) {
        super();
        activity = pickerActivity;
        offset = top;
    }

    public void onAnimationEnd(Animator animator) {
        FrameLayout.LayoutParams layoutparams = (android.widget.FrameLayout.LayoutParams) activity.rootView
                .getLayoutParams();
        layoutparams.bottomMargin = 0;
        layoutparams.topMargin = -offset;
        activity.rootView.requestLayout();
        activity.searchBar.setBackgroundResource(R.drawable.searchbar2);
        // Calls onSearchTextChanged directly, so the text watcher's conditions do not apply here.
        activity.onSearchTextChanged(activity.searchEditText.getText());
    }

    public void onAnimationStart(Animator animator) {
        FrameLayout.LayoutParams layoutparams = (android.widget.FrameLayout.LayoutParams) activity.rootView
                .getLayoutParams();
        layoutparams.bottomMargin = -offset;
        activity.rootView.requestLayout();
    }
}
