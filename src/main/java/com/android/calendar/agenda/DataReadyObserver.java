package com.android.calendar.agenda;

import android.database.DataSetObserver;
import android.widget.ListAdapter;

/**
 * Once the list's data has changed after a removal (the removed rows are gone), gives the rows
 * that collapsed their views back, and stops observing.
 */
class DataReadyObserver extends DataSetObserver {
    final ListAnimator owner;
    final ListAdapter adapter;

    DataReadyObserver(ListAnimator owner, ListAdapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        adapter.unregisterDataSetObserver(this);
        owner.restoreViews();
    }
}
