package com.android.calendar.agenda;

/**
 * Told when ListAnimator has finished removing rows.
 */
public interface AgendaCallback {
    void onComplete();
}
