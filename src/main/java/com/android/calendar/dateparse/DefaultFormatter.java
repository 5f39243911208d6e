package com.android.calendar.dateparse;

/**
 * Told when a row action of the agenda list has finished (AgendaDoneCallback).
 */
interface DefaultFormatter {
    void onDone();
}
