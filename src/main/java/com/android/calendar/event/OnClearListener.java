/*
 * Callback run when the icon picker's clear cell is clicked.
 */
package com.android.calendar.event;

public interface OnClearListener {
    public void onClear();
}
