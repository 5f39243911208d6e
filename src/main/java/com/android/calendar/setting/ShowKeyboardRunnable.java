/*
 * Focuses the calendar title field and asks the input method manager to show the soft keyboard for
 * it, passing no flags.
 */
package com.android.calendar.setting;

class ShowKeyboardRunnable implements Runnable {
    final EditCalendarAcitivity activity;

    ShowKeyboardRunnable(EditCalendarAcitivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.titleEdit.requestFocus();
        this.activity.inputMethodManager.showSoftInput(this.activity.titleEdit, 0);
    }
}
