package com.android.calendar.agenda;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on the row's cover is a long click on the row's item of its list: the cover takes
 * the touch, so the list's own long click would never come.
 */
class ItemLongClickListener implements View.OnLongClickListener {
    final MarkAchievedView host;

    ItemLongClickListener(MarkAchievedView host) {
        this.host = host;
    }

    @Override
    public boolean onLongClick(View v) {
        AdapterView parent = host.getParentAdapterView();
        int position = host.getPosition();
        if (parent == null || position < 0 || parent.getOnItemLongClickListener() == null) {
            return false;
        }
        parent.getOnItemLongClickListener().onItemLongClick(parent, host, position,
                parent.getItemIdAtPosition(position));
        return true;
    }
}
