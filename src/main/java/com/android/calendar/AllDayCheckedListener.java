/*
 * Shows or hides the fragment's all-day views when the all-day switch changes.
 */
package com.android.calendar;

import android.widget.CompoundButton;

class AllDayCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final EventInfoFragment fragment;
    AllDayCheckedListener(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Once the fragment is detached from its activity, the change is ignored rather than
        // applied to its views.
        if (fragment.getActivity() != null) {
            fragment.setAllDayViewsVisibility(isChecked);
        }
    }

}
