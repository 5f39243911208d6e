/*
 * Receives the device address from the LocationLookupTask started by EditLocationActivity and
 * stores its city in cityName, which lets suggestion searches start.
 */
package com.android.calendar.event;

import android.location.Address;
import android.util.Log;

import com.android.calendar.dateparse.LocationCallback;

class LocationAddressListener implements LocationCallback {

    final EditLocationActivity activity;

    LocationAddressListener(EditLocationActivity editLocationActivity) {
        this.activity = editLocationActivity;
    }

    @Override
    public void onLocationReady(Address address) {
        if (null == address) {
            Log.e("CAL_EditLocation", "onLocationReady:address is null!!!!");
            return ;
        }

        // Falls back to the admin area when there is no locality; if both are null, cityName stays
        // null and searches stay off.
        activity.cityName = address.getLocality();
        if (null == activity.cityName) {
            activity.cityName = address.getAdminArea();
        }
        Log.d("CAL_EditLocation", "onLocationReady:"+activity.cityName);
    }

}
