/*
 * Rebuilds SmartisanLocation objects from a Parcel through that class's Parcel constructor;
 * newArray returns an array of the given size filled with nulls.
 */
package com.draberen.weather.lib.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class LocationCreator implements Parcelable.Creator<SmartisanLocation>
{
    @Override
    public SmartisanLocation createFromParcel(Parcel in)
    {
        return new SmartisanLocation(in);
    }

    @Override
    public SmartisanLocation[] newArray(int size)
    {
        return new SmartisanLocation[size];
    }
}
