/*
 * Restores the dragged list item after the adapter reports new data. It undoes the collapse and
 * shrink left by a drag, and it can also unlock list touch that
 * DragController.waitForAdapterUpdate locked.
 */
package com.android.calendar.month.drag;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.android.calendar.agenda.MarkAchievedView;

class AdapterChangeObserver extends DataSetObserver {

    final DragController owner;
    final Adapter adapter;
    final boolean refreshListView;

    AdapterChangeObserver(DragController owner0, Adapter adapter0, boolean refreshListView0) {
        owner = owner0;
        adapter = adapter0;
        refreshListView = refreshListView0;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // Height goes back to wrap-content because the height animation leaves an explicit pixel
        // height, which can be 0.
        ViewGroup.LayoutParams params = owner.dragView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        owner.dragView.setLayoutParams(params);
        owner.dragView.setVisibility(View.VISIBLE);
        owner.dragView.setScaleX(1);
        owner.dragView.setScaleY(1);
        ((MarkAchievedView) owner.dragView).requestLayout();
        // Unregistering inside the callback makes the observer fire once per waitForAdapterUpdate
        // call.
        adapter.unregisterDataSetObserver(this);
        if (refreshListView) {
            owner.listView.unlockTouch();
        }

    }

}
