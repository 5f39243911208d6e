package com.android.calendar.dateparse;

import android.location.Address;

/**
 * Receives the address that LocationLookupTask found for the device's position; null when none.
 */
public interface LocationCallback {
    void onLocationReady(Address address);
}
