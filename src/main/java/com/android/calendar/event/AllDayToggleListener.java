package com.android.calendar.event;

import android.view.View;

import com.android.calendar.provider.AdaptContract;

class AllDayToggleListener implements View.OnClickListener {
    final EditEventView eventFragment;

    AllDayToggleListener(EditEventView editeventview) {
        this.eventFragment = editeventview;
    }

    @Override
    public void onClick(View view) {
        // Each click flips starStatus through AdaptContract.invertBit, then redraws the star state
        // from the new value.
        this.eventFragment.starStatus = AdaptContract.invertBit(this.eventFragment.starStatus);
        this.eventFragment.setStarStatus(this.eventFragment.starStatus);
    }
}
