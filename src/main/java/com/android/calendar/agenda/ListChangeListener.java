/*
 * Declares callbacks for items removed or inserted at a position and for animations finishing.
 */
package com.android.calendar.agenda;

public interface ListChangeListener {
void onItemsRemoved(int pos);
void onItemsInserted(int pos);
void onAnimationsFinished();
}
