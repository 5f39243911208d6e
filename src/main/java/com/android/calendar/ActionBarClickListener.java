/*
 * Forwards each action bar click to the event info fragment as the clicked view's id, and the
 * fragment picks the action from that id.
 */
package com.android.calendar;

import android.view.View;

class ActionBarClickListener implements View.OnClickListener {
    final EventInfoFragment fragment;
    ActionBarClickListener(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onActionBarItemSelected(v.getId());
    }
}
