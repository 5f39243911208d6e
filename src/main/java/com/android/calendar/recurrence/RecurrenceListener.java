/*
 * Empty interface with no methods; RecurrenceMarker implements it.
 */
package com.android.calendar.recurrence;

public interface RecurrenceListener {

}
