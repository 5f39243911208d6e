package com.draberen.weather.lib.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The place whose weather is kept: a row of LocationStore's location table, keyed by its city id.
 */
public class SmartisanLocation implements Parcelable {
    public static final Parcelable.Creator<SmartisanLocation> CREATOR = new LocationCreator();

    public int id;
    public String locationKey;
    public int sortOrder;
    public String cityChild;
    public String cityParent;

    public SmartisanLocation() {
    }

    /** The place of a city found in the city database. */
    public SmartisanLocation(CityInfo city) {
        locationKey = city.cityId;
        cityChild = city.cityChild;
        cityParent = city.cityParent;
    }

    SmartisanLocation(Parcel in) {
        id = in.readInt();
        locationKey = in.readString();
        sortOrder = in.readInt();
        cityChild = in.readString();
        cityParent = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(locationKey);
        out.writeInt(sortOrder);
        out.writeString(cityChild);
        out.writeString(cityParent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SmartisanLocation[" + locationKey + " " + cityChild + ", " + cityParent + "]";
    }
}
