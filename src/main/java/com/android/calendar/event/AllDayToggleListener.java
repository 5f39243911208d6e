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
        // Each click flips eventColor through AdaptContract.invertBit, then redraws the star state
        // from the new value.
        this.eventFragment.eventColor = AdaptContract.invertBit(this.eventFragment.eventColor);
        EditEventView.setStarStatus(this.eventFragment,
                this.eventFragment.eventColor);
    }
}
