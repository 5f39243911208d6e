/*
 * Reacts to edits of the text it watches by calling setAllDayAnimated(false) on its EditEventView.
 */
package com.android.calendar.event;

import android.text.Editable;
import android.text.TextWatcher;

/** A title typed or cleared may enable or disable Done (EditEventView.setAllDayAnimated). */
class TitleTextWatcher implements TextWatcher {
    final EditEventView view;

    TitleTextWatcher(EditEventView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Only this callback acts, so the view is told once the edit has been applied, not before.
     */
    @Override
    public void afterTextChanged(Editable s) {
        view.setAllDayAnimated(false);
    }
}
