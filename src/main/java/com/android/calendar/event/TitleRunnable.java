package com.android.calendar.event;

/**
 * Posted work that sets the edit view's title.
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
        activity.mEditFragment.mView.setTitle(text);
    }
}
