/*
 * Declares how to map a position for a calendar and an offset, with optional recalculation.
 */
package com.android.calendar.agenda;

import com.android.calendar.account.CalendarInfo;

public interface PositionResolver {
abstract int resolvePosition(int position, CalendarInfo calendar);
int resolveOffset(int offset, boolean recalculate);
}
