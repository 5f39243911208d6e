/*
 * When the observed data changes, redraws the owner and clears its selection by setting
 * selectedDayIndex to -1.
 */
package com.android.calendar.month;

import android.database.DataSetObserver;

class MonthDataObserver extends DataSetObserver {
    final ColorListAdapter owner;

    MonthDataObserver(ColorListAdapter owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        this.owner.invalidate();
        this.owner.selectedDayIndex = -1;
    }
}
