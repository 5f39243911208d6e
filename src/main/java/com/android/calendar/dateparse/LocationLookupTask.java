package com.android.calendar.dateparse;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the address of the device's position off the main thread: the newer of the GPS and the
 * network's last known positions, looked up with Geocoder. The callback gets it on the main
 * thread, or null when no position or address is known.
 */
public class LocationLookupTask extends AsyncTask<Void, Void, Address> {
    private final Context context;
    private final LocationCallback callback;

    public LocationLookupTask(Context context, LocationCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected Address doInBackground(Void... params) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best == null || !Geocoder.isPresent()) {
                return null;
            }
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (SecurityException | IOException e) {
            CalendarLog.e("LocationLookupTask", "no address of the position: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Address address) {
        callback.onLocationReady(address);
    }
}
