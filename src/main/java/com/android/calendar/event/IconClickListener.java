/*
 * Click handler for icon cells: it reports the clicked icon to the picker's listener, if any, then
 * closes the popup if it is still showing.
 */
package com.android.calendar.event;

import android.view.View;

class IconClickListener implements View.OnClickListener {
    final IconPicker picker;

    IconClickListener(final IconPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View caller) {
        if (picker.iconListener != null) {
            // The tag is the drawable resource id set when the cell was built, so getResourceName
            // yields that drawable's name.
            int iconIndex = (Integer) caller.getTag();
            String iconLabel = picker.context.getResources().getResourceName(iconIndex);
            picker.iconListener.onIconSelected(iconIndex, iconLabel);
        }
        if (picker.popup.isShowing()) {
            picker.popup.dismiss();
        }
    }
}
