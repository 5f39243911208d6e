/*
 * Forwards a click on a swap row to the adapter's item click listener, passing the Integer tag as
 * position, a null AdapterView and id 0; with no listener set, the click is ignored.
 */
package com.android.calendar.widget;

import android.view.View;

class SwapCalendarInfoClickListener implements View.OnClickListener {
    final SwapCalendarInfoAdapter adapter;

    SwapCalendarInfoClickListener(SwapCalendarInfoAdapter a) {
        this.adapter = a;
    }

    @Override
    public void onClick(View v) {
        if (this.adapter.itemClickListener != null) {
            this.adapter.itemClickListener.onItemClick(null, v, ((Integer) v.getTag()).intValue(), 0);
        }
    }
}
