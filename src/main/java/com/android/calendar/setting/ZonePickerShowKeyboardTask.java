/*
 * Asks the input method manager to show the soft keyboard for the search field with no flags.
 * showSoftInput takes effect only while that field has focus in an attached window, so this must
 * run once that holds.
 */
package com.android.calendar.setting;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ZonePickerShowKeyboardTask implements Runnable {

    final ZonePickerActivity activity;

    ZonePickerShowKeyboardTask(ZonePickerActivity zonepickeractivity) {
        super();
        activity = zonepickeractivity;
    }

    public void run() {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(activity.searchEditText, 0);
    }
}
