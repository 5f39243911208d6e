package com.android.calendar;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Android's Geocoder as the host answers it here (registered in robolectric.properties; Robolectric's
 * own keeps each Geocoder's answers apart, so the app's new one would know none): the addresses
 * that a run gives with their positions, the nearest within 50 km first.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    private static final List<Address> ADDRESSES = new ArrayList<>();

    /** The address of a city at latitude,longitude. */
    public static void putCity(double latitude, double longitude, String city) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setLocality(city);
        ADDRESSES.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> near = new ArrayList<>();
        for (Address address : ADDRESSES) {
            if (km(latitude, longitude, address) < 50) {
                near.add(address);
            }
        }
        near.sort((a, b) -> Double.compare(km(latitude, longitude, a), km(latitude, longitude, b)));
        return new ArrayList<>(near.subList(0, Math.min(maxResults, near.size())));
    }

    private static double km(double latitude, double longitude, Address address) {
        double dLat = Math.toRadians(address.getLatitude() - latitude);
        double dLon = Math.toRadians(address.getLongitude() - longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latitude))
                * Math.cos(Math.toRadians(address.getLatitude())) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    public static void reset() {
        ADDRESSES.clear();
    }
}
