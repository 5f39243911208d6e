package com.android.calendar.setting;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * The settings screen's location listener, removed from the location manager when the screen
 * closes. It wants one fix: the first location that arrives ends its updates.
 */
class LocationUpdateListener implements LocationListener {
    final Context context;

    LocationUpdateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onLocationChanged(Location location) {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }
}
