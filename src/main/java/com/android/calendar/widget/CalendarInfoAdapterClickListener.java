/*
 * Forwards a click on a row view to the adapter's item click listener, passing the position from
 * the view's Integer tag, a null AdapterView and id 0; with no listener set, the click is ignored.
 */
package com.android.calendar.widget;

import android.view.View;

class CalendarInfoAdapterClickListener implements View.OnClickListener {
    final CalendarInfoAdapter adapter;

    CalendarInfoAdapterClickListener(CalendarInfoAdapter a) {
        this.adapter = a;
    }

    @Override
    public void onClick(View v) {
        if (this.adapter.itemClickListener != null) {
            this.adapter.itemClickListener.onItemClick(null, v, ((Integer) v.getTag()).intValue(), 0);
        }
    }
}
