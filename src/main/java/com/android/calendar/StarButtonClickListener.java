/*
 * Flips the fragment's star flag with AdaptContract.invertBit on each click and redraws the star
 * button from the new value.
 */
package com.android.calendar;

import android.view.View;

import com.android.calendar.provider.AdaptContract;

class StarButtonClickListener implements View.OnClickListener {
    final EventInfoFragment fragment;
    StarButtonClickListener(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.mCurStarStatus = AdaptContract.invertBit(fragment.mCurStarStatus);
        fragment.updateStarButton();
    }

}
