/*
 * Receives the color index that a tapped color row maps to.
 */
package com.android.calendar.setting;

interface ColorSelectListener {
    void onColorSelected(int pos);
}
