package com.android.calendar.smartisanwidget;

/**
 * Carries a checked value to apply later: running it calls setCheckedInternal on its SwitchEx with
 * that value and false.
 */
class SwitchStateRunnable implements Runnable {
    final SwitchEx switchView;
    final boolean checked;

    SwitchStateRunnable(SwitchEx switchView, boolean checked) {
        this.switchView = switchView;
        this.checked = checked;
    }

    @Override
    public void run() {
        this.switchView.setCheckedInternal(this.checked, false);
    }
}
