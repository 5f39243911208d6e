package com.android.calendar.agenda;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.android.calendar.account.CalendarInfo;
import com.android.calendar.dateparse.CalendarColors;

/**
 * When the row's image has shrunk away, gives the row the colour of the calendar its event moved
 * to and grows the image back.
 */
class SetCompletionListener extends AnimatorListenerAdapter {
    final MarkAchievedView host;
    final CalendarInfo calendar;
    final Animator next;

    SetCompletionListener(MarkAchievedView host, CalendarInfo calendar, Animator next) {
        this.host = host;
        this.calendar = calendar;
        this.next = next;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        host.data = calendar;
        host.colorRow.setBackgroundResource(CalendarColors.getColorChipResource(calendar.color));
        next.start();
    }
}
