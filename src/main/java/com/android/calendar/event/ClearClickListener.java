/*
 * Click handler for the icon picker's clear cell: it calls the picker's clear listener if one is
 * set, then dismisses the picker popup if it is still showing.
 */
package com.android.calendar.event;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
    final IconPicker picker;

    ClearClickListener(final IconPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View view) {
        if (picker.clearListener != null) {
            picker.clearListener.onClear();
        }
        if (picker.popup.isShowing()) {
            picker.popup.dismiss();
        }
    }
}
