/*
 * Callback that RecipientView invokes from onSizeChanged after its size changes.
 */
package com.android.calendar.attendee;

public interface OnSizeChangedListener {
    public void onSizeChanged();
}
