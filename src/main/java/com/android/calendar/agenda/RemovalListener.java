/*
 * Declares callbacks for the start and the end of removing the row at a position.
 */
package com.android.calendar.agenda;

public interface RemovalListener {
void onRemoveStart(int pos);
void onRemoveEnd(int pos);
}
