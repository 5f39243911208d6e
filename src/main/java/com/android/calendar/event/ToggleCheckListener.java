/*
 * Any change of the switch it is set on, checked or unchecked, only asks the edit-event view to
 * schedule a delayed refresh.
 */
package com.android.calendar.event;

import android.widget.CompoundButton;

class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    final EditEventView eventFragment;

    ToggleCheckListener(
            EditEventView editeventview) {
        this.eventFragment = editeventview;
    }

    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        this.eventFragment.scheduleDelayedRefresh();
    }
}
