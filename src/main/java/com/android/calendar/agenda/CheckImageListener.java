package com.android.calendar.agenda;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.android.calendar.dateparse.CalendarColors;
import com.draberen.calendar.R;

/**
 * Halfway through the flip of the row's image (turned edge on), shows the image of the new star
 * state, then turns it back.
 */
class CheckImageListener extends AnimatorListenerAdapter {
    final MarkAchievedView host;
    /** The star state before the flip. */
    final boolean starred;
    final Animator next;

    CheckImageListener(MarkAchievedView host, boolean starred, Animator next) {
        this.host = host;
        this.starred = starred;
        this.next = next;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        host.contentView.setImageResource(starred ? R.drawable.white_dot
                : CalendarColors.getStarDrawable(host.colorIndex));
        next.start();
    }
}
