package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the map SDK's location client AMapLocationClient (here under the old SDK's name
 * a_2), whose SDK needs a key, its servers and native code that don't run here. It reports
 * Android's own position instead: a request (a()) reads LocationManager's last known position of
 * GPS and of the network, takes the newer one and, when the option asks for the address, finds
 * it with Android's Geocoder. The fix, or an error when no position is known or the app may not
 * read it, goes to the listener on the thread that made the client, as the SDK's does.
 */
public class a_2 {
    private final Context context;
    private final Handler handler;
    private e listener;
    private c option = new c();

    public a_2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** The listener of the fixes (the SDK's setLocationListener). */
    public void a(e listener) {
        this.listener = listener;
    }

    /** The options (the SDK's setLocationOption). */
    public void a(c option) {
        this.option = option;
    }

    /** Asks for a fix (the SDK's startLocation). */
    public void a() {
        final AMapLocation fix = locate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(fix);
                }
            }
        });
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation("lbs", AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION,
                    "no permission to read the position");
        }
        if (best == null) {
            return new AMapLocation("lbs", AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no position known");
        }
        AMapLocation fix = new AMapLocation(best);
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    fix.setAddress(address.getAdminArea(), address.getLocality(), address.getSubLocality());
                }
            } catch (IOException e) {
                // No address: the fix goes without one, as the SDK's does off the network.
            }
        }
        return fix;
    }
}
