package com.android.calendar.event;

/**
 * Posted work that sets the edit view's place line (the location screen's answer).
 */
class TitleRunnable implements Runnable {
    final EditEventActivity activity;
    final String text;

    TitleRunnable(final EditEventActivity activity, final String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        activity.mEditFragment.mView.setReminderText(text);
    }
}
