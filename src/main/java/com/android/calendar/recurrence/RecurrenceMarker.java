/*
 * Package-private final class that implements RecurrenceListener and declares no members of its
 * own.
 */
package com.android.calendar.recurrence;

final class RecurrenceMarker implements RecurrenceListener {
}
