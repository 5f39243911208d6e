/*
 * Click handler for one adapter row, holding the position fixed at bind time; it records that
 * position as selected and reports it, but only when a selection listener is registered.
 */
package com.android.calendar.setting;

import android.view.View;

class SubSettingItemClickListener implements View.OnClickListener {
    final SubSettingAdapter adapter;
    final int position;

    SubSettingItemClickListener(SubSettingAdapter subSettingAdapter, int i) {
        this.adapter = subSettingAdapter;
        this.position = i;
    }

    @Override
    public void onClick(View v) {
        if (this.adapter.itemSelectedListener != null) {
            this.adapter.selectedPosition = this.position;
            this.adapter.itemSelectedListener.onItemSelected(this.position);
        }
    }
}
