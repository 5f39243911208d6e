/*
 * Handles a tap on one color row by mapping its position to a color index, storing that as the
 * adapter's selection and reporting it to the listener.
 */
package com.android.calendar.setting;

import android.view.View;

class ColorItemClickListener implements View.OnClickListener {
    final ColorPickerAdapter adapter;
    final int position;

    ColorItemClickListener(ColorPickerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        // Without a listener the tap changes nothing, not even the check mark.
        if (adapter.listener != null) {
            adapter.selected = adapter.positionToColor(position);
            adapter.listener.onColorSelected(adapter.selected);
        }
    }
}
