package com.android.calendar.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** The time buttons have slid back for a timed event: they show in the row. */
class TranslationOutListener extends AnimatorListenerAdapter {
    final EditEventView view;

    TranslationOutListener(EditEventView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.startTimeButton.setVisibility(View.VISIBLE);
        view.endTimeButton.setVisibility(View.VISIBLE);
    }
}
