package com.android.calendar.smartisanwidget;

/**
 * Defers a click: running it calls performClick on the SwitchEx it was built with.
 */
final class SwitchClickRunnable implements Runnable {
    final SwitchEx switchView;

    SwitchClickRunnable(SwitchEx switchView) {
        this.switchView = switchView;
    }

    @Override
    public void run() {
        this.switchView.performClick();
    }

}
