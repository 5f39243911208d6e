package com.android.calendar.recurrence;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator for CustomRepeatPicker.SavedState. The untyped overrides delegate to the typed
 * methods, so callers can get SavedState instances and arrays without casting.
 */
final class RecurrenceStateCreator implements Parcelable.Creator {

    /**
     * Create a SavedState instance from the parcel provided.
     * 
     * @param in
     *            The parcel to get data from.
     * @return Returns a new SavedState instance.
     */
    @Override
    public Object createFromParcel(Parcel in) {
        return createState(in);
    }

    /**
     * Create a new SavedState instance from the given Parcel.
     *
     * @param in The Parcel to read the object's data from.
     * @return Returns a new SavedState instance.
     */
    public CustomRepeatPicker.SavedState createState(Parcel in) {
        return new CustomRepeatPicker.SavedState(in);
    }

    /**
     * Create a new array of SavedState.
     *
     * @param size Size of the array.
     * @return Returns an array with every entry initialized to null.
     */
    @Override
    public Object[] newArray(final int size) {
        return createStateArray(size);
    }
    public CustomRepeatPicker.SavedState[] createStateArray(int size) {
        return new CustomRepeatPicker.SavedState[size];
    }

}
