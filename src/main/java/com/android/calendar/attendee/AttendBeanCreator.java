package com.android.calendar.attendee;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** Reads an AttendBean back from the Bundle its writeToParcel wrote (key_name, key_email). */
class AttendBeanCreator implements Parcelable.Creator {
    @Override
    public AttendBean createFromParcel(Parcel source) {
        Bundle map = source.readBundle(AttendBean.class.getClassLoader());
        return new AttendBean(map.getString("key_email"), map.getString("key_name"));
    }

    @Override
    public AttendBean[] newArray(int size) {
        return new AttendBean[size];
    }
}
