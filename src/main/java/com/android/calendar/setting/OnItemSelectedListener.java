package com.android.calendar.setting;

/**
 * Receives the adapter position of the row the user clicked.
 */
public interface OnItemSelectedListener {
    /**
     * A child in this widget is being selected.
     */
    public void onItemSelected(int position);
}
