/*
 * Single callback receiving one selected integer value.
 */
package com.android.calendar.widget;

public interface ValueListener {

    public abstract void onValueSelected(int i);
}
