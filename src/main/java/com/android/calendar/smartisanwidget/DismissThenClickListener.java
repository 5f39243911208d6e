/*
 * Wraps a click listener for MenuDialog's OK button so that a click first dismisses the dialog and
 * then hands the clicked view to the wrapped listener.
 */
package com.android.calendar.smartisanwidget;

import android.view.View;

class DismissThenClickListener implements View.OnClickListener {
    final MenuDialog dialog;
    final View.OnClickListener listener;

    DismissThenClickListener(MenuDialog dialog, View.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first, so the dialog is already closing when the caller's listener runs.
        dialog.dismiss();
        listener.onClick(v);
    }
}
