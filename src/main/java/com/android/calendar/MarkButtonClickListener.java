/*
 * Toggles the fragment's current mark status with AdaptContract.invertStatus and redraws the mark
 * button from the new value.
 */
package com.android.calendar;

import android.view.View;

import com.android.calendar.provider.AdaptContract;

class MarkButtonClickListener implements View.OnClickListener {
    final EventInfoFragment fragment;    
    MarkButtonClickListener(EventInfoFragment eventInfoFragment) {
        super();
        fragment = eventInfoFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.mCurStatus = AdaptContract.invertStatus(fragment.mCurStatus);
        fragment.updateMarkButtonText(fragment.mCurStatus);
    }
    
}
