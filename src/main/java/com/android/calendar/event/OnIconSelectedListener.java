/*
 * Callback receiving a picked icon's drawable resource id and its resource name.
 */
package com.android.calendar.event;

public interface OnIconSelectedListener {
    public void onIconSelected(int iconId, String iconLabel);
}
