/*
 * Forwards each click on a view to the edit fragment's onActionBarItemSelected, passing the
 * clicked view's id.
 */
package com.android.calendar.event;

import android.view.View;

class ActionBarClickListener implements View.OnClickListener {
    final EditEventFragment fragment;

    ActionBarClickListener(final EditEventFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onActionBarItemSelected(view.getId());
    }
}
