/*
 * Callback receiving the change bitmask that SettingsWatcher reports.
 */
package com.android.calendar;

public interface SettingsChangeListener {
    void doAction(int i);
}
