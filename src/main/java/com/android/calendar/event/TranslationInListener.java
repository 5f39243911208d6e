package com.android.calendar.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** The time buttons have slid away for an all-day event: they leave the row. */
class TranslationInListener extends AnimatorListenerAdapter {
    final EditEventView view;

    TranslationInListener(EditEventView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.startTimeButton.setVisibility(View.GONE);
        view.endTimeButton.setVisibility(View.GONE);
    }
}
